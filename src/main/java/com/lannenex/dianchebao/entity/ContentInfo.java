/*
 * Plain content record; counts such as totalnum and havedone are kept as text, not numbers.
 */
package com.lannenex.dianchebao.entity;

public class ContentInfo {
    public String iid;
    public String titile;
    public String source;
    public String channelid;
    public String listorder;
    public String createtime;
    public String content;
    public String totalnum;
    public String havedone;
}
