/*
 * Plain holder that pairs a car model type name with its code.
 */
package com.lannenex.dianchebao.entity;

public class CarModelType {
    public String name;
    public String code;
}
