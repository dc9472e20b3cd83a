/*
 * Shows HudongDetailActivity.KeyValue pairs as two text columns. It uses the same record_item
 * layout as the model detail children.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.fours.HudongDetailActivity;

import java.util.List;

/**
 * 显示互动详情(名称和值)的适配器
 */
public class RecordAdapter extends BaseAdapter {

    private List<HudongDetailActivity.KeyValue> mValues;
    private LayoutInflater mInflater;

    public RecordAdapter(Context context, List<HudongDetailActivity.KeyValue> values) {
        mValues = values;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows appear.
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.record_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.value = (TextView) v.findViewById(R.id.value);
            // The holder is stored as the tag, so reused rows skip the view lookups.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        HudongDetailActivity.KeyValue kv = mValues.get(position);
        // The key goes in the name column and the value in the value column, both shown as given.
        holder.name.setText(kv.key);
        holder.value.setText(kv.value);
        return v;
    }

    class ViewHolder {
        TextView name;
        TextView value;
    }
}
