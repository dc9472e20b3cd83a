/*
 * Base for the app's screens: onCreate takes the shared Volley request queue and image cache for
 * subclasses, and onStart fills the optional nav title and back button from hooks that subclasses
 * override. On the four root screens, Back finishes only on a second press within three seconds.
 */
package com.lannenex.dianchebao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.util.LruImageCache;
import com.lannenex.dianchebao.util.VolleyQueue;

/**
 * activity基类，设置自定义标题栏等。
 */
public abstract class BaseActivity extends Activity {

	protected RequestQueue mRequestQueue;
	protected ImageLoader.ImageCache mImageCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses such as the home screen pair this queue with mImageCache to build their
		// ImageLoaders.
		mRequestQueue = VolleyQueue.getInstance(this);
		mImageCache = LruImageCache.instance();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart because subclasses call setContentView only after super.onCreate,
		// so nav_title and nav_back exist by now. Either one is skipped when the layout lacks it.
		setTitle();
		setBack();
	}
	/**设置返回按钮*/
	private void setBack(){
		View v = this.findViewById(R.id.nav_back);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// INVISIBLE rather than GONE keeps the button's space in the bar.
			v.setVisibility(isNavBackVisible() ? View.VISIBLE : View.INVISIBLE);
		}
	}
	/**设置标题*/
	protected void setTitle(){
		TextView title = (TextView) this.findViewById(R.id.nav_title);
		if (title != null) {
			title.setText(getNavTitle());
		}
	}
	/**标题栏标题*/
	protected abstract String getNavTitle();
	protected void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**返回按钮是否显示*/
	protected boolean isNavBackVisible(){
		return true;
	}
	
	/**
	 * This field is static, so one press time is shared by all root screens. For example, a press
	 * at 10000 ms uptime followed by one at 12500 ms is 2500 ms apart, under 3000, so the screen
	 * finishes.
	 */
	private static long mPreClickTime = 0;
	@Override
	public void onBackPressed() {
		//根页面三秒内连续按两次退出程序
		if(	this instanceof FourSActivity 
				|| this instanceof SpecialPromotActivity 
				|| this instanceof ToolActivity 
				|| this instanceof MoreActivity
				){
			if (SystemClock.uptimeMillis() - mPreClickTime < 3000) {
				finish();
			}else{
				mPreClickTime = SystemClock.uptimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			}
		}else{
			super.onBackPressed();
		}
	}
}
