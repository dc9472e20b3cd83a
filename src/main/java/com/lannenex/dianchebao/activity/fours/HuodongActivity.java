/*
 * Shows a paged list of activities for the current shop, 20 per request, with thumbnail images
 * loaded through Volley's ImageLoader. It pages the same way as the interaction-record list: page
 * is post-incremented on each request and stepped back when the response fails, errors or is
 * empty, so a failed page is retried. Refresh empties the list and restarts at page 1, and
 * load-more is enabled only after a full page. A tap opens the shared content screen with the
 * item's channel id and iid and a fixed title.
 */
package com.lannenex.dianchebao.activity.fours;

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
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.ContentInfoActivity;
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

/**
 * 活动列表
 */
public class HuodongActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mSpeListview;
	private SpecialAdapter mAdapter;
	/**
	 * Next page to request, kept one ahead of the page last sent.
	 */
	private int page = 1;//分页主要参数
	/**
	 * Shared with the adapter and mutated in place by the hook and by onRefresh.
	 */
	private List<TeHuiInfo> mInfos; //数据源
	private static final int pageSize = 20; //每页显示数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		initView();
		// Requests page 1 and leaves page at 2. It runs after initView because the hook fills the
		// list and adapter built there.
		requestTeHui(page++);
	}

	/**
	 * 	请求活动数据
	 */
	private void requestTeHui(int page) {
		final HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", Integer.toString(page));
		param.put("pageSize", Integer.toString(pageSize));
		param.put("shopId", FoursMemory.sShopid);
		// Unlike the record list, no login id is sent; the query is by shop only.
		JsonRequestMware.instance(this).request("/interfaces/info/activitylistsub.do", param, null, mJsonHook);
	}
	
	private void initView() {
		mSpeListview = (XListView) findViewById(R.id.spe_list);
		mSpeListview.setPullLoadEnable(false);
		mSpeListview.setXListViewListener(this);
		mSpeListview.setOnItemClickListener(mOnItemClickListener);
		mSpeListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mInfos = new ArrayList<TeHuiInfo>();
		// Uses the request queue and image cache inherited from the base activity, so list
		// thumbnails share them.
		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		mAdapter = new SpecialAdapter(this, mInfos, imageLoader);
		mSpeListview.setAdapter(mAdapter);
		// Gap between rows, in pixels.
		mSpeListview.setDividerHeight(20);
	}

	@Override
	protected String getNavTitle() {
		return "活动";
	}
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		
		@Override
		public void onResponse(String requestKey, JSONObject response) {
			if (ResponseCodes.isResponseOK(response)) {
				List<TeHuiInfo> tmp = parseTeHui(response);
				if (tmp != null && ! tmp.isEmpty()) {
					for (TeHuiInfo th : tmp) {
						mInfos.add(th);
					}
					// Exactly 20 rows keep load-more available, and fewer rows mean the last page
					// was reached.
					mSpeListview.setPullLoadEnable(tmp.size() == pageSize);
				}
				mAdapter.notifyDataSetChanged();
				if (tmp == null || tmp.isEmpty()) {
					// Returns page to the number just requested so the next load-more asks for it
					// again.
					--page;
				}
				onLoad();
			} else {
				// A server-side failure code also steps page back.
				--page;
				onLoad();
			}
		}
		
		@Override
		public void onErrorResponse(String requestKey, VolleyError error) {
			--page;
			onLoad();
		}
	};
	
	/**
	 * 	解析活动数据
	 */
	private List<TeHuiInfo> parseTeHui(JSONObject response) {
		LogUtil.debug("parseTeHui=" + response.toString());
		List<TeHuiInfo> teHuiInfos = null;
		// Items come from "infolist". A missing or empty array returns null, which the hook
		// handles like an empty page.
		JSONArray teHuiArr = response.optJSONArray("infolist");
		if (teHuiArr == null || teHuiArr.length() == 0) {
			LogUtil.debug("parseTeHui(), no infolist jsonarray");
			return null;
		} else {
			final int size = teHuiArr.length();
			teHuiInfos = new ArrayList<TeHuiInfo>(size);
			JSONObject teHuiJobj;
			TeHuiInfo teHuiInfo;
			for (int i = 0; i < size; ++i) {
				teHuiJobj = teHuiArr.optJSONObject(i);
				teHuiInfo = new TeHuiInfo();
				teHuiInfo.iid = teHuiJobj.optString("iid");
				teHuiInfo.title = teHuiJobj.optString("title");
				// Image URL for the adapter's thumbnail.
				teHuiInfo.imageurl = teHuiJobj.optString("imageurl");
				teHuiInfo.createtime = teHuiJobj.optString("createtime");
				// The channel id is needed later to open the item's detail content.
				teHuiInfo.channelid = teHuiJobj.optString("channelid");
				teHuiInfos.add(teHuiInfo);
			}
		}
		return teHuiInfos;
	}

	@Override
	public void onRefresh() {
		mInfos.clear();
		mAdapter.notifyDataSetChanged();
		// Resetting to 1 after clearing makes the refresh fetch page 1 and leave page at 2.
		page = 1;
		requestTeHui(page ++);
	}
	
	private void onLoad() {
		mSpeListview.stopRefresh();
		mSpeListview.stopLoadMore();
		// Sets a fixed label as the refresh time.
		mSpeListview.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		requestTeHui(page ++);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Shifts the list position down by one so that position 1 maps to mInfos index 0.
			--position;
			// Positions past the end of mInfos return without opening anything.
			if (mInfos == null || mInfos.size() <= position) {
				return;
			}
			TeHuiInfo teHui = mInfos.get(position);
			Intent i = new Intent(HuodongActivity.this, ContentInfoActivity.class);
			i.putExtra("info_channelId", teHui.channelid);
			i.putExtra("info_iid", teHui.iid);
			i.putExtra("info_title", "活动详情");
			startActivity(i);
		}
	};
}
