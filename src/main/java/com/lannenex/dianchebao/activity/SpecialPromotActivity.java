/*
 * Shows a paged list of promotion items in an XListView with pull-to-refresh and
 * pull-to-load-more. The page field holds the next page to request: each request post-increments
 * it, and an error, a bad status or an empty page decrements it again so the same page is asked
 * for next time. Load-more is switched on only after a page returns a full pageSize of items.
 * Every response path ends in onLoad, which stops the list's progress indicators. Tapping an item
 * opens ContentInfoActivity with the item's channel id and iid.
 */
package com.lannenex.dianchebao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.SpecialAdapter;
import com.lannenex.dianchebao.entity.TeHuiInfo;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.list.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialPromotActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Sent as the page size and compared with the returned count to decide whether another page
	 * may follow.
	 */
	private static final int pageSize = 20;
	
	/**
	 * Next page number to request. Example: onCreate asks for page 1 and leaves 2; a full page
	 * enables load-more, which asks for 2 and leaves 3; if page 2 comes back empty, page drops
	 * back to 2.
	 */
	private int page = 1;
	private XListView mSpeListview;
	private SpecialAdapter mAdapter;
	private List<TeHuiInfo> mInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		initView();
		requestTeHui(page++);
	}
	
	private void requestTeHui(int page) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", Integer.toString(page));
		param.put("pageSize", Integer.toString(pageSize));
		// The key is null; this hook never checks it because this screen sends only one kind of
		// request.
		JsonRequestMware.instance(this).request("/interfaces/info/preferentiallist.do", param, null, mJsonHook);
	}

	private void initView() {
		mSpeListview = (XListView) findViewById(R.id.spe_list);
		mSpeListview.setXListViewListener(this);
		// Stays off until a response with exactly pageSize items switches it on.
		mSpeListview.setPullLoadEnable(false);
		mSpeListview.setOnItemClickListener(mOnItemClickListener);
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

	@Override
	protected boolean isNavBackVisible() {
		return false;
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

	/**
	 * Clears the shown items before the request, so stale rows vanish at once; then page 1 is
	 * requested and page is left at 2.
	 */
	@Override public void onRefresh() {
		mInfos.clear();
		mAdapter.notifyDataSetChanged();
		page = 1;
		requestTeHui(page++);
	}
	
	@Override public void onLoadMore() {
		requestTeHui(page++);
	}
	
	/**
	 * Stops both the refresh and the load-more indicator, whichever gesture started the request.
	 */
	private void onLoad() {
		mSpeListview.stopRefresh();
		mSpeListview.stopLoadMore();
		mSpeListview.setRefreshTime("刚刚");
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			position--;// the list's header view occupies position 0
			// Guards against a tap on the header (position -1 after the shift) and on rows past
			// the data, such as the footer.
			if (position < 0 || mInfos == null || mInfos.size() <= position) {
				return;
			}
			TeHuiInfo thInfo = mInfos.get(position);
			Intent intent = new Intent(SpecialPromotActivity.this, ContentInfoActivity.class);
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
				// Undoes the increment made when the request was sent, so the next load asks for
				// the same page.
				page--;
				onLoad();
				return;
			}
			List<TeHuiInfo> tmp = parseTeHui(response);
			if (tmp != null && !tmp.isEmpty()) {
				for (TeHuiInfo th : tmp) {
					mInfos.add(th);
				}
				// A full page suggests more may follow: 20 items keeps load-more on, while 7 turns
				// it off. An empty result leaves the setting unchanged.
				mSpeListview.setPullLoadEnable(tmp.size() == pageSize);
			}
			mAdapter.notifyDataSetChanged();
			if (tmp == null || tmp.isEmpty()) {
				// A missing or empty list also rolls the page back.
				page--;
			}
			onLoad();
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			page--;
			onLoad();
		}
	};

}
