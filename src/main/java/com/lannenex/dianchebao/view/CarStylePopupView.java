/*
 * Shows a popup window anchored at the top right below the title bar, holding a horizontal row of
 * style tabs in a scroll view and a list of car models. setStyleData rebuilds the tabs and
 * immediately selects the first one, firing the style listener; setModelData replaces the list's
 * adapter. Tapping a model goes to the model listener if one is set, otherwise opens the model
 * detail screen. Tapping a tab hands its style to the style listener and highlights only that tab.
 */
package com.lannenex.dianchebao.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.CollectionAdapter;
import com.lannenex.dianchebao.activity.fours.CarModelDetailActivity;
import com.lannenex.dianchebao.activity.fours.FoursMemory;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.entity.CarStyleInfo;
import com.lannenex.dianchebao.util.DensityUtil;
import com.lannenex.dianchebao.util.LruImageCache;
import com.lannenex.dianchebao.util.VolleyQueue;

import java.util.List;

public class CarStylePopupView extends PopupWindow implements View.OnClickListener {

	/**
	 * Title bar height in dp, also the vertical offset used by show().
	 */
	private static final int TITLE_HEIGHT = 50;
	private static final int TAB_HEIGHT = 55;

	public interface OnCarStyleClickListener {
		void onCarStyleClick(CarStyleInfo carStyleInfo);
	}
	
	public interface OnCarModelClickListener {
		void onCarModelClick(CarModel carModel);
	}

	private Activity mContext;
	private View mParent;

	private RequestQueue mRequestQueue;
	private ImageLoader.ImageCache mImageCache;

	private ScrollView mCarStyleHeader;
	private ListView carModelListView;

	private OnCarStyleClickListener mCarStyleClickListener;
	private OnCarModelClickListener mCarModelClickListener;
	
	private CollectionAdapter mCarModelAdapter;
	
	private List<CarStyleInfo> carStyleInfos;

	public CarStylePopupView(Activity context, View parent) {
		super(context);
		mContext = context;
		mParent = parent;

		// The shared request queue and image cache are kept so each setModelData call can build a
		// new image loader on them.
		mRequestQueue = VolleyQueue.getInstance(mContext);
		mImageCache = LruImageCache.instance();

		initView();
	}
	
	/**
	 * The listener is called for the first style before this returns, so anything it needs has to
	 * be ready before the call.
	 */
	public void setStyleData(List<CarStyleInfo> carStyleInfos, OnCarStyleClickListener listener) {
		this.carStyleInfos = carStyleInfos;
		mCarStyleClickListener = listener;
		addStyles();
	}
	
	public void setCarModelClickListener(OnCarModelClickListener listener) {
		mCarModelClickListener = listener;
	}
	
	/**
	 * Each call creates a fresh adapter and image loader, so item clicks resolve positions against
	 * the latest list.
	 */
	public void setModelData(List<CarModel> carModels) {
		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		mCarModelAdapter = new CollectionAdapter(mContext, carModels, imageLoader, true);
		carModelListView.setAdapter(mCarModelAdapter);
	}

	/**
	 * 显示窗口
	 */
	public void show() {
		// Offset from the top by the title bar plus FoursMemory.statusHeight, so the popup starts
		// just under the title bar; x is 0 from the right edge.
		showAtLocation(mParent, Gravity.RIGHT | Gravity.TOP, 0, DensityUtil.dip2px(mContext, TITLE_HEIGHT) + FoursMemory.statusHeight );
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.carstyle_popup, null);
		
		mCarStyleHeader = (ScrollView) view.findViewById(R.id.car_styles);
		carModelListView = (ListView) view.findViewById(R.id.car_list);
		carModelListView.setOnItemClickListener(mOnItemClickListener);

		// 设置弹出窗体的View
		setContentView(view);
		// 设置弹出窗体的宽
		WindowManager wm = mContext.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// The popup covers 85 percent of the screen width; at 1080px that is 918px.
		setWidth((int) (width * 0.85));
		// 设置弹出窗体的高
		int height = wm.getDefaultDisplay().getHeight();
		// Screen height minus 105dp (TAB_HEIGHT plus TITLE_HEIGHT) minus the status bar. For example,
		// at density 3 on a 1920px screen: 1920 − 315 − statusHeight.
		setHeight(height - DensityUtil.dip2px(mContext, TAB_HEIGHT+TITLE_HEIGHT) - FoursMemory.statusHeight );
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.PopupAnim);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// With a background set, outside touches and focus let a tap outside or the back key
		// dismiss the popup.
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * Items are read back from mCarModelAdapter, so setModelData must have run before the list can
	 * be tapped.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (mCarModelClickListener != null) {
				mCarModelClickListener.onCarModelClick((CarModel) mCarModelAdapter.getItem(position));
			} else {
				// Without a model listener, opens the detail screen with the model id and the
				// model itself as extras.
				Intent carModelDetailIntent = new Intent(mContext, CarModelDetailActivity.class);
				carModelDetailIntent.putExtra("modelid", ((CarModel) mCarModelAdapter.getItem(position)).modelid);
				carModelDetailIntent.putExtra("car_model", (CarModel) mCarModelAdapter.getItem(position));
				mContext.startActivity(carModelDetailIntent);
			}
		}
	};

	private void addStyles() {
		// A ScrollView accepts only one direct child, so the old tab row is removed before the new
		// one is added.
		mCarStyleHeader.removeAllViews();
		
		LinearLayout layout = new LinearLayout(mContext);
		mCarStyleHeader.addView(layout);
		
		// The row is added first so it receives layout params from the scroll view, which are then
		// filled in.
		ViewGroup.LayoutParams linearParams = layout.getLayoutParams();
		linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layout.setLayoutParams(linearParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		final int len = carStyleInfos.size();
		// Each tab has weight 1 and width 0 beside unweighted 1px dividers, so with 5 styles each
		// tab gets a fifth of the width left after 5px of dividers.
		layout.setWeightSum(len); // one weight unit per style

		for (int i = 0; i < len; i++) {
			final CarStyleInfo info = carStyleInfos.get(i);

			TextView tv = new TextView(mContext);
			layout.addView(tv);
			
			LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) tv.getLayoutParams();
			linearParams1.width = 0;
			linearParams1.height = DensityUtil.dip2px(mContext, 40);
			linearParams1.weight = 1;
			tv.setLayoutParams(linearParams1);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(mContext.getResources().getColor(R.color.common_txtcolor_black));
			tv.setTextSize(18);
			tv.setText(info.stylename);
			// The tag lets onClick recover the style and ignore dividers, which carry none.
			tv.setTag(info);
			tv.setClickable(true);
			tv.setOnClickListener(this);
			
			ImageView line = new ImageView(mContext);
			layout.addView(line);
			line.setBackgroundColor(mContext.getResources().getColor(R.color.common_txtcolor_littleblack));
			
			LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) line.getLayoutParams();
			linearParams2.width = 1;
			linearParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
			linearParams2.topMargin = DensityUtil.dip2px(mContext, 5);
			linearParams2.bottomMargin = DensityUtil.dip2px(mContext, 5);
			line.setLayoutParams(linearParams2);
		}

		// Child 0 of the row is the first tab since each tab is added before its divider.
		onClick(layout.getChildAt(0)); // click the first one by default
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if (mCarStyleClickListener != null && object != null && object instanceof CarStyleInfo) {
			mCarStyleClickListener.onCarStyleClick((CarStyleInfo) object);
			setFocuse(v);
		}
	}
	
	private void setFocuse(View v) {
		// The row built by addStyles is the scroll view's only child; dividers are skipped as they
		// are not TextViews.
		LinearLayout layout = (LinearLayout) mCarStyleHeader.getChildAt(0);
		int len = layout.getChildCount();
		for (int i = 0; i < len; i++) {
			View tv = layout.getChildAt(i);
			if (tv instanceof TextView) {
				if (v == tv) {
					((TextView) tv).setTextColor(mContext.getResources().getColor(R.color.header));
				} else {
					((TextView) tv).setTextColor(mContext.getResources().getColor(R.color.common_txtcolor_black));
				}
			}
		}
	}

}
