/*
 * Home screen with a rotating ad banner and a grid of dealer shops for the chosen city. onCreate
 * sends the ad request and the shop search, and the shared hook routes each reply by key. An ad
 * reply builds at most six banner pages; a shop reply builds the grid adapter. Rotation runs on a
 * single-thread scheduler every five seconds. The scheduler only advances currentItem and posts a
 * message, so the handler moves the ViewPager on the UI thread. A city chosen in CityActivity
 * comes back through onActivityResult, which repeats the shop search.
 */
package com.lannenex.dianchebao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.FoursAdapter;
import com.lannenex.dianchebao.entity.ADInfo;
import com.lannenex.dianchebao.entity.ShopInfo;
import com.lannenex.dianchebao.util.DensityUtil;
import com.lannenex.dianchebao.util.EntranceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.util.SharedPres;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页<p/>
 * 广告轮播，4s列表
 */
public class FourSActivity extends BaseActivity {
	
	/**
	 * These request keys come back to mJsonHook and tell the ad reply from the shop reply.
	 */
	private static final String AD_KEY = "ad_request";
	private static final String FOURS_KEY = "4s_request";
	
	//滚动图片的布局
	private View scroll_fl;
	//滚动图片的布局上得圆点
	private List<View> dots;
	//滚动图片的图片标题
	private TextView tv_title;
	//滚动图片的标题
	private String[] titles;
	//滚动图片ViewPage
	private ViewPager viewPager;
	//网络图片列表
	private List<NetworkImageView> imageViews;
	//当前滚动图片的位置
	private int currentItem = 0;
	
	private TextView mCity;
	private GridView mGridView;
	/**
	 * AD_SIZE caps the banner pages, one per dot view the layout provides. It is also the shop
	 * count above which the grid gets a computed height.
	 */
	private static final int AD_SIZE = 6;
	
	private List<ADInfo> mAdInfos;
	private List<ShopInfo> mShopInfos;
	/** 布局中Grid的高度 */
	private int mGridHeight;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fours);
		
		initView();
		JsonRequestMware.instance(this).request("/interfaces/info/piclist.do", null, AD_KEY, mJsonHook);
		doSearch4s();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//mCity点击事件
		if(requestCode == 1001 && resultCode == RESULT_OK) {
			// Reads back the city SharedPres now holds; doSearch4s then uses its id.
			mCity.setText(SharedPres.getCity(this));
			doSearch4s();
		}
	}
	
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//城市切换
		case R.id.city: 
			intent = new Intent(this, CityActivity.class);
			// Request code 1001 is the one onActivityResult checks.
			startActivityForResult(intent, 1001);
			break;
		//搜索
		case R.id.search:
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		//更多新闻
		case R.id.ad_more:
			intent = new Intent(this, MoreNewsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void doSearch4s(){
		HashMap<String, String> param = new HashMap<String, String>();
		//只搜4s店信息
		param.put("searchType", "1");
		//城市Id
		param.put("cityId", SharedPres.getCityId(this));
		// This search is sent again on each city change, and its reply replaces both mShopInfos
		// and the grid adapter.
		JsonRequestMware.instance(this).request("/interfaces/shop/findshops.do", param, FOURS_KEY, mJsonHook);
	}
	
	private void onADClick(int index){
		// Ignores a click whose index lies beyond the current ad list.
		if(mAdInfos!=null && index<mAdInfos.size()){
			ADInfo info = mAdInfos.get(index);
			Intent intent = new Intent(this, ContentInfoActivity.class);
			intent.putExtra("info_channelId", info.channelid);
			intent.putExtra("info_iid", info.iid);
			intent.putExtra("info_title", "新闻详情");
			startActivity(intent);
		}
	}
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		@Override
		public void onResponse(String key, JSONObject response) {
			if(ResponseCodes.isResponseOK(response)){
				if(AD_KEY.equals(key)){
					parseAD(response);
					loadAD();
					
				}else if(FOURS_KEY.equals(key)){
					// parse4S returns null for an empty shoplist, and that value is passed to the
					// adapter as is.
					mShopInfos = parse4S(response);
					ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
					FoursAdapter adapter = new FoursAdapter(FourSActivity.this, mShopInfos, imageLoader);
					mGridView.setAdapter(adapter);
					// The grid is resized after the adapter is set, because the height depends on
					// the adapter's item count.
					setGridViewHeightBasedOnChildren(mGridView);
				}
			}
		}
		@Override
		public void onErrorResponse(String key, VolleyError error) {
			// Only a ConnectException cause gets a message. Other failures stay silent.
			if (error.getCause()!=null && error.getCause() instanceof ConnectException) {
				showToast("无网络连接");
			}
		}
	};
	
	private void parseAD(JSONObject response){
		LogUtil.debug("parseAD=" + response.toString());
		JSONArray array = response.optJSONArray("infolist");
		// Returning here leaves mAdInfos as it was, so loadAD shows the earlier list, or hides the
		// banner if there was none.
		if(array==null || array.length()==0){
			LogUtil.debug("parseAD(), no infolist jsonarray");
			return;
		}
		int len = array.length();
		mAdInfos = new ArrayList<ADInfo>(len);
		JSONObject object;
		ADInfo adInfo;
		for (int i = 0; i < len; i++) {
			object = array.optJSONObject(i);
			adInfo = new ADInfo();
			adInfo.iid = object.optString("iid");
			adInfo.title = object.optString("title");
			adInfo.imageurl = object.optString("imageurl");
			adInfo.channelid = object.optString("channelid");
			mAdInfos.add(adInfo);
			// Parsing stops at AD_SIZE entries, so with ten items in infolist only the first six
			// are kept.
			if(mAdInfos.size()==AD_SIZE){
				return;
			}
		}
	}
	
	private List<ShopInfo> parse4S(JSONObject response){
		LogUtil.debug("parse4S=" + response.toString());
		JSONArray array = response.optJSONArray("shoplist");
		if(array==null || array.length()==0){
			LogUtil.debug("parse4S(), no shoplist jsonarray");
			return null;
		}
		int len = array.length();
		List<ShopInfo> shopInfos = new ArrayList<ShopInfo>(len);
		JSONObject object;
		ShopInfo shopInfo;
		for (int i = 0; i < len; i++) {
			object = array.optJSONObject(i);
			shopInfo = new ShopInfo();
			shopInfo.shopId = object.optString("shopid");
			shopInfo.shopname = object.optString("shopname");
			shopInfo.logo = object.optString("logo");
			shopInfos.add(shopInfo);
		}
		return shopInfos;
	}
	
	private void initView(){
		scroll_fl = findViewById(R.id.scroll_fl);
		// Six dots, one per possible banner page. loadAD makes visible only as many as there are
		// ads.
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));
		dots.add(findViewById(R.id.v_dot5));
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		mGridView = (GridView) findViewById(R.id.fours_gv);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Saved before any resizing, so the grid can later go back to its height from the layout.
		mGridHeight = mGridView.getLayoutParams().height;
		
		mCity = (TextView) findViewById(R.id.city);
        mCity.setText(SharedPres.getCity(this));
	}
	/**初始化List<NetworkImageView>*/
	private void loadAD(){
		// With no ads the banner area is hidden but keeps its space, and onStart then starts no
		// rotation.
		if (mAdInfos == null || mAdInfos.isEmpty()) {
			scroll_fl.setVisibility(View.INVISIBLE);
			return;
		}

		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		int ad_len = mAdInfos.size();
		titles = new String[ad_len];
		imageViews = new ArrayList<NetworkImageView>(ad_len);
		
		for (int i = 0; i < ad_len; i++) {
			ADInfo info = mAdInfos.get(i);
			titles[i] = info.title;
			
			NetworkImageView imageView = new NetworkImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageViews.add(imageView);
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onADClick(index);
				}
			});
			// NetworkImageView fetches through the ImageLoader, which checks the shared image
			// cache first.
			imageView.setImageUrl(info.imageurl, imageLoader);
			dots.get(i).setVisibility(View.VISIBLE);
		}
		// The first title is set directly, because ViewPager does not call onPageSelected for its
		// initial page.
		tv_title.setText(titles[0]);
		viewPager.setAdapter(new MyAdapter());
		
		scroll_fl.setVisibility(View.VISIBLE);
		
		// A scheduler left from an earlier ad load is shut down, so only one ScrollTask runs at a
		// time.
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first step comes after five seconds, then one every five seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
	}
	@Override
	protected String getNavTitle() {
		return getString(R.string.app_name);
	}
	private class MyAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// There is one page per ad, the same count as imageViews, so a position indexes
			// titles, imageViews and dots alike.
			return titles.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews.get(position));
			// The page key is the view itself, which isViewFromObject compares by identity.
			return imageViews.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View arg0) {}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {}
	}
	//广告位
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Tracks the last focused dot, so only that dot is reset. Going from page 2 to page 3
		 * resets dot 2 and focuses dot 3.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			// Keeps manual swipes and the timer in step, so the next ScrollTask advances from the
			// page the user chose.
			currentItem = position;
			tv_title.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
	
	private ScheduledExecutorService scheduledExecutorService;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the ViewPager may be changed. ScrollTask only posts a
			// message here.
			viewPager.setCurrentItem(currentItem);
		};
	};
	@Override
	protected void onStart() {
		// Auto-scroll restarts on return only if the banner is showing. A new executor is needed
		// because onStop shut the old one down, and it cannot be reused; one that loadAD started
		// while the page was stopped is shut down too.
		if(scroll_fl.getVisibility()==View.VISIBLE){
			if(scheduledExecutorService != null){
				scheduledExecutorService.shutdown();
			}
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
		}
		super.onStart();
	}
	@Override
	protected void onStop() {
		if(scheduledExecutorService != null){
			// Stops the rotation while the screen is not visible.
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps back to the first page; with six ads, page 5 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	/**4s列表点击事件*/
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//4s详情页
			ShopInfo info = mShopInfos.get(position);
			EntranceUtil.goFoursHome(FourSActivity.this, info);
		}
	};
	/**
	 * 根据Grid显示图片来动态设置Grid高度
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		// Only more than six shops (over two rows of three) get an explicit height. Otherwise the
		// layout height is restored.
		if (adapter == null || adapter.getCount() <= AD_SIZE) {
			gridView.getLayoutParams().height = mGridHeight;
			gridView.requestLayout();
			return;
		}
		// 计算行数
		int numLine;
		// Rows hold three shops each. Seven shops give 7/3 = 2 with a remainder, so 3 rows.
		if (adapter.getCount() % 3 == 0) {// 可被3整除
			numLine = adapter.getCount() / 3;
		} else {// 不可被3整除
			numLine = adapter.getCount() / 3 + 1;
		}
		// 计算总高度
		int totalHeight = 0;
		for (int i = 0; i < numLine; i++) {
			// Each row counts as 80 dp, converted to pixels.
			totalHeight += DensityUtil.dip2px(this, 80);// 累加高度
		}
		// Adds 10 dp between rows. For 3 rows that gives 3×80 + 2×10 = 260 dp in pixels.
		totalHeight += DensityUtil.dip2px(this, 10) * (numLine - 1);// 加垂直间隔*(行数-1)
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		// Setting the params back makes the grid lay out again with the computed height.
		gridView.setLayoutParams(params);
	}
}
