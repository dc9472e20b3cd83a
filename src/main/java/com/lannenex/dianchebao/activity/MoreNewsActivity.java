/*
 * Shows a paged news list in an XListView, fetching pages of 20 from the info list endpoint and
 * appending them to a single list that backs the adapter. The page field holds the next page to
 * request: each request uses page++, and each failed, rejected or empty reply steps it back by one
 * so the same page is asked for again. Pull-to-refresh clears the list and restarts at page 1,
 * load-more asks for the next page, and the load-more footer is switched on only after a full page
 * arrives. Tapping a row opens its detail screen with the row's channel id and iid.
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

public class MoreNewsActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView mSpeListview;
	private SpecialAdapter mAdapter;
	/**
	 * Next page number to request; starts at 1 and moves up by one with every requestTeHui(page++)
	 * call.
	 */
	private int page = 1;
	private static final int pageSize = 20;
	private List<TeHuiInfo> mInfos;
	/**
	 * Appends each loaded page into mInfos, the list given to the adapter; every reply and error stops
	 * the refresh and load-more indicators.
	 */
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String tag, JSONObject response) {
			/*
			 * {errno: 000, msg: "ok", infolist: Array[1], total: 1}
			 */
			if(ResponseCodes.isResponseOK(response)){
				List<TeHuiInfo> tmp = parseTeHui(response);
				if(tmp != null && !tmp.isEmpty()){
					for(TeHuiInfo th : tmp){
						mInfos.add(th);
					}
					// A full page suggests more rows exist: 20 items keep load-more on, while 7
					// items turn it off.
					mSpeListview.setPullLoadEnable(tmp.size() == pageSize);
				}
				mAdapter.notifyDataSetChanged();
				// Nothing was appended, so undo this request's page++; e.g. if page 2 comes back
				// empty, page drops from 3 to 2 and the next load-more asks for page 2 again.
				if(tmp == null || tmp.isEmpty()){
					//load 了空数据, 降低page值
					page -= 1;
				}
				onLoad();
			} else {
				// A rejected reply is handled like an empty page: the counter steps back and the
				// indicators close.
				page -= 1;
				onLoad();
			}
		}

		@Override
		public void onErrorResponse(String tag, VolleyError error) {
			page -= 1;
			onLoad();
		}
		
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表首项为下拉刷新的头部
			int index = position-1;
			if(mInfos != null && index >= 0 && mInfos.size() > index){
				TeHuiInfo info = mInfos.get(index);
				Intent intent = new Intent(MoreNewsActivity.this, ContentInfoActivity.class);
				intent.putExtra("info_channelId", info.channelid);
				intent.putExtra("info_iid", info.iid);
				intent.putExtra("info_title", "新闻详情");
				startActivity(intent);
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		
		initView();
		requestTeHui(page++);
	}

	/**
	 * The parameter hides the field; callers pass the value from before the increment, so the
	 * field already points at the page after this one.
	 */
	private void requestTeHui(int page){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", Integer.toString(page));
		param.put("pageSize", Integer.toString(pageSize));
		JsonRequestMware.instance(this).request("/interfaces/info/piclistall.do", param, null, mJsonHook);
	}
	
	private void initView(){
		mSpeListview = (XListView) findViewById(R.id.spe_list);
		mSpeListview.setXListViewListener(this);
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
		return "新闻资讯";
	}

	/**
	 * Returns null when infolist is missing or empty, otherwise one TeHuiInfo per array entry;
	 * absent string fields come back from optString as empty strings.
	 */
	private List<TeHuiInfo> parseTeHui(JSONObject response){
		LogUtil.debug("parseTeHui="+response.toString());
		List<TeHuiInfo> teHuiInfos = null;
		JSONArray array = response.optJSONArray("infolist");
		if(array == null || array.length() == 0){
			//error, no infolist jsonarray
			LogUtil.debug("parseTeHui(), no infolist jsonarray");
			return teHuiInfos;
		}
		int len = array.length();
		teHuiInfos = new ArrayList<TeHuiInfo>(len);
		for(int i=0;i<len;i++){
			JSONObject object = array.optJSONObject(i);
			TeHuiInfo info = new TeHuiInfo();
			info.iid = object.optString("iid");
			info.title = object.optString("title");
			info.imageurl = object.optString("imageurl");
			info.createtime = object.optString("createtime");
			info.channelid = object.optString("channelid");
			teHuiInfos.add(info);
		}
		
		return teHuiInfos;
	}

	@Override
	public void onRefresh() {
		// Clearing first keeps the new page 1 from being appended behind the old rows.
		mInfos.clear();
		mAdapter.notifyDataSetChanged();
		page = 1;
		requestTeHui(page++);
	}

	@Override
	public void onLoadMore() {
		requestTeHui(page++);
	}
	
	/**
	 * Called after every reply, success or not, to close both the refresh header and the load-more
	 * footer.
	 */
	private void onLoad(){
		mSpeListview.stopRefresh();
		mSpeListview.stopLoadMore();
		mSpeListview.setRefreshTime("刚刚");
	}
}
