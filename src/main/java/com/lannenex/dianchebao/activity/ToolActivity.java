/*
 * Shows the tool tab. It requests the tool list, parses each entry's logo, name and url, and fills
 * a grid whose taps open ToolSubActivity with the tool's name and url as extras. mTools is set
 * only by the response hook and is read by both the adapter and the click listener. The grid gets
 * its adapter only after mTools is assigned. Icons come from a local resource when ToolItem maps
 * the name to one, and otherwise from the logo URL through a Volley ImageLoader.
 */
package com.lannenex.dianchebao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.ToolInfo;
import com.lannenex.dianchebao.entity.ToolItem;
import com.lannenex.dianchebao.util.Constants;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具tab,显示工具网格,点击打开工具页面
 */
public class ToolActivity extends BaseActivity {

	/**
	 * Key sent with the request and handed back to both hook callbacks.
	 */
	private static final String TOOL_KEY = "tool_request";

	private GridView mGridView;
	private List<ToolInfo> mTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);

		mGridView = (GridView) findViewById(R.id.tool_list);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		JsonRequestMware.instance(this).request(Constants.ACTION_TOOL_URL, null, TOOL_KEY, mJsonHook);
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.tab_tool);
	}

	@Override
	protected boolean isNavBackVisible() {
		return false;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps can only arrive once an adapter is set, which happens after mTools is assigned.
			ToolInfo info = mTools.get(position);
			Intent intent = new Intent(ToolActivity.this, ToolSubActivity.class);
			intent.putExtra("name", info.name);
			intent.putExtra("url", info.url);
			startActivity(intent);
		}
	};

	/**
	 * 解析工具列表,没有数据返回null
	 */
	private List<ToolInfo> parseTools(JSONObject response) {
		LogUtil.debug("parseTools=" + response.toString());
		JSONArray array = response.optJSONArray("tools");
		// Returns null for a missing or empty array. The hook still installs an adapter, which
		// then reports zero items.
		if (array == null || array.length() == 0) {
			LogUtil.debug("parseTools(), no tools jsonarray");
			return null;
		}

		int len = array.length();
		List<ToolInfo> tools = new ArrayList<ToolInfo>(len);
		for (int i = 0; i < len; i++) {
			JSONObject object = array.optJSONObject(i);
			ToolInfo info = new ToolInfo();
			info.logo = object.optString("logo");
			info.name = object.optString("name");
			info.url = object.optString("url");
			tools.add(info);
		}
		return tools;
	}

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		@Override
		public void onResponse(String key, JSONObject response) {
			if (ResponseCodes.isResponseOK(response)) {
				// Each successful reply builds a new ImageLoader and adapter from the inherited
				// mRequestQueue and mImageCache.
				mTools = parseTools(response);
				ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
				mGridView.setAdapter(new ToolAdapter(ToolActivity.this, imageLoader));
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
	 * 工具网格适配器,有本地图标的用本地图标,否则加载logo
	 */
	private class ToolAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;

		ToolAdapter(Context context, ImageLoader imageLoader) {
			mInflater = LayoutInflater.from(context);
			mImageLoader = imageLoader;
		}

		@Override
		public int getCount() {
			// mTools is null before the first reply and after a reply with no tools, so the grid
			// is empty in both cases.
			return mTools == null ? 0 : mTools.size();
		}

		@Override
		public Object getItem(int position) {
			return mTools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = mInflater.inflate(R.layout.tool_item, parent, false);
			}
			NetworkImageView icon = (NetworkImageView) v.findViewById(R.id.icon);
			TextView name = (TextView) v.findViewById(R.id.name);

			ToolInfo info = mTools.get(position);
			// A resId of 0 means the tool name has no local icon.
			int resId = ToolItem.getResourceId(info.name);
			// Setting the default on every bind keeps a recycled cell from showing another tool's
			// default image.
			icon.setDefaultImageResId(resId);
			if (resId != 0) {
				// Clearing the URL drops any logo bound to this recycled cell, so a late network
				// image cannot replace the local icon.
				icon.setImageUrl(null, mImageLoader);
				icon.setImageResource(resId);
			} else {
				icon.setImageUrl(info.logo, mImageLoader);
			}
			name.setText(info.name);
			return v;
		}
	}
}
