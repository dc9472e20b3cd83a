/*
 * Shows the "more" tab page with no back button and opens a screen for each entry clicked: the
 * compare list, the collection list, the same list in history mode, or a web page for the about
 * entry.
 */
package com.lannenex.dianchebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.util.Constants;

public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.tab_more);
	}
	
	@Override
	protected boolean isNavBackVisible() {
		return false;
	}

	/**
	 * Picks the target by the clicked view's id; history reuses MyCollection with the "collection"
	 * extra set to false, and about passes a title plus a URL made by appending a fixed page path
	 * to Constants.SERVER_URL. Any other id does nothing.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.more_compare:{
			Intent intent = new Intent(this,MyCompare.class);
			startActivity(intent);
		}
			break;
		case R.id.more_collect:{
			Intent intent = new Intent(this,MyCollection.class);
			startActivity(intent);
		}
			break;
		case R.id.more_history:{
			Intent intent = new Intent(this,MyCollection.class);
			intent.putExtra("collection", false);
			startActivity(intent);
		}
			break;
		case R.id.more_about:{
			Intent intent = new Intent(this,ToolSubActivity.class);
			intent.putExtra("name", "关于我们");
			intent.putExtra("url", Constants.SERVER_URL + "/html/car/37/29.html");
			startActivity(intent);
		}
			break;
		}
	}
}
