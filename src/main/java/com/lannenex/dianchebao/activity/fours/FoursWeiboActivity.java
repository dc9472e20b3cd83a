/*
 * Shows a shop's home screen: a banner of up to six ad images that advances on its own, plus
 * buttons that open the interaction tabs or the shop detail screen. onCreate builds the views and
 * requests the ad list for the current shop. The response hook parses the reply into mAdInfos, and
 * loadAD then builds one NetworkImageView and one title per ad and starts a five-second timer. On
 * each tick, ScrollTask runs off the main thread, advances currentItem and posts to handler, which
 * moves the ViewPager on the main thread. The page listener then updates the title and dots, while
 * the lifecycle methods start and shut down the timer.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.entity.ADInfo;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoursWeiboActivity extends BaseActivity {
	private static final String AD_KEY = "ad_request";
	/**
	 * Cap on banner entries. It matches the six dot views found in initView, so dots.get(i) in
	 * loadAD stays in range.
	 */
	private static final int AD_SIZE = 6;
	private List<View> dots;
	private int currentItem = 0; // 当前图片的索引号
	private String[] titles;// 图片标题
	/**
	 * Timer that drives ScrollTask. loadAD and onStart replace it, and onStop and onDestroy shut
	 * it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private List<NetworkImageView> imageViews;
	private TextView tv_title;
	private ViewPager viewPager;
	private View scroll_fl;
	/**
	 * Parsed ads. It is null until a response with a non-empty infolist arrives; a later reply
	 * without entries leaves the previous list in place.
	 */
	private List<ADInfo> mAdInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);

		initView();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("shopId", FoursMemory.shopInfo.shopId);
		// The AD_KEY tag comes back as the key in mJsonHook.onResponse, which is how this reply is
		// routed to parseAD and loadAD.
		JsonRequestMware.instance(this).request(
				"/interfaces/info/piclistsub.do", param, AD_KEY, mJsonHook);
	}

	private void initView() {
		scroll_fl = findViewById(R.id.scroll_fl);
		dots = new ArrayList<View>();
		// Dots are indexed 0 to 5 to match page positions, and loadAD makes only the first N
		// visible for N ads.
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));
		dots.add(findViewById(R.id.v_dot5));
		tv_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	protected String getNavTitle() {
		return FoursMemory.shopInfo.shopname;
	}

	/**
	 * The three interaction buttons open HudongHomeActivity with hd_tab 0, 1 or 2, which that
	 * activity uses to choose its starting tab. shop_detail opens ShopDetailActivity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodong:
			Intent intent = new Intent(this, HudongHomeActivity.class);
			intent.putExtra("hd_tab", 0);
			startActivity(intent);
			break;
		case R.id.hudong:
			Intent intent2 = new Intent(this, HudongHomeActivity.class);
			intent2.putExtra("hd_tab", 1);
			startActivity(intent2);
			break;
		case R.id.cheyou:
			Intent intent1 = new Intent(this, HudongHomeActivity.class);
			intent1.putExtra("hd_tab", 2);
			startActivity(intent1);
			break;
		case R.id.shop_detail:
			Intent intent3 = new Intent(this, ShopDetailActivity.class);
			startActivity(intent3);
			break;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Page whose dot is currently focused, kept so the next selection can reset that dot to
		 * normal.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stored so ScrollTask continues from a page the user swiped to, not from the last
			// automatic one.
			currentItem = position;
			tv_title.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps around: with 3 images and currentItem 2, (2 + 1) % 3 gives 0, back to the
				// first image.
				currentItem = (currentItem + 1) % imageViews.size();
				// The task runs on the executor's thread, so the page change is handed to handler
				// instead of touching the ViewPager here.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	@Override
	protected void onStart() {
		// The timer only restarts if the banner is already showing; when ads arrive later, loadAD
		// starts it. One that loadAD started while stopped is shut down first.
		if (scroll_fl.getVisibility() == View.VISIBLE) {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
					TimeUnit.SECONDS);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// loadAD may have started a timer after onStop.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * change the ViewPager. It ignores the message contents and reads currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	private void loadAD() {
		// With no ads, either because none were returned or because parseAD found no infolist, the
		// banner is hidden and no timer starts.
		if (mAdInfos == null || mAdInfos.isEmpty()) {
			scroll_fl.setVisibility(View.INVISIBLE);
			return;
		}

		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		int ad_len = mAdInfos.size();
		titles = new String[ad_len];
		// imageViews and titles share indices and length, which MyAdapter and ScrollTask both rely
		// on.
		imageViews = new ArrayList<NetworkImageView>(ad_len);
		ADInfo info;
		NetworkImageView imageView;
		for (int i = 0; i < ad_len; i++) {
			info = mAdInfos.get(i);
			titles[i] = info.title;
			imageView = new NetworkImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			imageView.setImageUrl(info.imageurl, imageLoader);
			dots.get(i).setVisibility(View.VISIBLE);
		}

		// The first title is set here so the banner shows text before any page change.
		tv_title.setText(titles[0]);
		viewPager.setAdapter(new MyAdapter());
		scroll_fl.setVisibility(View.VISIBLE);
		// Any earlier timer, such as one from onStart or from a prior response, is stopped so that
		// only one ScrollTask schedule remains.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
	}

	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Page count equals the ad count, at most AD_SIZE.
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		/**
		 * Each page is the prebuilt image view itself, added to the pager and returned as the page
		 * key, so isViewFromObject matches pages by identity and destroyItem removes that same
		 * view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String key, JSONObject response) {
			if (!ResponseCodes.isResponseOK(response)) {
				return;
			}

			if (AD_KEY.equals(key)) {
				// 更新轮播图
				parseAD(response);
				loadAD();
			}
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			// Only a ConnectException cause produces the no-network toast; other errors are
			// dropped without feedback.
			if (error.getCause() != null
					&& error.getCause() instanceof ConnectException) {
				FoursWeiboActivity.this.showToast("无网络连接");
				return;
			}
		}
	};

	private void parseAD(JSONObject response) {
		LogUtil.debug("parseAD=" + response.toString());
		// optJSONArray gives null when infolist is missing or not an array, and that case is
		// handled with the empty one below.
		JSONArray array = response.optJSONArray("infolist");
		if (array == null || array.length() == 0) {
			LogUtil.debug("parseAD(), no infolist jsonarray");
			return;
		}

		final int len = array.length();
		// A fresh list replaces the previous one only when entries exist. For example, 9 entries
		// stop after the sixth, giving six ads.
		mAdInfos = new ArrayList<ADInfo>(len);
		JSONObject object;
		ADInfo adInfo;
		for (int i = 0; i < len; i++) {
			object = array.optJSONObject(i);
			adInfo = new ADInfo();
			// optString gives an empty string for a missing key, so absent fields become empty
			// rather than null.
			adInfo.iid = object.optString("iid");
			adInfo.title = object.optString("title");
			adInfo.imageurl = object.optString("imageurl");
			adInfo.channelid = object.optString("channelid");
			mAdInfos.add(adInfo);
			// 最多显示6张
			if (mAdInfos.size() == AD_SIZE) {
				break;
			}
		}
	}
}
