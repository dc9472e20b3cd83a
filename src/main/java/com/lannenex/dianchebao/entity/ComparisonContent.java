/*
 * Groups ComparisonItem rows under a name; data starts as an empty list, so it is not null after
 * construction.
 */
package com.lannenex.dianchebao.entity;

import java.util.ArrayList;
import java.util.List;

public class ComparisonContent {
    public String name;
    public List<ComparisonItem> data = new ArrayList<ComparisonItem>();
}
