/*
 * Plain holder for one comparison row: name, value, code and field, all strings.
 */
package com.lannenex.dianchebao.entity;

public class ComparisonItem {
    public String name;
    public String value;
    public String code;
    public String field;
}
