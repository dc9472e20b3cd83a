/*
 * Serializable shop record; EntranceUtil passes it whole as an Intent extra next to its shopId.
 */
package com.lannenex.dianchebao.entity;

import java.io.Serializable;

public class ShopInfo implements Serializable {
    private static final long serialVersionUID = 1619489699592059380L;
    public String shopId;
    public String shopname;
    public String logo;
    public String listorder;
    public String createtime;
}
