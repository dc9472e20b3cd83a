/*
 * Lists a shop's sales staff for one position in a pull-to-refresh list. The position comes from
 * the intent and defaults to the adviser position. When a position is passed, tapping a row
 * returns that SaleInfo as the result and closes the screen; otherwise the tap opens
 * SaleManDetailActivity. The list is requested on create and on every pull refresh. The hook
 * parses salerlist into mInfos, puts a new adapter on the list and stops the refresh indicators.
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
import com.lannenex.dianchebao.activity.adapter.SaleAdapter;
import com.lannenex.dianchebao.entity.SaleInfo;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.list.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售顾问列表，传入position时点击条目返回所选的销售顾问
 */
public class FoursSaleActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mSpeListview;

	private List<SaleInfo> mInfos;

	/**
	 * The title is shown only in picker mode, where it is replaced by the passed position.
	 */
	private String mTitle = "销售";

	/**
	 * True when the intent carries a position; a row tap then returns a result instead of opening
	 * details.
	 */
	private boolean isClickBack;

	/**
	 * The initial value is overwritten in initView by the intent extra, then restored to the same
	 * default when the extra is absent.
	 */
	private String mPosition = "销售顾问";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);

		initView();
		requestSale();
	}

	private void requestSale() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("shopId", FoursMemory.sShopid);
		// URLEncoder.encode without a charset uses the platform default encoding to escape the
		// position text.
		param.put("position", URLEncoder.encode(mPosition));

		// A null key is used because this hook handles every reply the same way.
		JsonRequestMware.instance(this).request("/interfaces/saler/list.do", param, null, mJsonHook);
	}

	private void initView() {
		mSpeListview = (XListView) findViewById(R.id.spe_list);
		// Load-more is turned off, so only pull-to-refresh triggers requests.
		mSpeListview.setPullLoadEnable(false);
		mSpeListview.setXListViewListener(this);

		mSpeListview.setOnItemClickListener(mOnItemClickListener);
		mSpeListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mSpeListview.setDividerHeight(20);

		mPosition = getIntent().getStringExtra("position");
		if (mPosition != null) {
			mTitle = mPosition;
			isClickBack = true;
		} else {
			mPosition = "销售顾问";
		}
	}

	@Override
	protected String getNavTitle() {
		// Picker mode shows the position; otherwise it shows the shop name from FoursMemory.
		return isClickBack ? mTitle : FoursMemory.shopInfo.shopname;
	}

	private void parseSale(JSONObject response) {
		LogUtil.debug("parseSale=" + response.toString());
		JSONArray array = response.optJSONArray("salerlist");

		// A missing or empty list keeps the old mInfos, so the new adapter shows the previous rows
		// again, or none on the first load.
		if (array == null || array.length() == 0) {
			LogUtil.debug("parseSale(), no salerlist jsonarray");
			return;
		}

		int len = array.length();
		// A new list replaces the old one on each refresh, so entries are not duplicated.
		mInfos = new ArrayList<SaleInfo>(len);

		JSONObject object;
		SaleInfo info;
		for (int i = 0; i < len; i++) {
			object = array.optJSONObject(i);
			info = new SaleInfo();
			info.iid = object.optString("iid");
			info.salername = object.optString("salername");
			info.desc = object.optString("desc");
			info.logo = object.optString("logo");
			info.position = object.optString("position");

			mInfos.add(info);
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// 列表头部占用第一个位置
			position -= 1;
			// Skips taps on the header (position -1), on rows past the data such as a footer, and
			// taps before any data has loaded.
			if (position < 0 || mInfos == null || mInfos.size() <= position) {
				return;
			}

			if (isClickBack) {
				Intent intent = new Intent();
				intent.putExtra("result", mInfos.get(position));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(FoursSaleActivity.this, SaleManDetailActivity.class);
				intent.putExtra("sale_info", mInfos.get(position));

				startActivity(intent);
			}
		}
	};

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String key, JSONObject response) {
			// Any reply stops the refresh indicator; an OK one brings a new adapter that replaces the
			// old one.
			if (ResponseCodes.isResponseOK(response)) {
				parseSale(response);

				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
				SaleAdapter adapter = new SaleAdapter(FoursSaleActivity.this, mInfos, imageLoader);
				mSpeListview.setAdapter(adapter);
			}
			onLoad();
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			onLoad();
			// Any error shows the no-connection toast, whatever its cause.
			showToast("无网络连接");
		}
	};

	@Override
	public void onRefresh() {
		// Sends the same request as onCreate; its reply replaces the adapter and ends the refresh.
		requestSale();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Stops both indicators and sets the refresh-time label text.
	 */
	private void onLoad() {
		mSpeListview.stopRefresh();
		mSpeListview.stopLoadMore();
		mSpeListview.setRefreshTime("刚刚");
	}
}
