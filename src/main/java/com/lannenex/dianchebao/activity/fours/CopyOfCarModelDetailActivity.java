/*
 * Shows the parameter sheet of the car model passed in the car_model extra as an expandable list
 * whose rows are fetched group by group. Opening the screen records the model in history, shows
 * its name and requests the group list. That reply builds a CarModelDetailAdapter, sets the model
 * image and requests the rows of the first group. Row replies are filed in the adapter under their
 * group code. Both request kinds share mJsonHook and are told apart by their request keys. Buttons
 * add the model to the collection or to ComparisonCache.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.adapter.CarModelDetailAdapter;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.entity.CarModelType;
import com.lannenex.dianchebao.entity.ComparisonItem;
import com.lannenex.dianchebao.util.ComparisonCache;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.drarono.db.CollectionManager;
import com.drarono.db.HistoryManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfCarModelDetailActivity extends BaseActivity {
    /**
     * Code of the group that expands automatically when its rows arrive; it is compared with the
     * code of the first row in a detail reply.
     */
    private static final String FIRST_CODE = "1";
    /**
     * Keys sent with each request and handed back to mJsonHook, which uses them to tell a
     * group-list reply from a row reply.
     */
    private static final String FOURS_CARTYPE_KEY = "4s_cartype_request";
    private static final String FOURS_CARDETAIL_KEY = "4s_cardetail_request";
    private ExpandableListView mExpandableListView;
    private CarModelDetailAdapter mAdapter;
    private CarModel mCarModel;
    private String modelId;
    private NetworkImageView mCarImg;
    private TextView mCarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetail);
        initView();
        doCarType();
    }

    private void initView() {
        // The model arrives as a Serializable extra named car_model; modelId and the displayed
        // name both come from it.
        mCarModel = (CarModel) getIntent().getSerializableExtra("car_model");
        modelId = mCarModel.modelid;
        mExpandableListView = (ExpandableListView) findViewById(R.id.list);
        mExpandableListView.setOnGroupClickListener(mOnGroupClickListener);
        mExpandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Every opening of this screen records the model in history.
        HistoryManager.getInstance(this).addHistory(mCarModel);
        mCarImg = (NetworkImageView) findViewById(R.id.car_icon);
        mCarName = (TextView) findViewById(R.id.tv_carname);
        mCarName.setText(mCarModel.modelname);
        mCarImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image opens CarModelStyleActivity for the same model id.
                Intent intent = new Intent(CopyOfCarModelDetailActivity.this, CarModelStyleActivity.class);
                intent.putExtra("modelId", modelId);
                startActivity(intent);
            }
        });

        setButtonStatus();
    }

    /**
     * Only disables buttons, never re-enables them; it runs again after each button press so the
     * state reflects the collection or comparison just made.
     */
    private void setButtonStatus() {
        if (CollectionManager.getInstance(this).isModelIdCollected(modelId)) {
            findViewById(R.id.btn_collection).setEnabled(false);
        }

        // ComparisonCache is consulted through static calls, so models added from other screens
        // count too; the button is also disabled once the cache reports itself full.
        if (ComparisonCache.isComparisionAdded(mCarModel) || ComparisonCache.isFull()) {
            findViewById(R.id.btn_compare).setEnabled(false);
        }
    }

    /**
     * Handles the collection and compare buttons by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_collection:
                // The check prevents collecting the same model twice; the success toast shows
                // either way.
                if (!CollectionManager.getInstance(this).isModelIdCollected(modelId)) {
                    CollectionManager.getInstance(this).collect(mCarModel);
                }
                showToast("收藏成功");
                setButtonStatus();
                break;
            case R.id.btn_compare:
                // Duplicates and capacity are kept out by setButtonStatus disabling this button
                // once the model is added or the cache is full.
                ComparisonCache.addComparison(mCarModel);
                showToast("添加对比成功");
                setButtonStatus();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getNavTitle() {
        return getString(R.string.car_detail);
    }

    /**
     * Requests the parameter groups of the car model
     */
    private void doCarType() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The group list is requested once per activity; its reply triggers the first detail
        // request.
        param.put("modelId", modelId);
        JsonRequestMware.instance(this).request("/interfaces/car/carmodeltype.do", param,
                FOURS_CARTYPE_KEY, mJsonHook);
    }

    private void doCarDetail(String code) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("modelId", modelId);
        // code selects which group's rows the server returns; the reply is filed under the code
        // found in its first row.
        param.put("code", code);
        JsonRequestMware.instance(this).request("/interfaces/car/carmodeldetail.do", param,
                FOURS_CARDETAIL_KEY, mJsonHook);
    }

    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // mAdapter exists by the time any group can be clicked, since groups come only from
            // the adapter built in the group-list reply.
            CarModelType carModelType = mAdapter.getGroup(groupPosition);
            // Rows are fetched for a group only once; later taps reuse the rows the adapter
            // already holds.
            if (!mAdapter.isContainCode(carModelType.code)) {
                doCarDetail(carModelType.code);
            }
            // Returning false lets the list expand or collapse the group as usual, so a group can
            // open before its rows arrive and fill in when they do.
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                    long id) {
            return false;
        }
    };

    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
        @Override
        public void onResponse(String key, JSONObject response) {
            if (ResponseCodes.isResponseOK(response)) {
                if (FOURS_CARTYPE_KEY.equals(key)) {
                    List<CarModelType> carTypes = parseCarType(response);
                    // A new adapter is built for every group-list reply, even when carTypes is
                    // null.
                    mAdapter = new CarModelDetailAdapter(CopyOfCarModelDetailActivity.this, carTypes);
                    mExpandableListView.setAdapter(mAdapter);
                    if (carTypes != null && !carTypes.isEmpty()) {
                        CarModelType firstType = mAdapter.getGroup(0);
                        // Rows of the first group are requested at once so that group can expand
                        // without a tap.
                        doCarDetail(firstType.code);
                    }
                    String imageUrl = response.optString("imgurl");
                    if (imageUrl != null) {
                        ImageLoader loader = new ImageLoader(mRequestQueue, mImageCache);
                        mCarImg.setImageUrl(imageUrl, loader);
                    }
                } else if (FOURS_CARDETAIL_KEY.equals(key)) {
                    List<ComparisonItem> carDetails = parseCarDetail(response);
                    if (carDetails != null) {
                        // Rows are filed under the code of the first row, so every row in one
                        // reply is taken to belong to that group.
                        mAdapter.addChild(carDetails.get(0).code, carDetails);
                        mAdapter.notifyDataSetChanged();
                        // Example: a reply whose first row has code 1 expands group 0; rows for
                        // other codes only refresh the list.
                        if (FIRST_CODE.equals(carDetails.get(0).code)) {
                            mExpandableListView.expandGroup(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(String key, VolleyError error) {
            // Only connection failures are reported to the user; other errors are dropped without
            // a message.
            if (error.getCause() != null && error.getCause() instanceof ConnectException) {
                showToast("无网络连接");
            }
        }

    };

    /**
     * Parse {@link JSONObject}
     */
    private List<CarModelType> parseCarType(JSONObject jObject) {
        LogUtil.debug("parseCarType=" + jObject.toString());
        JSONArray jsonArray = jObject.optJSONArray("typelist");
        List<CarModelType> mCarTypes = null;
        // Returns null when typelist is missing or empty; the hook then builds an adapter with
        // null groups and sends no detail request.
        if (jsonArray == null || jsonArray.length() == 0) {
            LogUtil.debug("parseCarType(), no typelist jsonarray");
            return mCarTypes;
        }
        int size = jsonArray.length();
        mCarTypes = new ArrayList<CarModelType>();
        CarModelType mCarType = null;
        JSONObject jsonObject;
        for (int i = 0; i < size; i++) {
            jsonObject = jsonArray.optJSONObject(i);
            mCarType = new CarModelType();
            mCarType.code = jsonObject.optString("code");
            mCarType.name = jsonObject.optString("name");
            mCarTypes.add(mCarType);
        }
        return mCarTypes;
    }

    /**
     * Parse {@link JSONObject}
     */
    private List<ComparisonItem> parseCarDetail(JSONObject jObject) {
        LogUtil.debug("parseCarDetail=" + jObject.toString());
        JSONArray jsonArray = jObject.optJSONArray("detaillist");
        List<ComparisonItem> mCarDetails = null;
        // Returns null when detaillist is missing or empty, and the hook then ignores the reply.
        if (jsonArray == null || jsonArray.length() == 0) {
            LogUtil.debug("parseCarDetail(), no detaillist jsonarray");
            return mCarDetails;
        }
        int size = jsonArray.length();
        mCarDetails = new ArrayList<ComparisonItem>();
        ComparisonItem mCarDetail = null;
        JSONObject jsonObject;
        for (int i = 0; i < size; i++) {
            jsonObject = jsonArray.optJSONObject(i);
            mCarDetail = new ComparisonItem();
            mCarDetail.name = jsonObject.optString("name");
            mCarDetail.value = jsonObject.optString("value");
            mCarDetail.code = jsonObject.optString("code");
            mCarDetails.add(mCarDetail);
        }
        return mCarDetails;
    }
}
