/*
 * Serializable tool entry; islist is an int, while logo, name and url are strings.
 */
package com.lannenex.dianchebao.entity;

import java.io.Serializable;

public class ToolInfo implements Serializable {
    private static final long serialVersionUID = -1036965601670157024L;
    public int islist;
    public String logo;
    public String name;
    public String url;
}
