/*
 * Shows one article in a WebView and lets the user like it. onCreate requests the content with the
 * channel and item ids from the intent, plus the device UUID as loginId. The shared hook tells the
 * two replies apart by request key. A content reply fills mContentInfo, renders the HTML and shows
 * the like total, and a successful like disables the button and raises the shown count by one.
 */
package com.lannenex.dianchebao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.ContentInfo;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文章内容<p/>
 * 点赞按钮
 */
public class ContentInfoActivity extends BaseActivity {

	private ContentInfo mContentInfo;
	private WebView mWebView;
	private static final String INFO_REQUEST = "info_request";
	private static final String GOOD_REQUEST = "good_request";
	private TextView mGoodCount;
	private ImageView mGoodAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_info);
		
		initView();
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("channelId", getIntent().getStringExtra("info_channelId"));
		param.put("iid", getIntent().getStringExtra("info_iid"));
		param.put("loginId", DeviceUtil.getUUID(this));
		JsonRequestMware.instance(this).request("/interfaces/info/content.do", param, INFO_REQUEST, mJsonHook);
	}
	private void initView(){
		mGoodCount = (TextView) findViewById(R.id.good_count);
		mGoodAction = (ImageView) findViewById(R.id.good_action);
		mWebView = (WebView) findViewById(R.id.web);
		// Links clicked inside the article load in this same WebView instead of being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	@Override
	protected String getNavTitle() {
		// Falls back to the content_info string when the caller passed no title.
		String title = getIntent().getStringExtra("info_title");
		if (title == null) {
			title = getString(R.string.content_info);
		}
		return title;
	}
	private void parseContent(JSONObject response){
		LogUtil.debug("parseContent=" + response.toString());
		mContentInfo = new ContentInfo();
		mContentInfo.titile = response.optString("titile");
		mContentInfo.content = response.optString("content");
		mContentInfo.havedone = response.optString("havedone");
		mContentInfo.totalnum = response.optString("totalnum");
	}
	private void loadContent(){
		// mContentInfo is null when no content reply has been parsed, for example after a
		// first-request error, and then nothing is rendered.
		if(mContentInfo!=null){
			WebSettings settings = mWebView.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			
			// The HTML comes straight from the response string, with no base URL.
			mWebView.loadDataWithBaseURL(null, mContentInfo.content, "text/html; charset=UTF-8", null, null);
			if(mContentInfo.havedone!=null
					&& mContentInfo.havedone.equals("1")){
				mGoodAction.setEnabled(false);
			}
			mGoodCount.setText(mContentInfo.totalnum);
		}
	}
	/**
	 * This is public and takes a View, the form android:onClick handlers in layouts require.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.good_action){
			//点赞
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("channelId", getIntent().getStringExtra("info_channelId"));
			// The like endpoint takes the article id as infoId, while the content request sends it
			// as iid.
			param.put("infoId", getIntent().getStringExtra("info_iid"));
			param.put("loginId", DeviceUtil.getUUID(this));
			JsonRequestMware.instance(this).request("/interfaces/stat/addgood.do", param, GOOD_REQUEST, mJsonHook);
		}
	}
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		@Override
		public void onResponse(String key, JSONObject response) {
			if(ResponseCodes.isResponseOK(response)){
				if(GOOD_REQUEST.equals(key)){
					//点赞返回
					showToast("成功点赞");
					// The button is disabled at once, so this screen cannot send the same like
					// twice.
					ContentInfoActivity.this.mGoodAction.setEnabled(false);
					try {
						// The new like is counted locally instead of reloading, so "12" becomes
						// "13". A count that is not a number, such as an empty string, throws and
						// is left unchanged.
						int c = Integer.parseInt(mGoodCount.getText().toString());
						c++;
						mGoodCount.setText(String.valueOf(c));
					} catch (Exception e) {}
					
				}else{
					parseContent(response);
					loadContent();
				}
			}
		}
		@Override
		public void onErrorResponse(String key, VolleyError error) {
			// This runs when either request fails, and it redraws only content that was parsed
			// earlier.
			loadContent();
		}
	};
	
}
