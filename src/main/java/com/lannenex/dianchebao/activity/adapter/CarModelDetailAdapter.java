/*
 * Backs an expandable list of model parameters. Groups are the parameter types given at
 * construction, and children come from a map keyed by each type's code, which callers fill over
 * time with addChild. A group whose code has no entry yet reports zero children, so it can be
 * shown before its items arrive. isContainCode tells callers whether a code already has items.
 * addChild does not refresh the view, so callers must call notifyDataSetChanged after adding.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarModelType;
import com.lannenex.dianchebao.entity.ComparisonItem;

import java.util.HashMap;
import java.util.List;

/**
 * 车款详细参数的适配器,分组为参数类型,子项为该类型的参数
 */
public class CarModelDetailAdapter extends BaseExpandableListAdapter {

    private List<CarModelType> mTypes;
    /**
     * key是分组的code,value是该分组的参数
     */
    private HashMap<String, List<ComparisonItem>> mChildren = new HashMap<String, List<ComparisonItem>>();
    private LayoutInflater mInflater;

    public CarModelDetailAdapter(Context context, List<CarModelType> types) {
        mTypes = types;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 添加code分组的参数
     */
    public void addChild(String code, List<ComparisonItem> items) {
        // Putting the same code again replaces the earlier list.
        mChildren.put(code, items);
    }

    /**
     * 是否已有code分组的参数
     */
    public boolean isContainCode(String code) {
        return mChildren.containsKey(code);
    }

    @Override
    public int getGroupCount() {
        return mTypes == null ? 0 : mTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found through the group's code, and a code never added gives a count of 0.
        List<ComparisonItem> items = mChildren.get(getGroup(groupPosition).code);
        return items == null ? 0 : items.size();
    }

    @Override
    public CarModelType getGroup(int groupPosition) {
        return mTypes.get(groupPosition);
    }

    @Override
    public ComparisonItem getChild(int groupPosition, int childPosition) {
        // The list calls this only for positions below getChildrenCount, so the map entry exists
        // here.
        return mChildren.get(getGroup(groupPosition).code).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        TextView name;
        if (v == null) {
            v = mInflater.inflate(R.layout.car_detail_group, parent, false);
            name = (TextView) v.findViewById(R.id.name);
            // The tag holds the name view, so recycled group rows skip findViewById.
            v.setTag(name);
        } else {
            name = (TextView) v.getTag();
        }
        name.setText(getGroup(groupPosition).name);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.record_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.value = (TextView) v.findViewById(R.id.value);
            // The holder keeps both text views for reuse by recycled child rows.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        ComparisonItem item = getChild(groupPosition, childPosition);
        holder.name.setText(item.name);
        holder.value.setText(item.value);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are display only and cannot be selected.
        return false;
    }

    class ViewHolder {
        TextView name;
        TextView value;
    }
}
