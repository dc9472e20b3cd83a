/*
 * Shows the same paged promotion list in a plain ListView and loads further pages on scroll
 * instead of pull gestures. onScroll marks the list refreshable when its last row is visible; when
 * scrolling goes idle, a refreshable list that is not already loading requests the next page.
 * requestTeHui post-increments page itself, and failures decrement it back. isRefreshing stops a
 * second request from starting while one is pending, and it stays set after an empty page, which
 * ends further scroll loading.
 */
package com.lannenex.dianchebao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.SpecialAdapter;
import com.lannenex.dianchebao.entity.TeHuiInfo;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialPromotActivity1 extends BaseActivity {
	
	/**
	 * Kept as a string because it is put straight into the request parameters.
	 */
	private static final String pageSize = "20";
	
	private int page = 1;
	/**
	 * Set by onScroll once the last row is visible. Scrolling back up does not clear it; it is
	 * cleared only when a load starts.
	 */
	private boolean refreshable;
	/**
	 * True while a scroll-started request is pending. An empty result leaves it true, so no later
	 * scroll starts another load.
	 */
	private boolean isRefreshing;
	private ListView mSpeListview;
	private SpecialAdapter mAdapter;
	private List<TeHuiInfo> mInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		initView();
		// The first request does not set isRefreshing, so a scroll-idle at the bottom could start
		// a second request before this one answers.
		requestTeHui();
	}
	
	private void requestTeHui() {
		HashMap<String, String> param = new HashMap<String, String>();
		// Sends the current page, then advances. Example: page 1 is sent and page becomes 2.
		param.put("page", "" + page++);
		param.put("pageSize", pageSize);
		JsonRequestMware.instance(this).request("/interfaces/info/preferentiallist.do", param, null, mJsonHook);
	}

	private void initView() {
		mSpeListview = (ListView) findViewById(R.id.spe_list);
		mSpeListview.setOnItemClickListener(mOnItemClickListener);
		mSpeListview.setOnScrollListener(mOnScrollListener);
		mSpeListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mInfos = new ArrayList<TeHuiInfo>();
		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		mAdapter = new SpecialAdapter(this, mInfos, imageLoader);
		mSpeListview.setAdapter(mAdapter);
		mSpeListview.setDividerHeight(20);
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.tab_special);
	}
	
	private List<TeHuiInfo> parseTeHui(JSONObject response) {
		LogUtil.debug("parseTeHui=" + response.toString());
		
		List<TeHuiInfo> infos = null;
		JSONArray array = response.optJSONArray("infolist");
		if (array == null || array.length() == 0) {
			LogUtil.debug("parseTeHui(), no infolist jsonarray");
			return null;
		}
		int len = array.length();
		infos = new ArrayList<TeHuiInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject object = array.optJSONObject(i);
			TeHuiInfo info = new TeHuiInfo();
			info.iid = object.optString("iid");
			info.title = object.optString("title");
			info.imageurl = object.optString("imageurl");
			info.createtime = object.optString("createtime");
			info.channelid = object.optString("channelid");
			infos.add(info);
		}
		return infos;
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A plain ListView with no header, so the position maps directly onto mInfos.
			TeHuiInfo thInfo = mInfos.get(position);
			Intent intent = new Intent(SpecialPromotActivity1.this, ContentInfoActivity.class);
			intent.putExtra("info_channelId", thInfo.channelid);
			intent.putExtra("info_iid", thInfo.iid);
			intent.putExtra("info_title", "特惠详情");
			startActivity(intent);
		}
		
	};
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String key, JSONObject response) {
			if (!ResponseCodes.isResponseOK(response)) {
				// Clears the flag so a later scroll can retry, and rolls page back to the page
				// that failed.
				isRefreshing = false;
				page--;
				return;
			}
			List<TeHuiInfo> tmp = parseTeHui(response);
			if (tmp != null && !tmp.isEmpty()) {
				for (TeHuiInfo th : tmp) {
					mInfos.add(th);
				}
			}
			mAdapter.notifyDataSetChanged();
			// Items received clears the flag so the next page may load. An empty result keeps it
			// true and rolls page back. Example: after asking for page 3, page is 4; an empty
			// answer sets it to 3 and blocks further scroll loads.
			isRefreshing = ((tmp == null || tmp.isEmpty()));
			page = isRefreshing ? page - 1 : page; 
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			isRefreshing = false;
			page--;
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading starts only when scrolling stops, not on every onScroll callback.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (refreshable && !isRefreshing) {
					refreshable = false;
					isRefreshing = true;
					requestTeHui();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last row is on screen: first 15 plus 5 visible equals 20 total. The
			// non-zero check keeps an empty list, before the first response, from being marked
			// refreshable.
			if (visibleItemCount + firstVisibleItem == totalItemCount 
					&& totalItemCount != 0) {
				refreshable = true;
			}
		}
	};
}
