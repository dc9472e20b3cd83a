/*
 * Shows the shop's car series as a letter-indexed list and lets the user drill down from series to
 * styles to models in a popup. On create it requests the series for the shop id held in
 * FoursMemory. One JSON hook sorts replies by request key: series replies build the list adapter,
 * style replies fill and show the popup, and model replies are cached per style and then shown.
 * Tapping a series clears that cache and asks for its styles. Tapping a style shows its cached
 * models or requests them. In choice mode, tapping a model returns the series and model name and
 * closes the screen.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.adapter.CarSortAdapter;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.entity.CarSeries;
import com.lannenex.dianchebao.entity.CarStyleInfo;
import com.lannenex.dianchebao.util.DeviceUtil;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.CarStylePopupView;
import com.lannenex.dianchebao.view.SideBar;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursCar extends BaseActivity implements
        CarStylePopupView.OnCarStyleClickListener,
        CarStylePopupView.OnCarModelClickListener {
    /**
     * The request keys let the single hook tell replies apart. The model key gets the style id
     * appended, so a model reply is only accepted while that style is still current.
     */
    private static final String FOURS_CARSERIES_KEY = "4s_carseries_request";
    private static final String FOURS_CARSTYLE_KEY = "4s_carstyle_request";
    private static final String FOURS_CARMODEL_KEY = "4s_carmodel_request";

    private SideBar sideBar;
    private TextView dialog;
    private CarSortAdapter adapter;
    private ListView sortListView;

    /**
     * Holds the series from the last series reply in server order. Its indexes are the list
     * positions used by the item click.
     */
    private List<CarSeries> mCarSeries;

    /**
     * Set to the series the user last tapped; its name starts the text returned from a model tap.
     */
    private CarSeries mCurrentCarSeries;

    private CarStylePopupView mPopup;

    /**
     * Set to the style whose models were last requested or shown. Model replies are matched
     * against its id.
     */
    private CarStyleInfo mCurrentStyleInfo;

    /**
     * Caches models per style. It is created on the first model reply and cleared on each series
     * tap, so it only holds styles of the series being browsed.
     */
    private HashMap<CarStyleInfo, List<CarModel>> mCarModelMap;

    /**
     * True when the caller passed cartype_choice. Only then is this activity registered for model
     * clicks on the popup.
     */
    private boolean isChoiced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4s_car1);

        initView();

        // Runs after initView because parsing adds letters to sideBar and the reply handler sets
        // the adapter on sortListView.
        doSearch4s();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtil.initStatusHeight(this);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Models cached for the previous series' styles are dropped before the new series'
            // styles are loaded.
            if (mCarModelMap != null) {
                mCarModelMap.clear();
            }
            // The list has no header rows, so the clicked position indexes mCarSeries directly.
            mCurrentCarSeries = mCarSeries.get(position);
            doCarstyle(mCurrentCarSeries.seriesid);
        }
    };

    /**
     * 选择车型
     */
    private void choiceCarType(int position) {
        // Returns the series at the given position under the "result" extra and closes the screen.
        Intent intent = new Intent();
        intent.putExtra("result", mCarSeries.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void doSearch4s() {
        HashMap<String, String> param = new HashMap<String, String>();
        // Reads the shop id that FoursHomeActivity stored before it added this tab.
        param.put("shopId", FoursMemory.sShopid);

        JsonRequestMware.instance(this).request("/interfaces/car/carseries.do", param, FOURS_CARSERIES_KEY, mJsonHook);
    }

    private void doCarstyle(String seriesid) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("seriesId", seriesid);

        JsonRequestMware.instance(this).request("/interfaces/car/carstyle.do", param, FOURS_CARSTYLE_KEY, mJsonHook);
    }

    private void doCarModel(String styleid) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("styleId", styleid);

        // For example, style id "12" gives the key "4s_carmodel_request12", which onResponse
        // rebuilds from mCurrentStyleInfo to match it.
        JsonRequestMware.instance(this).request("/interfaces/car/carmodel.do", param, FOURS_CARMODEL_KEY + styleid, mJsonHook);
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Finds the first row whose section starts with the touched letter. A result of -1
                // means no row has that letter, and the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(mOnItemClickListener);
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // Any scroll closes the popup, so it doesn't stay open over rows that have moved.
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
            }
        });

        isChoiced = getIntent().getBooleanExtra("cartype_choice", false);
    }

    @Override
    protected String getNavTitle() {
        // Needs FoursMemory.shopInfo to be set before the title is asked for.
        return FoursMemory.shopInfo.shopname;
    }

    private void parseCarSeries(JSONObject response) {
        LogUtil.debug("parseCarSeries=" + response.toString());
        JSONArray array = response.optJSONArray("carserieslist");
        // When the array is missing or empty this returns early and mCarSeries keeps its old
        // value. The reply handler still builds the adapter from that value.
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarSeries(), no carserieslist jsonarray");
            return;
        }

        int len = array.length();
        // A new list replaces the old one, so a repeated reply doesn't append duplicates.
        mCarSeries = new ArrayList<CarSeries>();

        JSONObject object;
        for (int i = 0; i < len; i++) {
            object = array.optJSONObject(i);
            // Each letter group is flattened into the one list, in the order the groups arrive.
            parseCarSeries(object, mCarSeries);
        }
    }

    /**
     * Parses one letter group, {"firstletter", "lettercar": [...]}, and tags each series in it
     * with the group's letter. A missing firstletter makes getString throw; the catch then skips
     * the whole group before anything is added.
     */
    private void parseCarSeries(JSONObject object, List<CarSeries> series) {
        if (object == null) {
            return;
        }

        try {
            String firstletter = object.getString("firstletter");
            JSONArray array = object.optJSONArray("lettercar");
            if (array == null || array.length() == 0) {
                return;
            }

            // The letter goes into the side bar only when its group has at least one series.
            sideBar.addLetter(firstletter);
            int len = array.length();

            JSONObject o;
            CarSeries info;
            for (int i = 0; i < len; i++) {
                o = array.optJSONObject(i);
                info = new CarSeries();
                info.firstletter = firstletter;
                // optString gives "" for an absent field, so missing values become empty strings,
                // not null.
                info.seriesid = o.optString("seriesid");
                info.seriesname = o.optString("seriesname");
                info.logo = o.optString("logo");
                info.listorder = o.optString("listorder");
                info.pricerange = o.optString("pricerange");

                series.add(info);
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Returns null when there is no stylelist, and the popup is then not shown. Otherwise it
     * returns the styles with non-empty names, which may be an empty list.
     */
    private List<CarStyleInfo> parseCarStyles(JSONObject response) {
        LogUtil.debug("parseCarStyles=" + response.toString());
        JSONArray array = response.optJSONArray("stylelist");
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarStyles(), no stylellist jsonarray");
            return null;
        }

        int len = array.length();
        List<CarStyleInfo> styles = new ArrayList<CarStyleInfo>(len);
        JSONObject object;
        CarStyleInfo info;
        for (int i = 0; i < len; i++) {
            object = array.optJSONObject(i);
            info = new CarStyleInfo();
            info.styleid = object.optString("styleid");
            info.stylename = object.optString("stylename");

            // Drops styles whose name is missing or empty, so the popup gets no blank entries.
            if (info.stylename != null && !info.stylename.isEmpty()) {
                styles.add(info);
            }
        }

        return styles;
    }

    /**
     * Returns null when there is no modellist. Otherwise it returns the models with non-empty
     * names, keeping their order.
     */
    private List<CarModel> parseCarModel(JSONObject response) {
        LogUtil.debug("parseCarModel=" + response.toString());
        JSONArray array = response.optJSONArray("modellist");
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarModel(), no modellist jsonarray");
            return null;
        }

        int len = array.length();
        List<CarModel> models = new ArrayList<CarModel>(len);
        JSONObject object;
        CarModel info;
        for (int i = 0; i < len; i++) {
            object = array.optJSONObject(i);
            info = new CarModel();
            info.modelid = object.optString("modelid");
            info.modelname = object.optString("modelname");
            info.logo = object.optString("logo");
            // Adds display text ahead of the values: price "150000" becomes "原价：150000", and
            // depreciate "2000" becomes "↓ 2000".
            info.price = "原价：" + object.optString("price");
            info.depreciate = "\u2193 " + object.optString("depreciate");

            if (info.modelname != null && !info.modelname.isEmpty()) {
                models.add(info);
            }
        }

        return models;
    }


    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String key, JSONObject response) {
            // Replies that fail the response check are ignored without a message. Keys are checked
            // in this order: series, then style, then model.
            if (ResponseCodes.isResponseOK(response)) {
                if (FOURS_CARSERIES_KEY.equals(key)) {
                    parseCarSeries(response);

                    // A new ImageLoader is built on each series reply, using the request queue and
                    // image cache from BaseActivity.
                    ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
                    adapter = new CarSortAdapter(FoursCar.this, mCarSeries, imageLoader);
                    sortListView.setAdapter(adapter);
                } else if (FOURS_CARSTYLE_KEY.equals(key)) {
                    List<CarStyleInfo> infos = parseCarStyles(response);

                    if (infos != null) {
                        // The popup is built once around the layout's popup view and reused for
                        // every later series.
                        if (mPopup == null) {
                            View v = findViewById(R.id.popup);
                            mPopup = new CarStylePopupView(FoursCar.this, v);
                        }

                        mPopup.setStyleData(infos, FoursCar.this);
                        // The model click listener is only registered in choice mode.
                        if (isChoiced) {
                            mPopup.setCarModelClickListener(FoursCar.this);
                        }
                        mPopup.show();
                    }
                } else if ((FOURS_CARMODEL_KEY + mCurrentStyleInfo.styleid).equals(key)) {
                    List<CarModel> modelInfos = parseCarModel(response);
                    if (mCarModelMap == null) {
                        mCarModelMap = new HashMap<CarStyleInfo, List<CarModel>>();
                    }

                    // When parsing gives null, nothing is cached for the style. showCarModel then
                    // passes null models, and a later tap on that style sends a new request.
                    if (modelInfos != null) {
                        mCarModelMap.put(mCurrentStyleInfo, modelInfos);
                    }

                    showCarModel();
                }
            }
        }

        @Override
        public void onErrorResponse(String key, VolleyError error) {
            // Only connection failures show a toast; other errors pass without a message.
            if (error.getCause() != null && (error.getCause() instanceof ConnectException)) {
                showToast("无网络连接");
            }
        }
    };

    @Override
    public void onCarStyleClick(CarStyleInfo info) {
        // This compares by reference, so tapping the style that is already current does nothing once
        // its models are cached. A cached style is shown without a request.
        if (mCurrentStyleInfo != info || mCarModelMap == null || !mCarModelMap.containsKey(info)) {
            mCurrentStyleInfo = info;
            if (mCarModelMap != null && mCarModelMap.containsKey(info)) {
                showCarModel();
            } else {
                doCarModel(info.styleid);
            }
        }
    }

    /**
     * Needs mCarModelMap and mPopup to exist. It passes null to the popup when the current style
     * is not cached.
     */
    private void showCarModel() {
        List<CarModel> models = mCarModelMap.get(mCurrentStyleInfo);
        mPopup.setModelData(models);
    }

    @Override
    public void onCarModelClick(CarModel info) {
        // Drops the popup reference as well, so the finishing activity holds no popup.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            mPopup = null;
        }

        Intent intent = new Intent();
        // Result text is the series name, a space, then the model name; for example "A6" and
        // "2.0T" give "A6 2.0T".
        intent.putExtra("show_txt", mCurrentCarSeries.seriesname + " " + info.modelname);
        setResult(RESULT_OK, intent);
        finish();
    }
}
