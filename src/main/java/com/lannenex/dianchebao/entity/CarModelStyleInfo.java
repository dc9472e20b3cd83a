/*
 * Plain holder for a model style with its name, id and total, all kept as strings.
 */
package com.lannenex.dianchebao.entity;

public class CarModelStyleInfo {
    public String name;
    public String styleid;
    public String total;
}
