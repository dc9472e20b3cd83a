/*
 * Shows the current shop's description. It requests details for FoursMemory.sShopid, renders the
 * returned HTML in a WebView, and retitles the nav bar with the returned shop name. The title
 * shows the placeholder until the reply triggers setTitle.
 */
package com.lannenex.dianchebao.activity.fours;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商店详情
 */
public class ShopDetailActivity extends BaseActivity {

    private WebView mWebView;

    private String mShopName = "详情";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        mWebView = (WebView) findViewById(R.id.web);
        // Links followed inside the page load in this same WebView.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("shopId", FoursMemory.sShopid);
        JsonRequestMware.instance(this).request("/interfaces/shop/detail.do", param, null, mJsonHook);
    }

    @Override
    protected String getNavTitle() {
        return mShopName;
    }

    private void loadContent(String content) {
        if (content != null) {
            WebSettings ws = mWebView.getSettings();
            ws.setDefaultTextEncodingName("UTF-8");
            ws.setSupportZoom(true); // 设置可以支持缩放
            ws.setJavaScriptEnabled(true);
            // Loading as data with a null base URL leaves relative links without a base; putting
            // the charset in the MIME type keeps non-ASCII text decoded as UTF-8.
            mWebView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", null, null);
        } else {
            mWebView.loadUrl("http://www.baidu.com");
        }
    }

    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

        @Override
        public void onResponse(String tag, JSONObject response) {
            LogUtil.debug("ShopDetailActivity, response=" + response.toString());
            if (ResponseCodes.isResponseOK(response)) {
                // getNavTitle returns this field, so it is assigned before setTitle() runs.
                mShopName = response.optString("shopname");
                String desc = response.optString("desc");
                loadContent(desc);
                setTitle();
            }
        }

        // On transport failure the page stays blank and the title keeps its placeholder.
        @Override
        public void onErrorResponse(String tag, VolleyError error) {
        }
    };
}
