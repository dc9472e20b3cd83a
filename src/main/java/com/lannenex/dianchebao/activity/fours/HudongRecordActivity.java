/*
 * Shows a paged list of interaction records for the current shop and this device's login id,
 * loaded from a JSON endpoint into an XListView. The page field holds the next page number to ask
 * for: each request posts page++ so the field runs one ahead, and the response hook appends the
 * parsed rows, then steps page back when the server fails, errors or returns no rows, so the same
 * page is asked for again next time. Pull-to-refresh clears the list and restarts at page 1.
 * Load-more stays on only while a full page of 20 comes back, and tapping a row opens a detail
 * screen carrying that record.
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
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.adapter.HudongRecordAdapter;
import com.lannenex.dianchebao.entity.HudongRecordInfo;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.list.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 互动记录
 */
public class HudongRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private XListView mSpeListview;
	private HudongRecordAdapter mAdapter;
	
	/**
	 * Always one past the page of the most recent request. It starts at 1 so the first request
	 * asks for page 1.
	 */
	private int page = 1;//分页主要参数
	/**
	 * The same list instance is handed to the adapter in initView, so rows are appended and
	 * cleared in place and the list is never replaced.
	 */
	private List<HudongRecordInfo> mInfos; //数据源
	/**
	 * A response of exactly this many rows is taken as a sign that more pages may follow.
	 */
	private static final int pageSize = 20;//每页显示数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		// Must run before the first request, because the hook writes into mInfos and mSpeListview,
		// which are created here.
		initView();
		// Post-increment sends page 1 and leaves page at 2.
		requestRecord(page ++);
	}
	
	/**
	 * 	请求互动记录数据
	 */
	private void requestRecord(int page) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", Integer.toString(page));
		param.put("pageSize", Integer.toString(pageSize));
		param.put("shopId", FoursMemory.sShopid);
		param.put("loginId", DeviceUtil.getUUID(this));
		// No request key is given, because this hook handles only one kind of request.
		JsonRequestMware.instance(this).request("/interfaces/interaction/list.do", param, null, mJsonHook);
	}
	
	private void initView() {
		mSpeListview = (XListView) findViewById(R.id.spe_list);
		mSpeListview.setXListViewListener(this);
		// Kept off until the first full page arrives.
		mSpeListview.setPullLoadEnable(false);
		mSpeListview.setOnItemClickListener(mOnItemClickListener);
		mSpeListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mInfos = new ArrayList<HudongRecordInfo>();
		mAdapter = new HudongRecordAdapter(this, mInfos);
		mSpeListview.setAdapter(mAdapter);
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.fours_weibo_hudongrecord);
	}
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		
		@Override
		public void onResponse(String requestKey, JSONObject response) {
			if (ResponseCodes.isResponseOK(response)) {
				List<HudongRecordInfo> tmp = parseRecord(response);
				if (tmp != null && ! tmp.isEmpty()) {
					for (HudongRecordInfo th : tmp) {
						mInfos.add(th);
					}
					// For example, 20 rows keep load-more on and 7 rows turn it off. An empty
					// result leaves the setting as it was.
					mSpeListview.setPullLoadEnable(tmp.size() == pageSize);
				}
				mAdapter.notifyDataSetChanged();
				// Undoes the increment from the request. A request for page 3 left page at 4, and
				// an empty result puts it back to 3 so the next load-more retries page 3.
				if (tmp == null || tmp.isEmpty()) {
					--page;
				}
				// Both branches stop the header and footer spinners, whatever the outcome.
				onLoad();
			} else {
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
	 * 	解析互动记录
	 */
	private List<HudongRecordInfo> parseRecord(JSONObject response) {
		LogUtil.debug("parseRecord=" + response.toString());
		List<HudongRecordInfo> records = null;
		// Rows are read from "list". A missing or empty array yields null rather than an empty
		// list, and the hook treats both the same.
		JSONArray array = response.optJSONArray("list");
		if (array == null || array.length() == 0) {
			LogUtil.debug("parseRecord(), no list jsonarray");
			return null;
		} else {
			final int size = array.length();
			records = new ArrayList<HudongRecordInfo>(size);
			JSONObject object;
			HudongRecordInfo record;
			for (int i = 0; i < size; ++i) {
				object = array.optJSONObject(i);
				record = new HudongRecordInfo();
				// optString gives an empty string for any missing field.
				record.iid = object.optString("iid");
				record.serialno = object.optString("serialno");
				record.hdname = object.optString("hdname");
				record.createtime = object.optString("createtime");
				record.hdtype = object.optString("hdtype");
				records.add(record);
			}
		}
		return records;
	}

	@Override
	public void onRefresh() {
		// Clears and notifies before the new request so stale rows are not shown while it is in
		// flight.
		mInfos.clear();
		mAdapter.notifyDataSetChanged();
		page = 1;
		// Sends page 1 and leaves page at 2, as in onCreate.
		requestRecord(page ++);
	}
	
	private void onLoad() {
		mSpeListview.stopRefresh();
		mSpeListview.stopLoadMore();
		// A fixed label, not a formatted time.
		mSpeListview.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// Continues from whatever page value the last response left.
		requestRecord(page ++);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (mInfos == null || mInfos.isEmpty()) {
				return;
			}
			Intent i = new Intent(HudongRecordActivity.this, HudongDetailActivity.class);
			// List positions run one ahead of mInfos indices: position 1 is mInfos.get(0).
			i.putExtra("hudong_record", mInfos.get(position - 1));
			startActivity(i);
		}
	};
}
