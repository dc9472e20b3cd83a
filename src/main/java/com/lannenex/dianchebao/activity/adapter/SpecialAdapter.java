/*
 * Binds a list of TeHuiInfo entries to list rows, each showing a network-loaded image and the
 * title, plus the formatted creation time in the left-aligned layout only. A ViewHolder stored in
 * each row's tag lets recycled rows skip the findViewById lookups.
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
import com.lannenex.dianchebao.entity.TeHuiInfo;
import com.lannenex.dianchebao.util.TimeUtil;

import java.util.List;

/**
 * 显示TeHuiInfo列表的适配器
 */
public class SpecialAdapter extends BaseAdapter {

    /**
     * 显示图片的大小是154*108
     */
    private static final int IMG_WIDTH_PX = 154;
    private static final int IMG_HEIGHT_PX = 108;
    private List<TeHuiInfo> mInfos;
    private ImageLoader mImageLoader;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Picks the row layout and whether rows have a time view. It is read only when a row is
     * inflated, so recycled rows keep the layout they were built with.
     */
    private boolean isTextCenter = false;

    public SpecialAdapter(Context context, List<TeHuiInfo> infos, ImageLoader imageLoader) {
        mContext = context;
        mInfos = infos;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    /**
     * 设置描述文字是否居中显示
     *
     * @param isCenter true:居中显示,false:居左边显示在图片右边
     */
    public void setTextCenter(boolean isCenter) {
        isTextCenter = isCenter;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested for it.
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            int layout = isTextCenter ? R.layout.spe_list_item2 : R.layout.spe_list_item;
            v = mInflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.icon = (NetworkImageView) v.findViewById(R.id.car_icon);
            holder.desc = (TextView) v.findViewById(R.id.car_desc);
            // Only the left-aligned layout is searched for a time view. In the centered one
            // holder.time stays null, and the same flag guards its use below.
            if (!isTextCenter) {
                holder.time = (TextView) v.findViewById(R.id.car_time);
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        TeHuiInfo info = mInfos.get(position);
        // Image fetching goes through the ImageLoader passed to the constructor.
        holder.icon.setImageUrl(info.imageurl, mImageLoader);
        holder.desc.setText(info.title);
        if (!isTextCenter) {
            holder.time.setText(TimeUtil.formatTime(info.createtime));
        }
        return v;
    }

    class ViewHolder {
        NetworkImageView icon;
        TextView desc;
        TextView time;
    }
}
