/*
 * Shows car models with logo, name and price for several lists, with an optional price-drop line.
 * The flag is fixed at construction: the three-argument constructor turns it off, and getView
 * reads it on every row to show or hide the extra text.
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
import com.lannenex.dianchebao.entity.CarModel;

import java.util.List;

/**
 * 显示车款列表(收藏、浏览记录、车款弹窗)的适配器
 */
public class CollectionAdapter extends BaseAdapter {

    private List<CarModel> mModels;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * 是否显示降价
     */
    private boolean mShowDepreciate;

    public CollectionAdapter(Context context, List<CarModel> models, ImageLoader imageLoader) {
        // Delegates with showDepreciate false, so the price-drop text stays hidden.
        this(context, models, imageLoader, false);
    }

    public CollectionAdapter(Context context, List<CarModel> models, ImageLoader imageLoader, boolean showDepreciate) {
        mModels = models;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
        mShowDepreciate = showDepreciate;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.collection_list_item, parent, false);
            holder = new ViewHolder();
            holder.logo = (NetworkImageView) v.findViewById(R.id.logo);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.depreciate = (TextView) v.findViewById(R.id.car_depreciate);
            // The holder keeps the four child views, so recycled rows skip the lookups.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        CarModel model = mModels.get(position);
        // The logo URL is rebound on every row, so a reused view shows this model's image.
        holder.logo.setImageUrl(model.logo, mImageLoader);
        holder.name.setText(model.modelname);
        holder.price.setText(model.price);
        // Visibility is set in both branches because a recycled row keeps whatever state it was
        // last given.
        if (mShowDepreciate) {
            holder.depreciate.setVisibility(View.VISIBLE);
            holder.depreciate.setText(model.depreciate);
        } else {
            holder.depreciate.setVisibility(View.GONE);
        }
        return v;
    }

    class ViewHolder {
        NetworkImageView logo;
        TextView name;
        TextView price;
        TextView depreciate;
    }
}
