/*
 * Serializable car model record; it has no equals override, so ComparisonCache also matches
 * entries by modelid.
 */
package com.lannenex.dianchebao.entity;

import java.io.Serializable;

public class CarModel implements Serializable {
    private static final long serialVersionUID = 209652076943369412L;
    public String logo;
    public String modelname;
    public String price;
    public String modelid;
    public String depreciate;
}
