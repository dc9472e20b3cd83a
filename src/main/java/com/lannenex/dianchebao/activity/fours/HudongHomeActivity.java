/*
 * Hosts three tabs, huodong, hudong and cheyou, each showing its own activity, and drives them
 * from a radio group rather than from the TabHost's own indicators. The hd_tab extra picks the
 * starting tab and defaults to 1. Checking a radio button first resets all three buttons to their
 * plain icon and text color. It then switches the TabHost by tag and gives the chosen button its
 * highlighted icon and white text.
 */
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

public class HudongHomeActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioButton mHuodong;
	private RadioButton mHudong;
	private RadioButton mCheyou;
	private TabHost mTabHost;
	private Drawable mHuodongDrawable;
	private Drawable mHuodongDrawableClick;
	private Drawable mHudongDrawable;
	private Drawable mHudongDrawableClick;
	private Drawable mCheyouDrawable;
	private Drawable mCheyouDrawableClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hdhome);

		// Tabs are added in the order 0 huodong, 1 hudong, 2 cheyou, which is what the index given
		// to setCurrentTab and the hd_tab values refer to.
		mTabHost = getTabHost();
		Intent intent = new Intent().setClass(this, HuodongActivity.class);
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

		int toTab = getIntent().getIntExtra("hd_tab", 1);
		mTabHost.setCurrentTab(toTab);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// The listener, drawables and button fields must all be ready before the setChecked calls
		// below, because checking a button runs onCheckedChanged, which uses all three.
		radioGroup.setOnCheckedChangeListener(this);
		initDrawables();
		initView();
		// Only 0 and 1 map to their own buttons; any other value, such as 2 or 7, checks cheyou.
		int checkId = toTab == 0 ? R.id.hd_tab_huodong
				: (toTab == 1 ? R.id.hd_tab_hudong : R.id.hd_tab_cheyou);
		switch (checkId) {
		case R.id.hd_tab_huodong:
			mHuodong.setChecked(true);
			break;
		case R.id.hd_tab_hudong:
			mHudong.setChecked(true);
			break;
		case R.id.hd_tab_cheyou:
			mCheyou.setChecked(true);
			break;
		}
	}

	private void initView() {
		mHuodong = (RadioButton) findViewById(R.id.hd_tab_huodong);
		mHudong = (RadioButton) findViewById(R.id.hd_tab_hudong);
		mCheyou = (RadioButton) findViewById(R.id.hd_tab_cheyou);
	}

	private void initDrawables() {
		// 活动
		mHuodongDrawable = getResources().getDrawable(R.drawable.icon_activity);
		// Bounds are set to each drawable's minimum size because setCompoundDrawables draws using
		// the bounds already set on the drawable.
		mHuodongDrawable.setBounds(0, 0, mHuodongDrawable.getMinimumWidth(),
				mHuodongDrawable.getMinimumHeight());
		mHuodongDrawableClick = getResources().getDrawable(
				R.drawable.icon_activity_click);
		mHuodongDrawableClick.setBounds(0, 0,
				mHuodongDrawableClick.getMinimumWidth(),
				mHuodongDrawableClick.getMinimumHeight());

		// 互动
		mHudongDrawable = getResources().getDrawable(R.drawable.icon_hudong);
		mHudongDrawable.setBounds(0, 0, mHudongDrawable.getMinimumWidth(),
				mHudongDrawable.getMinimumHeight());
		mHudongDrawableClick = getResources().getDrawable(
				R.drawable.icon_hudong_click);
		mHudongDrawableClick.setBounds(0, 0,
				mHudongDrawableClick.getMinimumWidth(),
				mHudongDrawableClick.getMinimumHeight());

		// 车友
		mCheyouDrawable = getResources().getDrawable(R.drawable.icon_friends);
		mCheyouDrawable.setBounds(0, 0, mCheyouDrawable.getMinimumWidth(),
				mCheyouDrawable.getMinimumHeight());
		mCheyouDrawableClick = getResources().getDrawable(
				R.drawable.icon_friends_click);
		mCheyouDrawableClick.setBounds(0, 0,
				mCheyouDrawableClick.getMinimumWidth(),
				mCheyouDrawableClick.getMinimumHeight());
	}

	/**
	 * Returns every button to its unselected icon and text color, so onCheckedChanged only has to
	 * style the newly checked one.
	 */
	private void clearTab() {
		mHuodong.setCompoundDrawables(null, mHuodongDrawable, null, null);
		mHudong.setCompoundDrawables(null, mHudongDrawable, null, null);
		mCheyou.setCompoundDrawables(null, mCheyouDrawable, null, null);
		mHuodong.setTextColor(getResources().getColorStateList(
				R.color.common_txtcolor_littleblack));
		mHudong.setTextColor(getResources().getColorStateList(
				R.color.common_txtcolor_littleblack));
		mCheyou.setTextColor(getResources().getColorStateList(
				R.color.common_txtcolor_littleblack));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing first leaves exactly one button highlighted. An id outside the three cases
		// leaves all buttons unselected and the current tab unchanged.
		clearTab();
		switch (checkedId) {
		case R.id.hd_tab_huodong:
			mTabHost.setCurrentTabByTag("huodong");
			// The icon sits above the text because only the top argument of setCompoundDrawables
			// is set.
			mHuodong.setCompoundDrawables(null, mHuodongDrawableClick, null, null);
			mHuodong.setTextColor(Color.WHITE);
			break;
		case R.id.hd_tab_hudong:
			mTabHost.setCurrentTabByTag("hudong");
			mHudong.setCompoundDrawables(null, mHudongDrawableClick, null, null);
			mHudong.setTextColor(Color.WHITE);
			break;
		case R.id.hd_tab_cheyou:
			mTabHost.setCurrentTabByTag("cheyou");
			mCheyou.setCompoundDrawables(null, mCheyouDrawableClick, null, null);
			mCheyou.setTextColor(Color.WHITE);
			break;
		}
	};
}
