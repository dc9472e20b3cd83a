/*
 * Collects an out-of-shop sales booking in a form and submits it, after showing a banner image
 * loaded when the screen opens. The salesperson and the car series are picked on other screens and
 * written into the shared param map in onActivityResult. The other fields are read at commit time
 * from seven TextViews whose tags name the request keys. checkParam then validates every entry
 * against a per-key regex, and only a passing map is sent. On success the booking is handed to
 * BookUtil with its date and half-day values, a toast confirms it, and the screen closes.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.entity.SaleInfo;
import com.lannenex.dianchebao.util.BookUtil;
import com.lannenex.dianchebao.util.DateTimePickDialogUtil;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.PatternUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class OutSaleBookActivity extends BaseActivity {

	/**
	 * Request keys let one hook tell the banner reply from the commit reply.
	 */
	private static final String REQUEST_BANNER = "banner_request";
	private static final String REQUEST_COMMIT = "commit_request";
	private TextView mSaleman, mDate, mTime, mCarType, mBookType;
	/**
	 * Each view with a tag contributes one pair to param in loadParam: the tag is the key and the
	 * view's text is the value.
	 */
	private TextView[] mTexts = new TextView[7];// key-value
	/**
	 * Request body for commit, built up by the defaults in initView, the picker results and
	 * loadParam, and validated as a whole by checkParam.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	/**
	 * Keys without a pattern always pass checkValue.
	 */
	private HashMap<String, String> paramPattern = new HashMap<String, String>();
	/**
	 * Toast text shown for the first key that fails its check.
	 */
	private HashMap<String, String> paramError = new HashMap<String, String>();// 检验返回的错误
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_outsalebook);
		initView();
		requestBanner();
	}
	
	private void initView() {
		mSaleman = (TextView) findViewById(R.id.sale_consult_man);
		mDate = (TextView) findViewById(R.id.out_sale_book_date);
		mTime = (TextView) findViewById(R.id.out_sale_book_time);
		mCarType = (TextView) findViewById(R.id.sale_consult_cartype);
		mBookType = (TextView) findViewById(R.id.out_sale_book_type);
		// Picker-driven views such as mBookType, mSaleman, mDate and mTime are also in mTexts, so
		// any text a dialog sets is picked up by loadParam.
		int index = 0;
		mTexts[index ++] = (TextView) findViewById(R.id.sale_consult_car);
		mTexts[index ++] = mBookType;
		mTexts[index ++] = (TextView) findViewById(R.id.sale_consult_tel);
		mTexts[index ++] = (TextView) findViewById(R.id.sale_consult_contact);
		mTexts[index ++] = mSaleman;
		mTexts[index ++] = mDate;
		mTexts[index ++] = mTime;
		
		// [^\s]{1,} needs at least one non-whitespace character, so an empty field fails.
		paramPattern.put("modelName", "[^\\s]{1,}");
		// Accepts 11 digits, or a 7 to 8 digit number with an optional 3 to 4 digit area prefix
		// and an optional 1 to 4 digit extension, for example 010-12345678-123.
		paramPattern.put("mobile", "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)");
		paramPattern.put("customer", "[^\\s]{1,}");
		paramPattern.put("bookedDate", "[^\\s]{1,}");
		paramPattern.put("amOrPm", "[^\\s]{1,}");
		paramPattern.put("byType", "[^\\s]{1,}");
		paramPattern.put("serieName", "[^\\s]{1,}");
		// One character in the range 一 to 龥, one letter, optional whitespace, then five letters,
		// digits or underscores.
		paramPattern.put("cheHao", "^[一-龥]{1}[a-zA-Z]{1}\\s?[a-zA-Z_0-9]{5}$");

		paramError.put("mobile", getString(R.string.error_mobile));
		paramError.put("customer", getString(R.string.error_customer));
		paramError.put("bookedDate", getString(R.string.error_bookedDate));
		paramError.put("amOrPm", getString(R.string.error_amOrPm));
		paramError.put("byType", getString(R.string.error_byType));
		paramError.put("serieName", getString(R.string.error_serieName));
		paramError.put("cheHao", getString(R.string.error_cheHao));

		// Defaults keep these keys present. serieName starts empty, so its pattern fails until a
		// car series is picked.
		param.put("userId", "");
		param.put("userName", "");
		param.put("serieName", "");
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.fours_weibo_outsalebook);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1001 is the salesperson picker, which returns a SaleInfo under "result". A null
		// result leaves the earlier choice in place.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			final SaleInfo saleInfo = (SaleInfo) data.getSerializableExtra("result");
			if (saleInfo != null) {
				mSaleman.setText(saleInfo.salername);
				param.put("userId", saleInfo.iid);
			}
		} else if (resultCode == RESULT_OK && requestCode == 1002) {
			// Code 1002 is the car picker. Its "show_txt" is both the label shown and the
			// serieName sent.
			final String showTxt = data.getStringExtra("show_txt");
			mCarType.setText(showTxt);
			param.put("serieName", showTxt);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cartype:
			Intent cartypeIntent = new Intent(this, FoursCar.class);
			cartypeIntent.putExtra("cartype_choice", true);
			startActivityForResult(cartypeIntent, 1002);
			break;
		case R.id.rl_date:
			// The date dialog is seeded with the current date text.
			DateTimePickDialogUtil dtpd = new DateTimePickDialogUtil(this,
					mDate.getText().toString());
			dtpd.dateTimePicKDialog(mDate);
			break;
		case R.id.rl_time:
			DateTimePickDialogUtil.timePicKDialog(this, mTime);
			break;
		case R.id.rl_type:
			DateTimePickDialogUtil.booktypePicKDialog(this, mBookType);
			break;
		case R.id.rl_saleman:
			Intent servIntent = new Intent(this, FoursSaleActivity.class);
			servIntent.putExtra("position", "服务顾问");
			startActivityForResult(servIntent, 1001);
			break;
		case R.id.btn_commit:
			// Text is loaded before checking so the values typed in are what get validated.
			// loginId and shopId are added only after the checks pass.
			loadParam();
			if (checkParam()) {
				param.put("loginId", DeviceUtil.getUUID(this));
				param.put("shopId", FoursMemory.sShopid);
				commit();
			}
			break;

		default:
			break;
		}
	}

	private void commit() {
		JsonRequestMware.instance(this).request("/interfaces/interaction/yyadd.do", param, REQUEST_COMMIT, mJsonHook, true);
	}

	private void requestBanner() {
		// This local map shadows the field, so banner parameters never reach the commit body.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("hdType", "2");
		JsonRequestMware.instance(this).request("/interfaces/interaction/banner.do", param, REQUEST_BANNER, mJsonHook);
	}

	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

		@Override
		public void onResponse(String requestKey, JSONObject response) {
			if (ResponseCodes.isResponseOK(response)) {
				if (REQUEST_BANNER.equals(requestKey)) {
					// The banner URL is read from "imgurl".
					final String imgurl = response.optString("imgurl");
					if (imgurl != null) {
						NetworkImageView bannerImage = (NetworkImageView) findViewById(R.id.banner);
						ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
						bannerImage.setImageUrl(imgurl, imageLoader);
					}
				} else if (REQUEST_COMMIT.equals(requestKey)) {
					// Uses the bookedDate and amOrPm values that loadParam put into param before
					// the commit.
					BookUtil.book(OutSaleBookActivity.this, param.get("bookedDate"), param.get("amOrPm"));
					showToast("提交成功");
					finish();
				}
			}
		}

		// Errors are ignored, as are failure responses, so the form stays open with no message.
		@Override
		public void onErrorResponse(String requestKey, VolleyError error) {

		}
	};

	/**
	 * 提交前填充参数
	 */
	private void loadParam() {
		for (TextView et : mTexts) {
			// Views without a tag are skipped. If two views share a tag, the later one in the
			// array wins.
			if (et != null && et.getTag() != null) {
				final String key = et.getTag().toString();
				String value = et.getText().toString();
				param.put(key, value);
			}
		}
	}

	/**
	 * 检查每个参数值是否通过约定规则
	 */
	private boolean checkParam() {
		// Entries come in HashMap order, so when several fields fail, which error is shown first
		// is not fixed. The loop stops at the first failure.
		Iterator<Map.Entry<String, String>> iterator = param.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			if (!checkValue(entry.getKey(), entry.getValue())) {
				showToast(paramError.get(entry.getKey()));
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查参数
	 */
	private boolean checkValue(String key, String value) {
		// Keys with no pattern, such as userId or loginId, are accepted as they are.
		if (!paramPattern.containsKey(key)) {
			return true;
		}
		String pattern = paramPattern.get(key);
		return PatternUtil.checkValueByPattern(pattern, value);
	}
}
