/*
 * Builds a horizontal row of equal-width text tabs, one per car style with 1px dividers between
 * them, and installs itself as the only child of a given parent. Selecting a tab passes its style
 * to the listener and turns that tab to the header color while the others revert to black. The
 * first tab is selected during construction, firing the listener before the constructor returns.
 */
package com.lannenex.dianchebao.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarStyleInfo;
import com.lannenex.dianchebao.util.DensityUtil;

import java.util.List;

public class CarStyleView extends LinearLayout implements View.OnClickListener {
	
	public interface CarStyleClickListener {
		void onCarStyleClick(CarStyleInfo carStyleInfo);
	}
	
	private Context mContext;
	private List<CarStyleInfo> carStyleInfos;
	private CarStyleClickListener mClickListener;
	
	private ViewGroup mParent;

	public CarStyleView(Context context, ViewGroup parent, List<CarStyleInfo> carStyleInfos, CarStyleClickListener clickListener) {
		super(context, null);
		
		mContext = context;
		
		this.carStyleInfos = carStyleInfos;
		mParent = parent;
		mClickListener = clickListener;
		
		addStyles();
	}
	
	private void addStyles() {
		// Replaces whatever the parent held; adding this view first gives it layout params from
		// the parent, so getLayoutParams below is not null.
		mParent.removeAllViews();
		mParent.addView(this);
		
		ViewGroup.LayoutParams linearParams = getLayoutParams();
		linearParams.width = LayoutParams.MATCH_PARENT;
		linearParams.height = LayoutParams.MATCH_PARENT;
		setLayoutParams(linearParams);
		setOrientation(HORIZONTAL);
		
		final int len = carStyleInfos.size();
		// Each tab has weight 1 and width 0 and dividers are unweighted 1px views, so two styles
		// split the width minus 2px in half.
		setWeightSum(len); // one weight unit per style

		for (int i = 0; i < len; i++) {
			final CarStyleInfo info = carStyleInfos.get(i);

			TextView tv = new TextView(mContext);
			addView(tv);
			
			android.widget.LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) tv.getLayoutParams();
			linearParams1.width = 0;
			linearParams1.height = DensityUtil.dip2px(mContext, 40);
			linearParams1.weight = 1;
			tv.setLayoutParams(linearParams1);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.common_txtcolor_black));
			tv.setTextSize(18);
			tv.setText(info.stylename);
			// The tag lets onClick find the style and ignore dividers, which have no tag.
			tv.setTag(info);
			tv.setClickable(true);
			tv.setOnClickListener(this);
			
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

		// Child 0 is the first tab since each tab precedes its divider.
		onClick(getChildAt(0)); // click the first one by default
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if (mClickListener != null && object != null && object instanceof CarStyleInfo) {
			mClickListener.onCarStyleClick((CarStyleInfo) object);
			setFocuse(v);
		}
	}
	
	private void setFocuse(View v) {
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View tv = getChildAt(i);
			// Dividers are ImageViews, not TextViews, so only tabs are recolored.
			if (tv instanceof TextView) {
				if (v == tv) {
					((TextView) tv).setTextColor(getResources().getColor(R.color.header));
				} else {
					((TextView) tv).setTextColor(getResources().getColor(R.color.common_txtcolor_black));
				}
			}
		}
	}

}
