/*
 * Groups CityInfo entries under one first letter; cities starts as an empty list.
 */
package com.lannenex.dianchebao.entity;

import java.util.ArrayList;
import java.util.List;

public class LetterCity {
    public String firstletter;
    public List<CityInfo> cities = new ArrayList<CityInfo>();
}
