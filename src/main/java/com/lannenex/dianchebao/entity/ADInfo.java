/*
 * Plain holder for an ad item; every field, including order and time, is a string.
 */
package com.lannenex.dianchebao.entity;

public class ADInfo {
    public String iid;
    public String title;
    public String source;
    public String channelid;
    public String imageurl;
    public String listorder;
    public String createtime;
}
