/*
 * Shows a city picker. On creation it requests the city list, flattens the reply's letter groups
 * into one list, and marks each letter's first row with a heading. A side bar of letters jumps the
 * list to that letter's first city. Tapping a row stores the city's id and name in shared
 * preferences and finishes with RESULT_OK. mCities is the single list that the adapter, the letter
 * lookup and the click handler all index, so its positions must match the rows shown.
 */
package com.lannenex.dianchebao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CityInfo;
import com.lannenex.dianchebao.entity.LetterCity;
import com.lannenex.dianchebao.util.Constants;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.util.SharedPres;
import com.lannenex.dianchebao.view.SideBar;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市选择,按首字母分组显示城市,选中后保存城市并返回
 */
public class CityActivity extends BaseActivity {

	/**
	 * Key sent with the request and handed back to both hook callbacks.
	 */
	private static final String CITY_KEY = "city_request";

	private SideBar mSideBar;
	private TextView mDialog;
	private ListView mListView;
	private CityAdapter mAdapter;
	/**
	 * 按字母顺序排列的城市
	 */
	private List<CityInfo> mCities = new ArrayList<CityInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		initView();
		// The request is sent after initView, so mSideBar and mAdapter already exist when the hook
		// runs and parseCity adds letters to the side bar.
		JsonRequestMware.instance(this).request(Constants.ACTION_CITY_URL, null, CITY_KEY, mJsonHook);
	}

	private void initView() {
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		mDialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(mDialog);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//跳到该字母的第一个城市
				int position = getPositionForLetter(s);
				// -1 means no city starts with the touched letter, so the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mListView = (ListView) findViewById(R.id.country_lvcountry);
		mAdapter = new CityAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.city_choose);
	}

	/**
	 * 首字母为letter的第一个城市的位置,没有则返回-1
	 */
	private int getPositionForLetter(String letter) {
		// Scans from the top, so the first match is the letter's heading row. With Anqing, Anshan,
		// Beijing, letter "B" returns 2 and "C" returns -1.
		for (int i = 0; i < mCities.size(); i++) {
			if (letter.equals(mCities.get(i).firstletter)) {
				return i;
			}
		}
		return -1;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//保存选中的城市并返回
			CityInfo info = mCities.get(position);
			// position indexes mCities directly, which holds because the adapter's rows are
			// exactly mCities in order.
			SharedPres.setCityId(CityActivity.this, info.iid);
			SharedPres.setCity(CityActivity.this, info.cityname);
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * 解析城市列表,没有数据返回null
	 */
	private List<LetterCity> parseCity(JSONObject response) {
		LogUtil.debug("parseCity=" + response.toString());
		JSONArray array = response.optJSONArray("citylist");
		// A missing or empty citylist returns null, and the hook then leaves the current list
		// untouched.
		if (array == null || array.length() == 0) {
			LogUtil.debug("parseCity(), no citylist jsonarray");
			return null;
		}

		int len = array.length();
		List<LetterCity> letterCities = new ArrayList<LetterCity>(len);
		for (int i = 0; i < len; i++) {
			JSONObject object = array.optJSONObject(i);
			LetterCity letterCity = new LetterCity();
			letterCity.firstletter = object.optString("firstletter");
			JSONArray cities = object.optJSONArray("lettercity");
			// Letters with no cities are skipped entirely, so they never reach the side bar or the
			// result.
			if (cities == null || cities.length() == 0) {
				continue;
			}
			//只有有城市的字母才加到侧边栏
			mSideBar.addLetter(letterCity.firstletter);
			for (int j = 0; j < cities.length(); j++) {
				JSONObject o = cities.optJSONObject(j);
				CityInfo info = new CityInfo();
				info.iid = o.optString("iid");
				info.cityname = o.optString("cityname");
				// Each city carries its group's letter, so the adapter and getPositionForLetter
				// can find headings without the group objects.
				info.firstletter = letterCity.firstletter;
				letterCity.cities.add(info);
			}
			letterCities.add(letterCity);
		}
		return letterCities;
	}

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		@Override
		public void onResponse(String key, JSONObject response) {
			// Replies that fail the response check are dropped with no message.
			if (ResponseCodes.isResponseOK(response)) {
				List<LetterCity> letterCities = parseCity(response);
				if (letterCities != null) {
					// mCities is cleared only after a non-null parse, then refilled group by group
					// in reply order. The list is therefore alphabetical only if the groups arrive
					// sorted.
					mCities.clear();
					for (LetterCity letterCity : letterCities) {
						mCities.addAll(letterCity.cities);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
			// Only connection failures show a message; other errors are ignored.
			if (error.getCause() != null && error.getCause() instanceof ConnectException) {
				showToast("无网络连接");
			}
		}
	};

	/**
	 * 城市列表适配器,每个字母的第一个城市上显示字母
	 */
	private class CityAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		CityAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCities.size();
		}

		@Override
		public Object getItem(int position) {
			return mCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = mInflater.inflate(R.layout.item, parent, false);
			}
			TextView catalog = (TextView) v.findViewById(R.id.catalog);
			TextView title = (TextView) v.findViewById(R.id.title);

			CityInfo info = mCities.get(position);
			// A row shows the letter heading only when it is the first city with that letter. With
			// Anqing, Anshan, Beijing, headings appear at rows 0 and 2. This check rescans mCities
			// for every row drawn.
			if (position == getPositionForLetter(info.firstletter)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(info.firstletter);
			} else {
				catalog.setVisibility(View.GONE);
			}
			title.setText(info.cityname);
			return v;
		}
	}
}
