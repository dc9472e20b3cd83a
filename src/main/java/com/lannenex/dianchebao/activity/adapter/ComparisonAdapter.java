/*
 * Builds one comparison row for each parameter of the first car, showing its name, its value and
 * the second car's value for the parameter with the same name. Rows follow the first list only, so
 * parameters found only in the second list are never shown.
 */
package com.lannenex.dianchebao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.ComparisonItem;

import java.util.List;

/**
 * 两款车参数对比的适配器:参数名、第一款的值、第二款同名参数的值
 */
public class ComparisonAdapter extends BaseAdapter {

    private List<ComparisonItem> mItems;
    private List<ComparisonItem> mItems2;
    private LayoutInflater mInflater;

    public ComparisonAdapter(Context context, List<ComparisonItem> items, List<ComparisonItem> items2) {
        mItems = items;
        mItems2 = items2;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.comparison_content_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.value = (TextView) v.findViewById(R.id.value);
            holder.value2 = (TextView) v.findViewById(R.id.value2);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        ComparisonItem item = mItems.get(position);
        holder.name.setText(item.name);
        holder.value.setText(item.value);
        // The second value is looked up by name for each row, which scans the second list every
        // time.
        holder.value2.setText(getValue2(item.name));
        return v;
    }

    /**
     * 第二款车同名参数的值,没有则为""
     */
    private String getValue2(String name) {
        // A null second list leaves every second column empty.
        if (mItems2 != null) {
            for (ComparisonItem item : mItems2) {
                // The first match wins, entries with a null name are skipped, and a null name on
                // the first side never matches. For example, first "Length" 4500 with second
                // "Length" 4600 shows 4600, and a second list without "Length" shows "".
                if (item.name != null && item.name.equals(name)) {
                    return item.value;
                }
            }
        }
        return "";
    }

    class ViewHolder {
        TextView name;
        TextView value;
        TextView value2;
    }
}
