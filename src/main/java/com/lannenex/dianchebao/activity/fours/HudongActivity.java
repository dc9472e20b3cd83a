/*
 * Shows the appointment and interaction menu, titled 预约/互动, with four entries that each open their
 * own screen: sales consultation, after-sales booking, complaints, and the interaction record
 * list. HudongHomeActivity hosts it as its hudong tab.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.util.ResponseCodes;

import org.json.JSONObject;

/**
 * 互动
 */
public class HudongActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hudong);

		initView();
	}

	private void initView() {
	}

	@Override
	protected String getNavTitle() {
		return "预约/互动";
	}

	/**
	 * Maps each entry's view id to its activity and passes no extras; any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hd_consult:
			Intent intent = new Intent(this, SaleConsultActivity.class);
			startActivity(intent);
			break;
		case R.id.hd_book:
			Intent intent1 = new Intent(this, OutSaleBookActivity.class);
			startActivity(intent1);
			break;
		case R.id.hd_tusou:
			Intent intent2 = new Intent(this, TousuActivity.class);
			startActivity(intent2);
			break;
		case R.id.hd_record:
			Intent intent3 = new Intent(this, HudongRecordActivity.class);
			startActivity(intent3);
			break;
		}
	}

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String key, JSONObject response) {
			if (!ResponseCodes.isResponseOK(response)) {
				return;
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
		}
	};
}
