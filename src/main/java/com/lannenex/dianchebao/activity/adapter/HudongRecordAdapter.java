/*
 * Lists Hudong records, showing each record's hdname and createtime text as given. The list is
 * fixed at construction.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.HudongRecordInfo;

import java.util.List;

/**
 * 显示互动记录列表的适配器
 */
public class HudongRecordAdapter extends BaseAdapter {

    private List<HudongRecordInfo> mInfos;
    private LayoutInflater mInflater;

    public HudongRecordAdapter(Context context, List<HudongRecordInfo> infos) {
        mInfos = infos;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows appear.
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.record_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.time = (TextView) v.findViewById(R.id.createtime);
            // The holder is stored as the tag, so reused rows skip the view lookups.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        HudongRecordInfo info = mInfos.get(position);
        holder.name.setText(info.hdname);
        // createtime is shown exactly as received, with no formatting.
        holder.time.setText(info.createtime);
        return v;
    }

    class ViewHolder {
        TextView name;
        TextView time;
    }
}
