/*
 * Lets the user pick exactly two car models from the comparison cache and opens a side-by-side
 * comparison of them. initView reads the cached models, wires a tap that toggles a row's check
 * icon and its place in the selected list, wires a long press that asks to delete the row, and
 * takes the selected list from a new CompareAdapter. The compare button checks that two models are
 * selected and passes their ids and objects in the order they were selected. A confirmed delete
 * removes the entry from the cache by position and runs initView again, rebuilding the adapter and
 * the selection.
 */
package com.lannenex.dianchebao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.CompareAdapter;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.util.ComparisonCache;

import java.util.ArrayList;
import java.util.List;

public class MyCompare extends BaseActivity {

	/**
	 * Cap on selected models; the compare button also requires exactly this many.
	 */
	private static final int MAX_SELECTED = 2;
	private ListView mSpeListview;
	private ArrayList<CarModel> mCaches;
	private List<CarModel> mSelectedModels;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycompare);
		initView();
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.my_compare);
	}
	
	private void initView(){
		mCaches = ComparisonCache.getComparisons();
		mSpeListview = (ListView) findViewById(R.id.c_list);
		mSpeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的实质为选中或未选中
				CarModel info = mCaches.get(position);
				if (mSelectedModels.contains(info)) {
					setViewSelected(view, false);
					mSelectedModels.remove(info);
				} else if (mSelectedModels.size() == MAX_SELECTED) {
					showToast("最多对比二条");
					return;
				} else {
					setViewSelected(view, true);
					mSelectedModels.add(info);
				}
			}
		});
		mSpeListview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		mSpeListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDelDialog(position);
				return true;
			}
		});
		CompareAdapter adapter = new CompareAdapter(this, mCaches);
		mSpeListview.setAdapter(adapter);
		// The selection list comes from the adapter, so it can only be fetched after the adapter
		// exists and is taken again each time initView runs.
		mSelectedModels = adapter.getSelectModelS();
	}
	
	/**
	 * Changes only the row's check icon; a null view does nothing.
	 */
	private void setViewSelected(View view, boolean isSelected){
		if(view != null){
			ImageView imageView = (ImageView) view.findViewById(R.id.compare_choice);
			imageView.setImageResource(isSelected ? R.drawable.icon_selected : R.drawable.icon_unslected);
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_compare:{
			//确认对比
	        if(mSelectedModels.size() != MAX_SELECTED) {
	            showToast("请添加需要对比的车型");
	            break;
	        }
			Intent intent = new Intent(MyCompare.this,ComparisonActivity.class);
			// Order follows selection: the first model tapped becomes model1 and compare1.
			intent.putExtra("model1", mSelectedModels.get(0).modelid);
			intent.putExtra("model2", mSelectedModels.get(1).modelid);
			intent.putExtra("compare1", mSelectedModels.get(0));
			intent.putExtra("compare2", mSelectedModels.get(1));
			startActivity(intent);
		}
			break;
		}
	}
	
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
				// id is the row position, which equals the cache index because the list has no
				// header; initView then reloads the list and takes a new selection list from the
				// new adapter.
				ComparisonCache.remove(id);
				initView();
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
}
