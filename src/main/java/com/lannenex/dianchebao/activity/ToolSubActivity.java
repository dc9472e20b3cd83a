/*
 * Opens the url extra in a WebView with JavaScript enabled and keeps every followed link inside
 * the same view. The name extra becomes the screen title; both extras come from ToolActivity.
 */
package com.lannenex.dianchebao.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannenex.dianchebao.R;

/**
 * 工具页面,用WebView打开extra url
 */
public class ToolSubActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_tool);

		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//链接在本WebView中打开
				view.loadUrl(url);
				// Returning true tells WebView the load was handled here, so no outside browser is
				// started.
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected String getNavTitle() {
		return getIntent().getStringExtra("name");
	}
}
