/*
 * Binds a list of SaleInfo records to list rows that each show a network image and three text
 * fields. getView inflates sale_list_item only when no recycled view is passed in. It keeps the
 * four child views in a ViewHolder stored as the row's tag, so recycled rows skip the findViewById
 * lookups. The list is kept by reference, not copied, so changes to it show once the host calls
 * notifyDataSetChanged.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.SaleInfo;

import java.util.List;

/**
 * 显示顾问列表的适配器
 */
public class SaleAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports no rows. getItem and getView index it directly and rely
     * on being asked only for positions below getCount.
     */
    private List<SaleInfo> mInfos;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;

    public SaleAdapter(Context context, List<SaleInfo> infos, ImageLoader imageLoader) {
        mInfos = infos;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            // Passing the parent with attach set to false applies the parent's layout params
            // without adding the row; the list adds it itself.
            v = mInflater.inflate(R.layout.sale_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (NetworkImageView) v.findViewById(R.id.sale_icon);
            holder.name = (TextView) v.findViewById(R.id.sale_name);
            holder.duty = (TextView) v.findViewById(R.id.sale_duty);
            holder.desc = (TextView) v.findViewById(R.id.sale_desc);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        SaleInfo info = mInfos.get(position);
        // Runs on every bind, fresh or recycled, so a reused row takes the current record's logo
        // instead of keeping the previous row's image.
        holder.icon.setImageUrl(info.logo, mImageLoader);
        holder.name.setText(info.salername);
        holder.duty.setText(info.position);
        holder.desc.setText(info.desc);
        return v;
    }

    /**
     * Holds the child views found once at inflation time.
     */
    class ViewHolder {
        NetworkImageView icon;
        TextView name;
        TextView duty;
        TextView desc;
    }
}
