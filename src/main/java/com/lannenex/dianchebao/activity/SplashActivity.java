/*
 * Shows a splash screen and then opens HomeActivity and finishes, driven by a delayed handler
 * message scheduled in onCreate. Pressing back removes the pending message so Home does not open
 * after the user has left. mJsonHook handles the splash-config response: on an OK status with a
 * new image URL it loads the image and stores the URL through SharedPres. Either way it schedules
 * the move to Home, 3000 ms after a response and 1500 ms after an error. ComparisonCache is reset
 * each time this screen is created.
 */
package com.lannenex.dianchebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.util.ComparisonCache;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.util.SharedPres;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
	
	/**
	 * Message code that tells mHandler to open Home.
	 */
	private static final int MSG_GO = 0;
	
	/**
	 * Splash duration in milliseconds.
	 */
	private static final long DELAY_TIME = 3000;
	
	private NetworkImageView splashImageView;
	private String mLastUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		delayToMain(DELAY_TIME);
		
		ComparisonCache.reset();
	}
	
	private void delayToMain(long delayMillis) {
		// Each call queues its own message; in this class only onBackPressed removes queued ones.
		mHandler.sendEmptyMessageDelayed(MSG_GO, delayMillis);
	}
	
	private void doSplash() {
		JsonRequestMware.instance(this).request("/interfaces/config/splash.do", null, null, mJsonHook);
	}

	@Override
	protected String getNavTitle() {
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Drops the pending move to Home so it is not started after the user backs out of the
		// splash.
		mHandler.removeMessages(MSG_GO);
		super.onBackPressed();
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity, the main
	 * thread, where starting activities is allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GO:
				Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				startActivity(intent);
				// Finishing the splash keeps back from Home from returning to it.
				finish();
				break;
			}
		}
		
	};
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String key, JSONObject response) {
			String imgUrl = null;
			if (ResponseCodes.isResponseOK(response)) {
				imgUrl = response.optString("imgurl");
			}
			// imgUrl stays null only when the status check fails. A URL equal to mLastUrl is
			// neither reloaded nor saved again.
			if (imgUrl != null && (mLastUrl == null || !imgUrl.equals(mLastUrl))) {
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
				splashImageView.setImageUrl(imgUrl, imageLoader);
				SharedPres.setSplashUrl(SplashActivity.this, imgUrl);
			}
			// Scheduled whether or not an image was set, so a response always leads on to Home.
			delayToMain(DELAY_TIME);
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			// Appending "" turns a null message into the text "null" before logging.
			LogUtil.error(error.getMessage() + "");
			// After an error, the move to Home waits 1500 ms instead of the full delay.
			delayToMain(1500);
		}
	};
}
