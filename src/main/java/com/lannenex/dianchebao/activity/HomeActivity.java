/*
 * Hosts four tab pages, each an activity started through an Intent, inside a TabHost, and switches
 * between them from a RadioGroup. onCreate registers the tabs under the tags "fours", "special",
 * "tool" and "more", selects the first, then loads the normal and clicked icons and looks up the
 * four radio buttons. Each check change first resets every button to its normal icon and color
 * list through clearTab, then shows the tab by tag and gives the checked button its clicked icon
 * and white text. The tag strings used in addTab and in the listener have to match.
 */
package com.lannenex.dianchebao.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lannenex.dianchebao.R;

/** 主tab Activity
 */
public class HomeActivity extends TabActivity {

	private TabHost mTabHost;
	private RadioButton mRecommand;
	private RadioButton mTeHui;
	private RadioButton mTool;
	private RadioButton mMore;
	/**
	 * Normal and clicked icon pairs, one pair per button; initDrawables gives each its bounds
	 * once, because setCompoundDrawables draws a drawable only within bounds already set on it.
	 */
	private Drawable mRecommandDrawable;
	private Drawable mRecommandDrawableClick;
	private Drawable mTeHuiDrawable;
	private Drawable mTeHuiDrawableClick;
	private Drawable mToolDrawable;
	private Drawable mToolDrawableClick;
	private Drawable mMoreDrawable;
	private Drawable mMoreDrawableClick;
	
	
	//使用TabHost需要继承TabActivity
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		
		// getTabHost looks up the TabHost in the layout, so setContentView has to come before it.
		mTabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		
		//第一个tab
		intent = new Intent().setClass(this, FourSActivity.class);
		// The tag given to newTabSpec is the key that setCurrentTabByTag in the check listener
		// uses to find this tab.
		spec = mTabHost.newTabSpec("fours")
			.setIndicator("fours")
			.setContent(intent);
		mTabHost.addTab(spec);
		
		//第二个tab
		intent = new Intent().setClass(this, SpecialPromotActivity.class);
		spec = mTabHost.newTabSpec("special")
				.setIndicator("special")
				.setContent(intent);
		mTabHost.addTab(spec);
		
		//第三个tab
		intent = new Intent().setClass(this, ToolActivity.class);
		spec = mTabHost.newTabSpec("tool")
				.setIndicator("tool")
				.setContent(intent);
		mTabHost.addTab(spec);
		
		//第四个tab
		intent = new Intent().setClass(this, MoreActivity.class);
		spec = mTabHost.newTabSpec("more")
				.setIndicator("more")
				.setContent(intent);
		mTabHost.addTab(spec);
		
		
		
		//设置默认选中第一个
		mTabHost.setCurrentTab(0);
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.main_tab_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// Resetting all four buttons first leaves only the newly checked one highlighted;
				// e.g. moving from tool to more restores the tool icon and color list before the
				// more button gets its clicked icon.
				clearTab();
				switch(checkedId){
				case R.id.main_tab_four:
					//跳到第一个tab
					mTabHost.setCurrentTabByTag("fours");
					mRecommand.setCompoundDrawables(null, mRecommandDrawableClick, null, null);
					mRecommand.setTextColor(Color.WHITE);
					break;
				case R.id.main_tab_special:
					//跳到第二个tab
					mTabHost.setCurrentTabByTag("special");
					mTeHui.setCompoundDrawables(null, mTeHuiDrawableClick, null, null);
					mTeHui.setTextColor(Color.WHITE);
					break;
				case R.id.main_tab_tool:
					mTabHost.setCurrentTabByTag("tool");
					mTool.setCompoundDrawables(null, mToolDrawableClick, null, null);
					mTool.setTextColor(Color.WHITE);
					break;
				case R.id.main_tab_more:
					mTabHost.setCurrentTabByTag("more");
					mMore.setCompoundDrawables(null, mMoreDrawableClick, null, null);
					mMore.setTextColor(Color.WHITE);
					break;
				// An id outside the four buttons leaves every button reset and the current tab
				// unchanged.
				default:
					break;
				}
			}
		});
		
		// The listener's clearTab and highlight calls use these drawables and button fields, so
		// both have to be filled before the first check change arrives.
		initDrawables();
		initView();
		
		
	}
	
	private void initView(){
		mRecommand = (RadioButton)findViewById(R.id.main_tab_four);
		mTeHui = (RadioButton)findViewById(R.id.main_tab_special);
		mTool = (RadioButton)findViewById(R.id.main_tab_tool);
		mMore = (RadioButton)findViewById(R.id.main_tab_more);
	}
	
	/**
	 * Loads each icon and sets its bounds to its minimum width and height at the origin, which
	 * lets setCompoundDrawables draw it above the button text.
	 */
	private void initDrawables(){
		mRecommandDrawable = getResources().getDrawable(R.drawable.icon_recommend);
		mRecommandDrawable.setBounds(0, 0, 
				mRecommandDrawable.getMinimumWidth(),
				mRecommandDrawable.getMinimumHeight());
		mRecommandDrawableClick = getResources().getDrawable(R.drawable.icon_recommend_click);
		mRecommandDrawableClick.setBounds(0, 0, 
				mRecommandDrawableClick.getMinimumWidth(),
				mRecommandDrawableClick.getMinimumHeight());
		
		mTeHuiDrawable = getResources().getDrawable(R.drawable.icon_tehui);
		mTeHuiDrawable.setBounds(0, 0, 
				mTeHuiDrawable.getMinimumWidth(),
				mTeHuiDrawable.getMinimumHeight());
		mTeHuiDrawableClick = getResources().getDrawable(R.drawable.icon_tehui_click);
		mTeHuiDrawableClick.setBounds(0, 0, 
				mTeHuiDrawableClick.getMinimumWidth(),
				mTeHuiDrawableClick.getMinimumHeight());
		
		mToolDrawable = getResources().getDrawable(R.drawable.icon_tools);
		mToolDrawable.setBounds(0, 0, 
				mToolDrawable.getMinimumWidth(),
				mToolDrawable.getMinimumHeight());
		mToolDrawableClick = getResources().getDrawable(R.drawable.icon_tools_click);
		mToolDrawableClick.setBounds(0, 0, 
				mToolDrawableClick.getMinimumWidth(),
				mToolDrawableClick.getMinimumHeight());
		
		mMoreDrawable = getResources().getDrawable(R.drawable.icon_more);
		mMoreDrawable.setBounds(0, 0, 
				mMoreDrawable.getMinimumWidth(),
				mMoreDrawable.getMinimumHeight());
		mMoreDrawableClick = getResources().getDrawable(R.drawable.icon_more_click);
		mMoreDrawableClick.setBounds(0, 0, 
				mMoreDrawableClick.getMinimumWidth(),
				mMoreDrawableClick.getMinimumHeight());
		
	}
	
	/**
	 * Puts the normal icon on top of each button and restores its color state list; the checked
	 * button is then given its clicked icon and plain white text, replacing the list.
	 */
	private void clearTab(){
		mRecommand.setCompoundDrawables(null, mRecommandDrawable, null, null);
		mTeHui.setCompoundDrawables(null, mTeHuiDrawable, null, null);
		mTool.setCompoundDrawables(null, mToolDrawable, null, null);
		mMore.setCompoundDrawables(null, mMoreDrawable, null, null);
		mRecommand.setTextColor(getResources().getColorStateList(R.color.tab_recommand_txcolor));
		mTeHui.setTextColor(getResources().getColorStateList(R.color.tab_tehui_txcolor));
		mTool.setTextColor(getResources().getColorStateList(R.color.tab_tool_txcolor));
		mMore.setTextColor(getResources().getColorStateList(R.color.tab_more_txcolor));
	}
}
