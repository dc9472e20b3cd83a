/*
 * Serializable record with iid, position, salername, logo and desc, all strings.
 */
package com.lannenex.dianchebao.entity;

import java.io.Serializable;

public class SaleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String iid;
    public String position;
    public String salername;
    public String logo;
    public String desc;
}
