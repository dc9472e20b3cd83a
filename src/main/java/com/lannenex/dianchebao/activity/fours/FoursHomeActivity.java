/*
 * Hosts a 4S shop's three tabs (weibo, car series and sales advisers) in a TabHost that a radio
 * group switches between. onCreate first copies the shop id and shop info from its intent into
 * FoursMemory, where the tab activities read them, then adds the three tabs and selects weibo.
 * Each radio check first resets all buttons to their normal icon and colour through clearTab. It
 * then switches the tab by tag and highlights the checked button. Buttons and icons are loaded
 * right after the listener is attached, and they are only used once a check happens.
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
import com.lannenex.dianchebao.entity.ShopInfo;

/**
 * 品牌4S店主页。包括车系在售、品牌微博、销售顾问
 */
public class FoursHomeActivity extends TabActivity {
    /**
     * Holds a normal and a highlighted icon for each tab. initDrawables gives each one bounds,
     * because setCompoundDrawables uses a drawable's existing bounds.
     */
    private Drawable mCarDrawable, mCarDrawableClick, mSaleDrawable, mSaleDrawableClick, mWeiboDrawable, mWeiboDrawableClick;
    private TabHost mTabHost;
    private RadioButton mCar, mSale, mWeibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4shome);

        mTabHost = getTabHost();
        // Set before any tab is added, so each tab activity finds the shop data when it starts.
        FoursMemory.sShopid = getIntent().getStringExtra("shopId");
        FoursMemory.shopInfo = (ShopInfo) getIntent().getSerializableExtra("shop_info");

        Intent intent = new Intent().setClass(this, FoursWeiboActivity.class);
        TabHost.TabSpec spec = mTabHost.newTabSpec("weibo").setIndicator("weibo").setContent(intent);
        mTabHost.addTab(spec);

        // 车系列表
        intent = new Intent().setClass(this, FoursCar.class).putExtra("shopId", FoursMemory.sShopid);
        spec = mTabHost.newTabSpec("car").setIndicator("car").setContent(intent);
        mTabHost.addTab(spec);

        intent = new Intent().setClass(this, FoursSaleActivity.class);
        spec = mTabHost.newTabSpec("sale").setIndicator("sale").setContent(intent);
        mTabHost.addTab(spec);

        // Index 0 is the weibo tab, because tab indexes follow the order of addTab calls.
        mTabHost.setCurrentTab(0);

        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resetting every button first leaves only the checked one highlighted.
                clearTab();
                switch (checkedId) {
                    // Each tag must match a tag given to newTabSpec above, or the switch has no
                    // tab to show.
                    case R.id.fours_tab_weibo:
                        mTabHost.setCurrentTabByTag("weibo");
                        mWeibo.setCompoundDrawables(null, mWeiboDrawableClick, null, null);

                        mWeibo.setTextColor(Color.WHITE);
                        break;

                    case R.id.fours_tab_car:
                        mTabHost.setCurrentTabByTag("car");
                        mCar.setCompoundDrawables(null, mCarDrawableClick, null, null);

                        mCar.setTextColor(Color.WHITE);
                        break;

                    case R.id.fours_tab_sale:
                        mTabHost.setCurrentTabByTag("sale");
                        mSale.setCompoundDrawables(null, mSaleDrawableClick, null, null);

                        mSale.setTextColor(Color.WHITE);
                        break;
                }
            }
        });

        initDrawables();
        initView();
    }

    private void initView() {
        mCar = (RadioButton) findViewById(R.id.fours_tab_car);
        mSale = (RadioButton) findViewById(R.id.fours_tab_sale);
        mWeibo = (RadioButton) findViewById(R.id.fours_tab_weibo);
    }

    private void initDrawables() {
        mCarDrawable = getResources().getDrawable(R.drawable.icon_car);
        // Bounds are set to the drawable's minimum size, placed at the origin.
        mCarDrawable.setBounds(0, 0, mCarDrawable.getMinimumWidth(), mCarDrawable.getMinimumHeight());

        mCarDrawableClick = getResources().getDrawable(R.drawable.icon_car_click);
        mCarDrawableClick.setBounds(0, 0, mCarDrawableClick.getMinimumWidth(), mCarDrawableClick.getMinimumHeight());

        mSaleDrawable = getResources().getDrawable(R.drawable.icon_sale);
        mSaleDrawable.setBounds(0, 0, mSaleDrawable.getMinimumWidth(), mSaleDrawable.getMinimumHeight());

        mSaleDrawableClick = getResources().getDrawable(R.drawable.icon_sale_click);
        mSaleDrawableClick.setBounds(0, 0, mSaleDrawableClick.getMinimumWidth(), mSaleDrawableClick.getMinimumHeight());

        mWeiboDrawable = getResources().getDrawable(R.drawable.icon_microweb);
        mWeiboDrawable.setBounds(0, 0, mWeiboDrawable.getMinimumWidth(), mWeiboDrawable.getMinimumHeight());

        mWeiboDrawableClick = getResources().getDrawable(R.drawable.icon_microweb_click);
        mWeiboDrawableClick.setBounds(0, 0, mWeiboDrawableClick.getMinimumWidth(), mWeiboDrawableClick.getMinimumHeight());
    }

    private void clearTab() {
        // Puts the normal icon back on top of each button.
        mCar.setCompoundDrawables(null, mCarDrawable, null, null);
        mSale.setCompoundDrawables(null, mSaleDrawable, null, null);
        mWeibo.setCompoundDrawables(null, mWeiboDrawable, null, null);

        // Resets each button's text to the shared colour state list.
        mCar.setTextColor(getResources().getColorStateList(R.color.common_txtcolor_littleblack));
        mSale.setTextColor(getResources().getColorStateList(R.color.common_txtcolor_littleblack));
        mWeibo.setTextColor(getResources().getColorStateList(R.color.common_txtcolor_littleblack));
    }
}
