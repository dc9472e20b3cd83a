/*
 * Plain holder for a car style's name, id and list order, all strings.
 */
package com.lannenex.dianchebao.entity;

public class CarStyleInfo {
    public String listorder;
    public String stylename;
    public String styleid;
}
