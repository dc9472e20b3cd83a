/*
 * Lists car models either from the stored collection or from the browsing history, chosen by the
 * "collection" intent extra, which defaults to true. The list is read once in onCreate from
 * CollectionManager or HistoryManager and shown through CollectionAdapter; tapping a row opens its
 * model detail, and a long press asks to delete it. A confirmed delete removes the record from the
 * chosen manager by model id and from the in-memory list, then redraws the list. Refresh and
 * load-more only close their indicators; nothing is reloaded.
 */
package com.lannenex.dianchebao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.CollectionAdapter;
import com.lannenex.dianchebao.activity.fours.CarModelDetailActivity;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.view.list.XListView;
import com.drarono.db.CollectionManager;
import com.drarono.db.HistoryManager;

import java.util.List;

public class MyCollection extends BaseActivity implements XListView.IXListViewListener{

	private boolean isCollection;
	private XListView mListview;
	private CollectionAdapter mAdapter;
	private List<CarModel> mCarInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		// History mode is entered with collection set to false, as the history entry of the more
		// page does.
		isCollection = getIntent().getBooleanExtra("collection", true);
		initView();
		// mCarInfos has to be set before the adapter is built, and both the tap and the long-press
		// handlers index into it.
		mCarInfos = isCollection ? CollectionManager.getInstance(this).getCollections() : HistoryManager.getInstance(this).getHistories();
		ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
		mAdapter = new CollectionAdapter(this, mCarInfos, imageLoader);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(mOnItemClickListener);
		mListview.setDividerHeight(20);
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳过下拉刷新头部与加载更多尾部
				int index = position-1;
				if(mCarInfos != null && index >= 0 && mCarInfos.size() > index){
					showDelDialog(index);
				}
				// Returning true consumes the long press, so it does not also count as a tap that
				// opens the detail page.
				return true;
			}
		});
		
	}

	private void initView(){
		mListview = (XListView) findViewById(R.id.collection_list);
		mListview.setPullLoadEnable(false);
		mListview.setXListViewListener(this);
		mListview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
	}
	@Override
	protected String getNavTitle() {
		return getString(isCollection ? R.string.my_collection : R.string.my_history);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position-1;
			if(mCarInfos != null && index >= 0 && mCarInfos.size()>index){
				Intent intent = new Intent(MyCollection.this,CarModelDetailActivity.class);
				intent.putExtra("car_model", mCarInfos.get(index));
				startActivity(intent);
			}
		}
	};
	
	/**
	 * id is a list index already checked by the caller, not a database id; the store entry is
	 * deleted by the model's modelid.
	 */
	private void showDelDialog(final int id){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("确认")
		.setMessage("删除此条记录?")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CarModel model = mCarInfos.get(id);
				if(isCollection){
					CollectionManager.getInstance(MyCollection.this).uncollect(model.modelid);
				}else {
					HistoryManager.getInstance(MyCollection.this).delHistoryByModelId(model.modelid);
				}
				// Removing the same object from the in-memory list keeps the rows in step with the
				// store before the adapter redraws.
				mCarInfos.remove(model);
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Nothing is fetched again: both gestures only close their indicators, and load-more is
	 * switched off in initView.
	 */
	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}
	
	private void onLoad(){
		mListview.stopRefresh();
		mListview.stopLoadMore();
		mListview.setRefreshTime("刚刚");
	}
}
