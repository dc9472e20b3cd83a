/*
 * Builds a horizontal row of equal-width tabs, one per picture style, each showing the style name
 * and its picture count, and installs itself as the only child of a given parent. Tapping a tab
 * passes its style to the listener and highlights only that tab. The first tab is selected during
 * construction, so the listener fires before the constructor returns.
 */
package com.lannenex.dianchebao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarModelStyleInfo;
import com.lannenex.dianchebao.util.DensityUtil;

import java.util.List;

public class CarPictureStyleView extends LinearLayout implements View.OnClickListener {
	
	public interface CarStyleClickListener {
		void onCarStyleClick(CarModelStyleInfo carStyleInfo);
	}
	
	private Context mContext;
	private List<CarModelStyleInfo> carStyleInfos;
	private CarStyleClickListener mClickListener;
	
	private ViewGroup mParent;

	public CarPictureStyleView(Context context, ViewGroup parent, List<CarModelStyleInfo> carStyleInfos, CarStyleClickListener clickListener) {
		super(context, null);
		
		mContext = context;
		
		this.carStyleInfos = carStyleInfos;
		mParent = parent;
		mClickListener = clickListener;
		addStyles();
	}
	
	private void addStyles() {
		// This view is added before its layout params are read: addView gives it params from the
		// parent, so getLayoutParams below is not null.
		mParent.removeAllViews();
		mParent.addView(this);
		
		ViewGroup.LayoutParams linearParams = getLayoutParams();
		linearParams.width = LayoutParams.MATCH_PARENT;
		linearParams.height = LayoutParams.MATCH_PARENT;
		setLayoutParams(linearParams);
		setOrientation(HORIZONTAL);
		
		final int len = carStyleInfos.size();
		// Each item has weight 1 and width 0 while the 1px dividers carry no weight, so items
		// split what the dividers leave evenly; with 4 styles each gets a quarter of the width
		// minus 4px.
		setWeightSum(len); // one weight unit per style

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		for (int i = 0; i < len; i++) {
			View v = mInflater.inflate(R.layout.carpicstyle_item, null, false);
			// Inflated without a root, so its params come from this addView and can be cast to
			// LinearLayout.LayoutParams.
			addView(v);
			
			android.widget.LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) v.getLayoutParams();
			linearParams1.width = 0;
			linearParams1.height = DensityUtil.dip2px(mContext, 40);
			linearParams1.weight = 1;
			v.setLayoutParams(linearParams1);
			
			final CarModelStyleInfo info = carStyleInfos.get(i);
			// The tag carries the style so onClick can recover it and tell items from dividers,
			// which have no tag.
			v.setTag(info);
			v.setClickable(true);
			v.setOnClickListener(this);

			TextView name = (TextView) v.findViewById(R.id.style_name);
			TextView count = (TextView) v.findViewById(R.id.style_count);
			name.setText(info.name);
			count.setText(info.total + "张");

			ImageView line = new ImageView(mContext);
			addView(line);
			line.setBackgroundColor(getResources().getColor(R.color.common_txtcolor_littleblack));

			LayoutParams linearParams2 = (LinearLayout.LayoutParams) line.getLayoutParams();
			linearParams2.width = 1;
			linearParams2.height = LayoutParams.MATCH_PARENT;
			linearParams2.topMargin = DensityUtil.dip2px(mContext, 5);
			linearParams2.bottomMargin = DensityUtil.dip2px(mContext, 5);
			line.setLayoutParams(linearParams2);
		}

		// Child 0 is the first item, since each item is added before its divider.
		onClick(getChildAt(0)); // click the first one by default
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if (mClickListener != null && object != null && object instanceof CarModelStyleInfo) {
			mClickListener.onCarStyleClick((CarModelStyleInfo) object);
			setFocuse(v);
		}
	}
	
	private void setFocuse(View v) {
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View tv = getChildAt(i);
			// Only item roots are LinearLayouts; their first two children are cast to TextView, so
			// the item layout must keep the name and count in those positions.
			if (tv instanceof LinearLayout) {
				TextView tv1 = (TextView) ((LinearLayout) tv).getChildAt(0);
				TextView tv2 = (TextView) ((LinearLayout) tv).getChildAt(1);
				if (v == tv) {
					tv1.setTextColor(getResources().getColor(R.color.header));
					tv2.setTextColor(getResources().getColor(R.color.header));
				} else {
					tv1.setTextColor(getResources().getColor(R.color.common_txtcolor_black));
					tv2.setTextColor(getResources().getColor(R.color.common_txtcolor_black));
				}
			}
		}
	}

}
