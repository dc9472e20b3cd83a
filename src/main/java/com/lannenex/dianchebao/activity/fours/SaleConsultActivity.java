/*
 * Collects a sales-consultation request and posts it to the consult endpoint. The request carries
 * a phone number and contact name, a salesperson and car series chosen on other screens, and a
 * test-drive time. On create it wires the views and validation tables and asks for a banner image.
 * One hook handles both the banner reply and the submit reply, telling them apart by request tag.
 * The shared param map is filled by loadParam (tagged fields), onActivityResult (picker results)
 * and onClick (device and shop ids), and is checked against paramPattern before commit.
 */
package com.lannenex.dianchebao.activity.fours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.entity.SaleInfo;
import com.lannenex.dianchebao.util.DateTimePickDialogUtil;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.PatternUtil;
import com.lannenex.dianchebao.util.ResponseCodes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 销售顾问页面
 */
public class SaleConsultActivity extends BaseActivity {

    /**
     * Tags are passed with each request and handed back to mJsonHook, which compares them to
     * decide how to treat the reply.
     */
    private static final String REQUEST_BANNER = "banner_request";

    private static final String REQUEST_COMMIT = "commit_request";

    private TextView mSaleman, mCarType, mBookDrive;

    /**
     * initView fills only the first two slots; loadParam skips null entries.
     */
    private EditText[] mTexts = new EditText[5];

    /**
     * param persists across submits; paramPattern maps a key to its regex, and paramError maps the
     * same key to the toast shown when that check fails.
     */
    private HashMap<String, String> param = new HashMap<String, String>(), paramPattern = new HashMap<String, String>(),
            paramError = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_saleconsult);
        initView();
        requestBanner();
    }

    private void initView() {
        mBookDrive = (TextView) findViewById(R.id.sale_consult_book_drive);
        int index = 0;
        // The request key for each field comes from its view tag, not its position in the array.
        mTexts[index++] = (EditText) findViewById(R.id.sale_consult_tel);
        mTexts[index++] = (EditText) findViewById(R.id.sale_consult_contact);
        // Accepts 11 digits, or a 7–8 digit number with an optional 3–4 digit hyphenated prefix
        // and/or a 1–4 digit hyphenated extension, e.g. "010-12345678-12".
        paramPattern.put("mobile", "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)");
        paramPattern.put("customer", "[^\\s]{1,}");
        paramPattern.put("serieName", "[^\\s]{1,}");
        paramPattern.put("testDrive", "[^\\s]{1,}");
        paramError.put("mobile", getString(R.string.error_mobile));
        paramError.put("customer", getString(R.string.error_customer));
        paramError.put("serieName", getString(R.string.error_serieName));
        paramError.put("testDrive", getString(R.string.error_bookDrive));
        // Seeds picker keys so they exist before any picker returns; since serieName has a
        // pattern, submitting without choosing a car series fails with error_serieName, while
        // userId and userName go out empty.
        param.put("userId", "");
        param.put("userName", "");
        param.put("serieName", "");
        mSaleman = (TextView) findViewById(R.id.sale_consult_man);
        mCarType = (TextView) findViewById(R.id.sale_consult_cartype);
    }

    @Override
    protected String getNavTitle() {
        return getString(R.string.fours_weibo_saleconsult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 returns a SaleInfo under "result" and 1002 a display string under "show_txt";
        // a cancelled picker leaves the previous values in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            SaleInfo saler = (SaleInfo) data.getSerializableExtra("result");
            if (saler != null) {
                mSaleman.setText(saler.salername);
                param.put("userId", saler.iid);
                param.put("userName", saler.salername);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            String carType = data.getStringExtra("show_txt");
            mCarType.setText(carType);
            // The text shown for the car is also the submitted serieName value.
            param.put("serieName", carType);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            loadParam();
            if (checkParam()) {
                // Added only after validation; these keys have no pattern and stay in param for
                // later submits.
                param.put("loginId", DeviceUtil.getUUID(this));
                param.put("shopId", FoursMemory.sShopid);
                commit();
            }
        } else if (v.getId() == R.id.rl_saleman) {// 选择销售
            // Request code 1001 routes the chosen salesperson to the first branch of
            // onActivityResult.
            Intent intent = new Intent(this, FoursSaleActivity.class);
            intent.putExtra("position", "销售顾问");
            startActivityForResult(intent, 1001);
        } else if (v.getId() == R.id.rl_cartype) {// 车款
            Intent it = new Intent(this, FoursCar.class);
            it.putExtra("cartype_choice", true);
            startActivityForResult(it, 1002);
        } else if (v.getId() == R.id.rl_book_drive) {// 预约试驾
            // The dialog writes the chosen time into mBookDrive, which loadParam reads back as
            // text.
            DateTimePickDialogUtil.bookDrivePicKDialog(this, mBookDrive);
        }
    }

    private void commit() {
        // Posts the whole param map, including picker values and ids; the reply arrives tagged
        // REQUEST_COMMIT.
        JsonRequestMware.instance(this).request("/interfaces/interaction/zxadd.do", param, REQUEST_COMMIT,
                mJsonHook, true);
    }

    private void requestBanner() {
        // A local map shadows the form field, so the banner request carries only hdType.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("hdType", "1");
        JsonRequestMware.instance(this).request("/interfaces/interaction/banner.do", param, REQUEST_BANNER, mJsonHook);
    }

    private void loadParam() {
        for (EditText et : mTexts) {
            if (et != null && et.getTag() != null) {
                String k = et.getTag().toString();
                param.put(k, et.getText().toString());
            }
        }
        // mBookDrive must carry a tag, unlike the null-checked fields above; its testDrive pattern
        // and error apply only if that tag is "testDrive".
        param.put(mBookDrive.getTag().toString(), mBookDrive.getText().toString());
    }

    private boolean checkParam() {
        // Stops at the first failing entry, so only one toast shows; HashMap order decides which
        // invalid field is reported when several fail.
        Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (!checkValue(entry.getKey(), entry.getValue())) {
                showToast(paramError.get(entry.getKey()));
                return false;
            }
        }
        return true;
    }

    private boolean checkValue(String k, String v) {
        // Keys without a pattern, such as userId, loginId and shopId, always pass.
        if (!paramPattern.containsKey(k))
            return true;
        String p = paramPattern.get(k);
        return PatternUtil.checkValueByPattern(p, v);
    }

    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {

        @Override
        public void onResponse(String tag, JSONObject response) {
            // A non-OK reply for either tag is only logged; transport errors are logged only for
            // the commit.
            if (ResponseCodes.isResponseOK(response)) {
                if (REQUEST_BANNER.equals(tag)) {
                    String url = response.optString("imgurl");
                    if (url != null) {
                        NetworkImageView img = (NetworkImageView) findViewById(R.id.banner);
                        // Each banner reply builds a new ImageLoader over the base activity's
                        // request queue and image cache.
                        ImageLoader loader = new ImageLoader(mRequestQueue, mImageCache);
                        img.setImageUrl(url, loader);
                    }
                } else if (REQUEST_COMMIT.equals(tag)) {
                    showToast("提交成功");
                    finish();
                }
            } else {
                LogUtil.debug(tag + " failed:" + response.toString());
            }
        }

        @Override
        public void onErrorResponse(String tag, VolleyError error) {
            if (REQUEST_COMMIT.equals(tag)) {
                LogUtil.debug(error.getMessage() + "");
            }
        }
    };
}
