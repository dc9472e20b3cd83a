/*
 * Shows a grid of hot shops and lets the user search for shops by car model name or by shop name.
 * At creation it requests the hot list (searchType 2), and tapping a grid cell opens that shop's
 * home through EntranceUtil. The two tabs set isByCar, which picks the search endpoint and
 * parameter name. A non-empty search result goes to SearchResultActivity as a Serializable extra.
 * Both requests share mJsonHook and are told apart by the key passed with each request; mShopInfos
 * holds only the hot list, never search results.
 */
package com.lannenex.dianchebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.FoursAdapter;
import com.lannenex.dianchebao.entity.ShopInfo;
import com.lannenex.dianchebao.util.EntranceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity{
	
	/**
	 * Keys passed with each request and handed back to mJsonHook.onResponse, which uses them to
	 * route the hot-list response and the search response to different handling.
	 */
	private static final String HOT_FOURS_KEY = "hot_4s_request";
	private static final String SEARCH_FOURS_KEY = "search_4s_request";
	
	private GridView mGridView;
	private EditText mKeyword;
	/**
	 * Set only from the hot-list response and shared with the grid's adapter; the item-click
	 * listener indexes into it by grid position.
	 */
	private List<ShopInfo> mShopInfos;
	private TextView tv_car;
	private TextView tv_shop;
	/**
	 * Search mode set by the tabs; true by default, so the first search goes by model name until
	 * the shop tab is tapped.
	 */
	private boolean isByCar = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("searchType", "2");
		JsonRequestMware.instance(this).request("/interfaces/shop/findshops.do", param, HOT_FOURS_KEY, mJsonHook);
	}
	
	private void initView() {
		tv_car = (TextView) findViewById(R.id.by_car);
		tv_shop = (TextView) findViewById(R.id.by_shop);
		mGridView = (GridView) findViewById(R.id.fours_gv);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mKeyword = (EditText) findViewById(R.id.keyword);
	}
	
	/**
	 * Tab clicks set the mode and hint, then fall through to the colour update below the switch;
	 * the search click returns early and never touches tab colours.
	 */
	public void onClick(View v) {
		TextView normalTab = null, selectedTab = null;
		switch (v.getId()) {
		case R.id.by_car:
			isByCar = true;
			selectedTab = tv_car;
			normalTab = tv_shop;
			mKeyword.setHint(R.string.search_car_hint);
			break;
		case R.id.by_shop:
			isByCar = false;
			selectedTab = tv_shop;
			normalTab = tv_car;
			mKeyword.setHint(R.string.search_shop_hint);
			break;
		case R.id.btn_search:
			String key = mKeyword.getText().toString();
			// Only a zero-length keyword is rejected; a keyword made of spaces is still sent.
			if (key.isEmpty()) {
				showToast("请先输入关键字");
				return;
			}
			String url;
			if (isByCar) {
				url = "/interfaces/shop/findshopsbymodelname.do";
			} else {
				url = "/interfaces/shop/findshops.do";
			}
			HashMap<String, String> param = new HashMap<String, String>();
			// The single-argument URLEncoder.encode uses the platform default charset. Example:
			// car mode with "abc" sends modelName=abc to findshopsbymodelname.do, while shop mode
			// sends shopName=abc plus searchType=3 to findshops.do.
			param.put(isByCar ? "modelName" : "shopName", URLEncoder.encode(key));
			if (!isByCar) {
				param.put("searchType", "3");
			}
			JsonRequestMware.instance(this).request(url, param, SEARCH_FOURS_KEY, mJsonHook);
			return;
		}
		// selectedTab is set only by the two tab cases. The chosen tab gets the selected colour and
		// the other tab the normal one.
		if (selectedTab != null) {
			selectedTab.setTextColor(getResources().getColorStateList(R.color.search_selected_txcolor));
			normalTab.setTextColor(getResources().getColorStateList(R.color.search_normal_txcolor));
		}
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.search);
	}
	
	/**
	 * Copies shopid, shopname and logo from each "shoplist" element into a ShopInfo. It returns
	 * null, not an empty list, when the array is missing or empty, so callers must check for null.
	 */
	private List<ShopInfo> parse4S(JSONObject response) {
		LogUtil.debug("parse4S=" + response.toString());
		
		List<ShopInfo> shopInfos = null;
		JSONArray array = response.optJSONArray("shoplist");
		if (array == null || array.length() == 0) {
			LogUtil.debug("parse4S(), no shoplist jsonarray");
			return null;
		}
		int len = array.length();
		shopInfos = new ArrayList<ShopInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject object = array.optJSONObject(i);
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.shopId = object.optString("shopid");
			shopInfo.shopname = object.optString("shopname");
			shopInfo.logo = object.optString("logo");
			shopInfos.add(shopInfo);
		}
		return shopInfos;
	}
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String key, JSONObject response) {
			
			// A response that fails the status check is dropped for both keys, with no message to
			// the user.
			if (!ResponseCodes.isResponseOK(response)) {
				return;
			}
			if (HOT_FOURS_KEY.equals(key)) {
				mShopInfos = parse4S(response);
				
				// Built on the request queue and image cache that BaseActivity supplies; the
				// adapter uses it to load shop logos.
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
				FoursAdapter adapter = new FoursAdapter(SearchActivity.this, mShopInfos, imageLoader);
				mGridView.setAdapter(adapter);
			} else if (SEARCH_FOURS_KEY.equals(key)) {
				List<ShopInfo> tmp = parse4S(response);
				if (tmp == null || tmp.isEmpty()) {
					showToast("没搜索到");
					return;
				}
				
				Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
				// parse4S builds an ArrayList, so the cast to Serializable holds.
				// SearchResultActivity reads the list back under the same "search_result" key.
				intent.putExtra("search_result", (Serializable)tmp);
				startActivity(intent);
			}
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid has no header, so the position maps directly onto mShopInfos.
			EntranceUtil.goFoursHome(SearchActivity.this, mShopInfos.get(position));
		}
		
	};
}
