/*
 * Plain holder for a city with its id, name, first letter and initials.
 */
package com.lannenex.dianchebao.entity;

public class CityInfo {
    public String iid;
    public String cityname;
    public String firstletter;
    public String initials;
}
