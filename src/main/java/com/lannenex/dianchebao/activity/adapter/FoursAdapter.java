/*
 * Shows 4S shops as grid cells, each with a logo loaded from its URL through the caller's
 * ImageLoader and the shop name below.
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
import com.lannenex.dianchebao.entity.ShopInfo;

import java.util.List;

/**
 * 显示4s店列表(logo和店名)的适配器
 */
public class FoursAdapter extends BaseAdapter {

    private List<ShopInfo> mInfos;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;

    public FoursAdapter(Context context, List<ShopInfo> infos, ImageLoader imageLoader) {
        mInfos = infos;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.fours_gv_item, parent, false);
            holder = new ViewHolder();
            holder.logo = (NetworkImageView) v.findViewById(R.id.logo);
            holder.name = (TextView) v.findViewById(R.id.name);
            // The tag keeps the looked-up views, so recycled cells skip findViewById.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        ShopInfo info = mInfos.get(position);
        // Rebinding the URL on a recycled cell replaces the previous shop's logo.
        holder.logo.setImageUrl(info.logo, mImageLoader);
        holder.name.setText(info.shopname);
        return v;
    }

    class ViewHolder {
        NetworkImageView logo;
        TextView name;
    }
}
