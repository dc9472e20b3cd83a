/*
 * Serializable car series record of public strings, including its first letter, price range and
 * list order.
 */
package com.lannenex.dianchebao.entity;

import java.io.Serializable;

public class CarSeries implements Serializable {

    private static final long serialVersionUID = 1L;
    public String firstletter;
    public String logo;
    public String seriesname;
    public String pricerange;
    public String seriesid;
    public String listorder;
}
