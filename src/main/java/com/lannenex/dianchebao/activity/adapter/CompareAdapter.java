/*
 * Lists car models with name and price, plus a mark showing whether each is selected. The
 * selection lives in a list the adapter owns but never changes itself. Callers edit the list
 * returned by getSelectModelS and then refresh, and getView reads it on every row.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示对比车款列表的适配器,记录选中的车款
 */
public class CompareAdapter extends BaseAdapter {

    private List<CarModel> mModels;
    /**
     * 选中的车款
     */
    private List<CarModel> mSelectModels = new ArrayList<CarModel>();
    private LayoutInflater mInflater;

    public CompareAdapter(Context context, List<CarModel> models) {
        mModels = models;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 选中车款的列表,调用者直接增删其中的车款
     */
    public List<CarModel> getSelectModelS() {
        // Returns the live list, not a copy, so edits show up on the next redraw.
        return mSelectModels;
    }

    @Override
    public int getCount() {
        // A null model list is treated as empty.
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
            v = mInflater.inflate(R.layout.compare_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.choice = (ImageView) v.findViewById(R.id.compare_choice);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        CarModel model = mModels.get(position);
        holder.name.setText(model.modelname);
        holder.price.setText(model.price);
        // Membership uses List.contains, so whether a row looks selected depends on how CarModel
        // defines equals.
        holder.choice.setImageResource(mSelectModels.contains(model) ? R.drawable.icon_selected : R.drawable.icon_unslected);
        return v;
    }

    class ViewHolder {
        TextView name;
        TextView price;
        ImageView choice;
    }
}
