/*
 * Complaint form built on the same flow as the consult screen. Three tagged text fields are copied
 * into param, checked against per-key regexes, stamped with device and shop ids, and posted to the
 * complaint endpoint. A banner is fetched on create. One hook routes both replies by tag, and
 * non-OK replies and errors are dropped silently.
 */
package com.lannenex.dianchebao.activity.fours;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.PatternUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投诉界面
 */
public class TousuActivity extends BaseActivity {

    private static final String REQUEST_BANNER = "banner_request";

    private static final String REQUEST_COMMIT = "commit_request";

    /**
     * Four slots, three filled; the views are EditTexts stored as TextView, which is enough for
     * getText and getTag.
     */
    private TextView[] mTexts = new TextView[4];

    private HashMap<String, String> param = new HashMap<String, String>(), paramPattern = new HashMap<String, String>(),
            paramError = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_tousu);
        initView();
        requestBanner();
    }

    private void initView() {
        int index = 0;
        // Each view's tag gives the param key it fills.
        mTexts[index++] = (EditText) findViewById(R.id.sale_consult_tel);
        mTexts[index++] = (EditText) findViewById(R.id.sale_consult_contact);
        mTexts[index++] = (EditText) findViewById(R.id.tousu_content);
        // Same phone rule as the consult form: 11 digits, e.g. "12345678901", or a 7–8 digit
        // number with optional hyphenated prefix and extension.
        paramPattern.put("mobile", "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)");
        paramPattern.put("customer", "[^\\s]{1,}");
        // The complaint text must contain at least one non-whitespace character.
        paramPattern.put("tsText", "[^\\s]{1,}");
        paramError.put("mobile", getString(R.string.error_mobile));
        paramError.put("customer", getString(R.string.error_customer));
        paramError.put("tsText", getString(R.string.error_tsText));
    }

    @Override
    protected String getNavTitle() {
        return getString(R.string.fours_weibo_tousu);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            loadParam();
            if (checkParam()) {
                // Added only after validation; these keys have no pattern and persist in param for
                // repeated submits.
                param.put("loginId", DeviceUtil.getUUID(this));
                param.put("shopId", FoursMemory.sShopid);
                commit();
            }
        }
    }

    private void commit() {
        JsonRequestMware.instance(this).request("/interfaces/interaction/tsadd.do", param, REQUEST_COMMIT, mJsonHook,
                true);
    }

    private void requestBanner() {
        HashMap<String, String> param = new HashMap<String, String>();
        // A local map shadows the form field so the banner request sends only hdType.
        param.put("hdType", "3");
        JsonRequestMware.instance(this).request("/interfaces/interaction/banner.do", param, REQUEST_BANNER, mJsonHook);
    }

    private void loadParam() {
        // Skips the empty fourth slot and untagged views; a field whose tag has no pattern is sent
        // unchecked.
        for (TextView et : mTexts) {
            if (et != null && et.getTag() != null) {
                String k = et.getTag().toString();
                param.put(k, et.getText().toString());
            }
        }
    }

    private boolean checkParam() {
        // The first failing entry in HashMap order sets the single error toast.
        Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (!checkValue(entry.getKey(), entry.getValue())) {
                showToast(paramError.get(entry.getKey()));
                return false;
            }
        }
        return true;
    }

    private boolean checkValue(String k, String v) {
        // Keys without a pattern, including loginId and shopId, always pass.
        if (!paramPattern.containsKey(k))
            return true;
        String p = paramPattern.get(k);
        return PatternUtil.checkValueByPattern(p, v);
    }

    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

        @Override
        public void onResponse(String tag, JSONObject response) {
            if (ResponseCodes.isResponseOK(response)) {
                if (REQUEST_BANNER.equals(tag)) {
                    String url = response.optString("imgurl");
                    if (url != null) {
                        NetworkImageView img = (NetworkImageView) findViewById(R.id.banner);
                        ImageLoader loader = new ImageLoader(mRequestQueue, mImageCache);
                        img.setImageUrl(url, loader);
                    }
                } else if (REQUEST_COMMIT.equals(tag)) {
                    showToast("提交成功");
                    // Closes the form only after the server confirms the submit.
                    finish();
                }
            }
            
        }

        @Override
        public void onErrorResponse(String tag, VolleyError error) {
        }
    };
}
