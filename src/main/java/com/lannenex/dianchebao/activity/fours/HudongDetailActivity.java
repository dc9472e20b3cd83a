/*
 * Shows the details of one interaction record as a list of label and value rows. initView reads
 * the HudongRecordInfo passed as the hudong_record extra, and request then asks the server for
 * that record by shop id, device id and iid. A successful reply is parsed from its content object
 * into a HudongDetailInfo. load then picks the rows by the record's hdtype (1 for sales
 * consultation, 2 for after-sales booking, 3 for complaints) and hands them to RecordAdapter.
 */
package com.lannenex.dianchebao.activity.fours;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.adapter.RecordAdapter;
import com.lannenex.dianchebao.entity.HudongDetailInfo;
import com.lannenex.dianchebao.entity.HudongRecordInfo;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 记录详情
 */
public class HudongDetailActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Set from the intent in initView. request and load both read it, so initView must run first,
	 * as onCreate does.
	 */
	private HudongRecordInfo mRecordInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);

		initView();
		request();
	}

	private void initView() {
		mRecordInfo = (HudongRecordInfo) getIntent().getSerializableExtra(
				"hudong_record");
		mListView = (ListView) findViewById(R.id.data_list);
		// A transparent selector keeps rows from showing a highlight when pressed.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void load(HudongDetailInfo info) {
		ArrayList<KeyValue> values = null;
		// Any hdtype other than 1, 2 or 3 leaves values null and passes null to RecordAdapter.
		if (mRecordInfo.hdtype.equals("1")) {// 销售咨询
			values = buildSaleConsult(info);
		} else if (mRecordInfo.hdtype.equals("2")) {// 预约
			values = buildOutSale(info);
		} else if (mRecordInfo.hdtype.equals("3")) {// 投诉
			values = buildTousu(info);
		}

		RecordAdapter adapter = new RecordAdapter(this, values);
		mListView.setAdapter(adapter);
	}

	@Override
	protected String getNavTitle() {
		String title = "互动详情";
		// Falls back to 互动详情 when no record is present or its type is not 1, 2 or 3.
		if (mRecordInfo != null) {
			if (mRecordInfo.hdtype.equals("1")) {// 销售咨询
				title = "销售咨询详情";
			} else if (mRecordInfo.hdtype.equals("2")) {// 预约
				title = "售后预约详情 ";
			} else if (mRecordInfo.hdtype.equals("3")) {// 投诉
				title = "投诉建议详情";
			}
		}
		return title;
	}

	private void request() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("shopId", FoursMemory.sShopid);
		param.put("loginId", DeviceUtil.getUUID(this));
		param.put("iid", mRecordInfo.iid);

		// A null key is passed because this activity sends only this request and the hook never
		// checks the key.
		JsonRequestMware.instance(this).request("/interfaces/interaction/view.do",
				param, null, mJsonHook);
	}

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String key, JSONObject response) {
			if (ResponseCodes.isResponseOK(response)) {
				HudongDetailInfo detail = parseDetail(response);
				if (detail != null) {
					load(detail);
				}
			} else {
				// A non-OK reply shows its raw JSON text as the toast.
				showToast(response.toString());
			}
		}

		@Override
		public void onErrorResponse(String key, VolleyError error) {
		}
	};

	private HudongDetailInfo parseDetail(JSONObject response) {
		LogUtil.debug("parseDetail=" + response.toString());
		JSONObject object = response.optJSONObject("content");
		// Without a content object no detail is built, and onResponse then leaves the list without
		// an adapter.
		if (object == null) {
			LogUtil.debug("parseDetail(), no content");
			return null;
		}

		HudongDetailInfo info = new HudongDetailInfo();
		// optString yields an empty string for a missing key, so every field is non-null and
		// absent ones display as blank.
		info.iid = object.optString("iid");
		info.serialno = object.optString("serialno");
		info.price = object.optString("price");
		info.modelid = object.optString("modelid");
		info.modelname = object.optString("modelname");
		info.bookeddate = object.optString("bookeddate");
		info.bytype = object.optString("bytype");
		info.amorpm = object.optString("amorpm");
		info.customer = object.optString("customer");
		info.mobile = object.optString("mobile");
		info.userid = object.optString("userid");
		info.username = object.optString("username");
		info.tstext = object.optString("tstext");
		info.seriename = object.optString("seriename");
		info.chehao = object.optString("chehao");
		info.testdrive = object.optString("testdrive");

		return info;
	}

	private ArrayList<KeyValue> buildOutSale(HudongDetailInfo info) {
		ArrayList<KeyValue> values = new ArrayList<KeyValue>();
		values.add(new KeyValue("车型名称", info.seriename));
		values.add(new KeyValue("车牌号码", info.chehao));
		// Date and half-day share one row, joined by two spaces.
		values.add(new KeyValue("时间", info.bookeddate + "  " + info.amorpm));
		values.add(new KeyValue("保养类型", info.bytype));
		values.add(new KeyValue("电话", info.mobile));
		values.add(new KeyValue("联系人", info.customer));
		values.add(new KeyValue("服务顾问", info.username));
		return values;
	}

	/**
	 * Complaints show only the contact details and the complaint text, with no vehicle or adviser
	 * rows.
	 */
	private ArrayList<KeyValue> buildTousu(HudongDetailInfo info) {
		ArrayList<KeyValue> values = new ArrayList<KeyValue>();
		values.add(new KeyValue("电话", info.mobile));
		values.add(new KeyValue("联系人", info.customer));
		values.add(new KeyValue("投诉内容", info.tstext));
		return values;
	}

	private ArrayList<KeyValue> buildSaleConsult(HudongDetailInfo info) {
		ArrayList<KeyValue> values = new ArrayList<KeyValue>();
		values.add(new KeyValue("车型名称", info.seriename));
		values.add(new KeyValue("试乘/试驾", info.testdrive));
		values.add(new KeyValue("电话", info.mobile));
		values.add(new KeyValue("联系人", info.customer));
		values.add(new KeyValue("销售顾问", info.username));
		return values;
	}

	/**
	 * One display row, where key is the label and value is the field text. Instances are built by
	 * the build methods and passed to RecordAdapter.
	 */
	public static class KeyValue {
		public String key;
		public String value;

		public KeyValue(String k, String v) {
			key = k;
			value = v;
		}
	}
}
