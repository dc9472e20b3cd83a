/*
 * Plain Hudong detail record whose every field is a public string, so dates, prices and flags such
 * as testdrive and amorpm stay unparsed text.
 */
package com.lannenex.dianchebao.entity;

public class HudongDetailInfo {
    public String iid;
    public String bookeddate;
    public String username;
    public String modelid;
    public String modelname;
    public String mobile;
    public String customer;
    public String seriename;
    public String userid;
    public String bytype;
    public String tstext;
    public String serialno;
    public String chehao;
    public String testdrive;
    public String amorpm;
    public String price;
}
