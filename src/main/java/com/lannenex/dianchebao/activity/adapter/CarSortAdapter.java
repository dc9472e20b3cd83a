/*
 * Lists car series with logo, name and price range, and shows a letter heading above the first
 * series of each letter. getPositionForSection is both the public lookup for jumping to a letter
 * and the test getView uses to decide headings. It assumes the list is grouped by letter and that
 * every firstletter is non-empty.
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
import com.lannenex.dianchebao.entity.CarSeries;

import java.util.List;

/**
 * 按首字母分组显示车系的适配器
 */
public class CarSortAdapter extends BaseAdapter {

    private List<CarSeries> mSeries;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;

    public CarSortAdapter(Context context, List<CarSeries> series, ImageLoader imageLoader) {
        mSeries = series;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mSeries == null ? 0 : mSeries.size();
    }

    @Override
    public Object getItem(int position) {
        return mSeries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 首字母为letter的第一个车系的位置,没有则返回-1
     */
    public int getPositionForSection(int letter) {
        // letter is compared as a char code, so callers pass a character such as 'B' (66). With
        // series lettered A, A, B it returns 2. The scan starts at the top, so the first match is
        // the group's first row.
        for (int i = 0; i < getCount(); i++) {
            if (mSeries.get(i).firstletter.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.car_item, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) v.findViewById(R.id.catalog);
            holder.logo = (NetworkImageView) v.findViewById(R.id.logo);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.price = (TextView) v.findViewById(R.id.price);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The heading shows only on the first row of a letter, for example rows 0 and 2 in the A,
        // A, B case. Each row drawn costs a scan of the list.
        CarSeries series = mSeries.get(position);
        // 每个字母的第一行显示字母标题
        if (position == getPositionForSection(series.firstletter.charAt(0))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(series.firstletter);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        // Rebinding the URL on a recycled row replaces whatever logo it held.
        holder.logo.setImageUrl(series.logo, mImageLoader);
        holder.name.setText(series.seriesname);
        holder.price.setText(series.pricerange);
        return v;
    }

    class ViewHolder {
        TextView catalog;
        NetworkImageView logo;
        TextView name;
        TextView price;
    }
}
