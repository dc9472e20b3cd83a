/*
 * Shows one salesperson's details. The SaleInfo passed in the intent under "sale_info" supplies
 * the name and photo straight away. A view request by its iid then fetches the position, bio and
 * mobile, which fill the remaining views and enable dialing. mPhoneNum is set only when that reply
 * arrives.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.entity.SaleInfo;
import com.lannenex.dianchebao.entity.SalemanInfo;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 业务员(销售顾问)详情界面
 */
public class SaleManDetailActivity extends BaseActivity {

    private SaleInfo mSaleInfo;

    /**
     * mTel and mTelNum are found by the same id, R.id.tel, so they are one view. It stays hidden
     * until the reply arrives, is enabled when a mobile exists, shows "咨询 " plus the number, and
     * is also the click target for dialing.
     */
    private TextView mName, mPos, mTel, mContent, mTelNum;

    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saleman_detail);
        // initView must run first because it reads mSaleInfo; initView tolerates a missing
        // "sale_info" extra, but the next lines dereference mSaleInfo.iid.
        initView();

        HashMap<String, String> p = new HashMap<String, String>();
        p.put("iid", mSaleInfo.iid);
        // Only one request is made here, so it is sent with a null tag.
        JsonRequestMware.instance(this).request("/interfaces/saler/view.do", p, null, mJsonHook);
    }

    private void initView() {
        mName = (TextView) findViewById(R.id.man_name);
        mPos = (TextView) findViewById(R.id.man_position);
        mTel = (TextView) findViewById(R.id.tel);
        mContent = (TextView) findViewById(R.id.man_content);
        mTelNum = (TextView) findViewById(R.id.tel);
        mTelNum.setVisibility(View.INVISIBLE);

        mSaleInfo = (SaleInfo) getIntent().getSerializableExtra("sale_info");
        NetworkImageView logo = (NetworkImageView) findViewById(R.id.man_logo);
        if (mSaleInfo != null && mSaleInfo.logo != null) {
            ImageLoader loader = new ImageLoader(mRequestQueue, mImageCache);
            logo.setImageUrl(mSaleInfo.logo, loader);
        }
    }

    private void load(SalemanInfo saleman) {
        mName.setText(mSaleInfo.salername);
        // The shop name and position are joined with no separator.
        mPos.setText(FoursMemory.shopInfo.shopname + saleman.position);
        mContent.setText(saleman.content);
        // The view is only ever enabled here and never disabled, so with no mobile it keeps its
        // layout state.
        if (saleman.mobile != null && !saleman.mobile.isEmpty()) {
            mTel.setEnabled(true);
        }
        mPhoneNum = saleman.mobile;
        mTelNum.setText("咨询 " + mPhoneNum);
        mTelNum.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tel) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DIAL");
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            intent.setData(Uri.parse("tel:" + mPhoneNum));
            startActivity(intent);
        }
    }

    @Override
    protected String getNavTitle() {
        return "销售详情";
    }

    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

        @Override
        public void onResponse(String tag, JSONObject response) {
            if (ResponseCodes.isResponseOK(response)) {
                SalemanInfo saleman = parseSaleman(response);
                load(saleman);
            }
        }

        @Override
        public void onErrorResponse(String tag, VolleyError error) {
        }
    };

    private SalemanInfo parseSaleman(JSONObject response) {
        LogUtil.debug("parseSaleman=" + response.toString());
        SalemanInfo s = new SalemanInfo();
        // optString turns absent keys into empty strings, so the fields are non-null and load's
        // isEmpty check handles a missing mobile.
        s.iid = response.optString("iid");
        s.position = response.optString("position");
        s.telphone = response.optString("telphone");
        s.mobile = response.optString("mobile");
        s.email = response.optString("email");
        s.content = response.optString("content");
        return s;
    }
}
