/*
 * Serializable Hudong record with id, name, creation time, type and serial number, all strings.
 */
package com.lannenex.dianchebao.entity;

import java.io.Serializable;

public class HudongRecordInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String iid;
    public String hdname;
    public String createtime;
    public String hdtype;
    public String serialno;
}
