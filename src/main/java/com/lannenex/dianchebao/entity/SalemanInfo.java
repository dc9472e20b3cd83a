/*
 * Plain holder of iid, position, content and contact fields, all strings.
 */
package com.lannenex.dianchebao.entity;

public class SalemanInfo {
    public String iid;
    public String position;
    public String content;
    public String mobile;
    public String telphone;
    public String email;
}
