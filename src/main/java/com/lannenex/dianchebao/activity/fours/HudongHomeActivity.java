package com.lannenex.dianchebao.activity.fours;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lannenex.dianchebao.R;

/**
 * Hosts three activities as tabs. The bottom RadioGroup switches between them and restyles its
 * buttons.
 */
public class HudongHomeActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioButton mCar;
	private RadioButton mSale;
	private RadioButton mWeibo;
	private TabHost mTabHost;
	private Drawable mCarDrawable;
	private Drawable mCarDrawableClick;
	private Drawable mSaleDrawable;
	private Drawable mSaleDrawableClick;
	private Drawable mWeiboDrawable;
	private Drawable mWeiboDrawableClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hdhome);

		mTabHost = getTabHost();
		Intent intent = new Intent().setClass(this, HuodongActivity.class);
		// The tags must match those used in onCheckedChanged. Indices 0, 1 and 2 follow the order
		// added and match the hd_tab values sent by FoursWeiboActivity.
		TabHost.TabSpec spec = mTabHost.newTabSpec("huodong").setIndicator("huodong")
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, HudongActivity.class);
		spec = mTabHost.newTabSpec("hudong").setIndicator("hudong")
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, CheyouActivity.class);
		spec = mTabHost.newTabSpec("cheyou").setIndicator("cheyou")
				.setContent(intent);
		mTabHost.addTab(spec);

		// Defaults to tab 1 when the extra is absent. Any value other than 0 or 1 checks the third
		// radio button.
		int toTab = getIntent().getIntExtra("hd_tab", 1);
		mTabHost.setCurrentTab(toTab);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// The listener and views are set up before setChecked below, so the first check styles its
		// button through onCheckedChanged.
		radioGroup.setOnCheckedChangeListener(this);
		initDrawables();
		initView();
		int checkId = toTab == 0 ? R.id.hd_tab_huodong
				: (toTab == 1 ? R.id.hd_tab_hudong : R.id.hd_tab_cheyou);
		switch (checkId) {
		case R.id.hd_tab_huodong:
			mCar.setChecked(true);
			break;
		case R.id.hd_tab_hudong:
			mSale.setChecked(true);
			break;
		case R.id.hd_tab_cheyou:
			mWeibo.setChecked(true);
			break;
		}
	}

	private void initView() {
		mCar = (RadioButton) findViewById(R.id.hd_tab_huodong);
		mSale = (RadioButton) findViewById(R.id.hd_tab_hudong);
		mWeibo = (RadioButton) findViewById(R.id.hd_tab_cheyou);
	}

	private void initDrawables() {
		// 活动
		mCarDrawable = getResources().getDrawable(R.drawable.icon_activity);
		// Bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// does not size the drawable itself.
		mCarDrawable.setBounds(0, 0, mCarDrawable.getMinimumWidth(),
				mCarDrawable.getMinimumHeight());
		mCarDrawableClick = getResources().getDrawable(
				R.drawable.icon_activity_click);
		mCarDrawableClick.setBounds(0, 0,
				mCarDrawableClick.getMinimumWidth(),
				mCarDrawableClick.getMinimumHeight());

		// 互动
		mSaleDrawable = getResources().getDrawable(R.drawable.icon_hudong);
		mSaleDrawable.setBounds(0, 0, mSaleDrawable.getMinimumWidth(),
				mSaleDrawable.getMinimumHeight());
		mSaleDrawableClick = getResources().getDrawable(
				R.drawable.icon_hudong_click);
		mSaleDrawableClick.setBounds(0, 0,
				mSaleDrawableClick.getMinimumWidth(),
				mSaleDrawableClick.getMinimumHeight());

		// 车友
		mWeiboDrawable = getResources().getDrawable(R.drawable.icon_friends);
		mWeiboDrawable.setBounds(0, 0, mWeiboDrawable.getMinimumWidth(),
				mWeiboDrawable.getMinimumHeight());
		mWeiboDrawableClick = getResources().getDrawable(
				R.drawable.icon_friends_click);
		mWeiboDrawableClick.setBounds(0, 0,
				mWeiboDrawableClick.getMinimumWidth(),
				mWeiboDrawableClick.getMinimumHeight());
	}

	private void clearTab() {
		mCar.setCompoundDrawables(null, mCarDrawable, null, null);
		mSale.setCompoundDrawables(null, mSaleDrawable, null, null);
		mWeibo.setCompoundDrawables(null, mWeiboDrawable, null, null);
		mCar.setTextColor(getResources().getColorStateList(
				R.color.common_txtcolor_littleblack));
		mSale.setTextColor(getResources().getColorStateList(
				R.color.common_txtcolor_littleblack));
		mWeibo.setTextColor(getResources().getColorStateList(
				R.color.common_txtcolor_littleblack));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every button is reset to its normal icon and color first, so only the checked one is
		// highlighted.
		clearTab();
		switch (checkedId) {
		case R.id.hd_tab_huodong:
			mTabHost.setCurrentTabByTag("huodong");
			mCar.setCompoundDrawables(null, mCarDrawableClick, null, null);
			mCar.setTextColor(Color.WHITE);
			break;
		case R.id.hd_tab_hudong:
			mTabHost.setCurrentTabByTag("hudong");
			mSale.setCompoundDrawables(null, mSaleDrawableClick, null, null);
			mSale.setTextColor(Color.WHITE);
			break;
		case R.id.hd_tab_cheyou:
			mTabHost.setCurrentTabByTag("cheyou");
			mWeibo.setCompoundDrawables(null, mWeiboDrawableClick, null, null);
			mWeibo.setTextColor(Color.WHITE);
			break;
		}
	};
}
