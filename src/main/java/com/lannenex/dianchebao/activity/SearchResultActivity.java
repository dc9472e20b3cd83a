/*
 * Shows in a grid the shop list that SearchActivity passes under the "search_result" extra, and
 * opens a shop's home through EntranceUtil when its cell is tapped. The list is read once in
 * onCreate and serves both the adapter and the click handler.
 */
package com.lannenex.dianchebao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.FoursAdapter;
import com.lannenex.dianchebao.entity.ShopInfo;
import com.lannenex.dianchebao.util.EntranceUtil;

import java.util.List;

public class SearchResultActivity extends BaseActivity {
	
	private GridView mGridView;
	private List<ShopInfo> mShopInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initView();
		// SearchActivity starts this screen only with a non-empty list under this key, so the
		// adapter gets at least one shop on that path.
		mShopInfos = (List<ShopInfo>) getIntent().getSerializableExtra("search_result");
		
		// Uses BaseActivity's request queue and image cache, as SearchActivity does for its hot
		// list.
		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		FoursAdapter adapter = new FoursAdapter(SearchResultActivity.this, mShopInfos, imageLoader);
		mGridView.setAdapter(adapter);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.fours_gv);
		mGridView.setOnItemClickListener(mOnItemClickListener);
	}

	public void onClick(View v) {
		
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.search_result);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid has no header view, so the position indexes mShopInfos directly.
			EntranceUtil.goFoursHome(SearchResultActivity.this, mShopInfos.get(position));
		}
		
	};

}
