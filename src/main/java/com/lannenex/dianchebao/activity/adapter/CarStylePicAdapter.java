/*
 * Shows a grid of image URLs, one network image per cell, loaded through the ImageLoader the
 * caller passes in. The list is used as given, and a null list shows nothing.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;

import java.util.List;

/**
 * 显示车款图片网格的适配器
 */
public class CarStylePicAdapter extends BaseAdapter {

    private List<String> mUrls;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;

    public CarStylePicAdapter(Context context, List<String> urls, ImageLoader imageLoader) {
        mUrls = urls;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // 布局的根就是图片
        if (v == null) {
            // The layout's root must be a NetworkImageView, because getView casts the whole cell
            // to that type before binding the URL.
            v = mInflater.inflate(R.layout.pic_list_item, parent, false);
        }
        ((NetworkImageView) v).setImageUrl(mUrls.get(position), mImageLoader);
        return v;
    }
}
