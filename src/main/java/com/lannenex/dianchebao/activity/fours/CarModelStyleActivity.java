/*
 * Shows a car model's pictures grouped by picture style. onCreate reads modelId and requests the
 * style list, and the reply builds a CarPictureStyleView in the header with this activity as its
 * click listener. A style click either shows that style's cached URL list or requests it under a
 * tag ending in the style id. The reply is cached per style and shown in the grid, and tapping a
 * picture opens PictureViewActivity on the same cached list. mCurrentStyleInfo ties these steps
 * together: the reply handler, showPics and the grid click all read it.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.adapter.CarStylePicAdapter;
import com.lannenex.dianchebao.entity.CarModelStyleInfo;
import com.lannenex.dianchebao.util.DownloadImageThread;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.CarPictureStyleView;
import com.lannenex.dianchebao.view.galleryzoom.PictureViewActivity;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车款详细图片页面
 */
public class CarModelStyleActivity extends BaseActivity implements CarPictureStyleView.CarStyleClickListener {

    /**
     * 4s车款图片类型
     */
    private static final String FOURS_CARSTYLES_KEY = "4s_cardstyles_request";
    /**
     * 4s车款图片列表
     */
    private static final String FOURS_CARMODELPICSBYSTYLE_KEY = "4s_carmodelpicsbystyle_request";
    /**
     * Read once in initView from the modelId extra and sent with both requests.
     */
    private String modelId;
    /**
     * 当前的车款类型
     */
    private CarModelStyleInfo mCurrentStyleInfo;
    private List<CarModelStyleInfo> mStyleInfos;
    /**
     * 车款类型的列表滚动视图
     */
    private ScrollView mCarStyleHeader;
    private GridView mGridView;
    /**
     * 存储不同车款类型对应的不同的图片链接集合
     */
    private HashMap<CarModelStyleInfo, ArrayList<String>> mCarStylePicCache = new HashMap<CarModelStyleInfo, ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpics);

        initView();
        doCarStyles();

    }

    /**
     * 初始化视图
     */
    private void initView() {
        mCarStyleHeader = (ScrollView) findViewById(R.id.car_picstyles);
        mGridView = (GridView) findViewById(R.id.gv_pics);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Must be set before doCarStyles, which onCreate calls right after initView.
        modelId = getIntent().getStringExtra("modelId");
    }

    /**
     * 获取车款分组图片类型
     */
    private void doCarStyles() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("modelId", modelId);
        JsonRequestMware.instance(this).request("/interfaces/car/carmodelpicstyle.do", param,
                FOURS_CARSTYLES_KEY, mJsonHook);
    }

    /**
     * 获取某个分组的图片
     *
     * @param styleId
     */
    private void doCarStylesPics(String styleId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("modelId", modelId);
        param.put("styleId", styleId);
        // Appending the style id gives each style's request its own tag. For example, style id 3
        // gives the tag 4s_carmodelpicsbystyle_request3, which mJsonHook compares against the
        // current style.
        JsonRequestMware.instance(this).request("/interfaces/car/carmodelpicsbystyle.do", param,
                FOURS_CARMODELPICSBYSTYLE_KEY + styleId, mJsonHook);
    }

    @Override
    protected String getNavTitle() {
        return "图片";
    }

    /**
     * json数据返回的回调
     */
    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
        @Override
        public void onResponse(String tag, JSONObject response) {
            if (ResponseCodes.isResponseOK(response)) {
                // The style view is built once per reply. The list passed to it is null when
                // picstylelist is missing or empty.
                if (FOURS_CARSTYLES_KEY.equals(tag)) {
                    List<CarModelStyleInfo> styles = parseCarStyles(response);
                    new CarPictureStyleView(CarModelStyleActivity.this, mCarStyleHeader, styles,
                            CarModelStyleActivity.this);
                } else if ((FOURS_CARMODELPICSBYSTYLE_KEY + mCurrentStyleInfo.styleid).equals(tag)) {
                    // mCurrentStyleInfo is set before any picture request goes out, so it is
                    // non-null when this branch runs. parseCarStylePics returns null when piclist
                    // is missing or empty; then no cache entry is made, and the same style is
                    // requested again on its next click.
                    ArrayList<String> picList = parseCarStylePics(response);
                    if (picList != null) {
                        // The key names the requested style, so a reply for a style that is no longer
                        // current is dropped and this list belongs to the current one.
                        mCarStylePicCache.put(mCurrentStyleInfo, picList);
                    }
                    // Shows the current style's cached list, which has no entry when picList was
                    // null.
                    showPics();
                    // 在后台下载这些图片
                    new DownloadImageThread(null, picList).start();
                }
            }
        }

        @Override
        public void onErrorResponse(String tag, VolleyError error) {
            // Only connection failures show a toast; other errors pass silently.
            if (error.getCause() != null && error.getCause() instanceof ConnectException) {
                showToast("无网络连接");
            }
        }
    };

    /**
     * 解析车款图片类型列表
     *
     * @param response
     * @return
     */
    private List<CarModelStyleInfo> parseCarStyles(JSONObject response) {
        LogUtil.debug("parseCarStyles=" + response.toString());
        JSONArray array = response.optJSONArray("picstylelist");
        // A missing or empty picstylelist returns null, not an empty list.
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarStyles(), no picstylelist jsonarray");
            return null;
        }
        int len = array.length();
        JSONObject jsonObj;
        List<CarModelStyleInfo> mCarStyles = new ArrayList<CarModelStyleInfo>();
        for (int i = 0; i < len; i++) {
            jsonObj = array.optJSONObject(i);
            // Non-object elements are skipped, so the result can be shorter than the array.
            if (jsonObj == null) {
                continue;
            }

            CarModelStyleInfo msi = new CarModelStyleInfo();
            msi.name = jsonObj.optString("name");
            msi.styleid = jsonObj.optString("styleid");
            // total is kept as the raw string from the reply.
            msi.total = jsonObj.optString("total");
            mCarStyles.add(msi);
        }
        return mCarStyles;
    }

    /**
     * 解析某个类型的图片链接列表
     *
     * @param response
     * @return
     */
    private ArrayList<String> parseCarStylePics(JSONObject response) {
        LogUtil.debug("parseCarStylePics=" + response.toString());
        JSONArray array = response.optJSONArray("piclist");
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarStylePics(), no piclist jsonarray");
            return null;
        }
        int len = array.length();
        JSONObject jsonObj;
        // Sized to the array length. Skipped elements leave it shorter, and a missing url adds an
        // empty string entry.
        ArrayList<String> picArray = new ArrayList<String>(len);
        for (int i = 0; i < len; i++) {
            jsonObj = array.optJSONObject(i);
            if (jsonObj == null) {
                continue;
            }

            String src = jsonObj.optString("url");
            picArray.add(src);
        }
        return picArray;
    }

    /**
     * 车款图片列表的图片
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CarModelStyleActivity.this, PictureViewActivity.class);
            // Passes the current style's full URL list. position indexes into it, because showPics
            // built the grid's adapter from that same list.
            intent.putStringArrayListExtra("pic_list", mCarStylePicCache.get(mCurrentStyleInfo));
            intent.putExtra("pic_position", position);
            startActivity(intent);
        }
    };

    /**
     * 需要实现的车款图片选择事件,同一个类型的话加载本地缓存,否则向后端请求数据,然后添加缓存
     */
    @Override
    public void onCarStyleClick(CarModelStyleInfo carTypeInfo) {
        // Set before either branch, so showPics and the reply's tag check both use the new style.
        mCurrentStyleInfo = carTypeInfo;
        // A cached style is shown without a request. A style whose request returned no pictures
        // has no entry and is requested again.
        if (mCarStylePicCache.containsKey(carTypeInfo)) {
            showPics();
        } else {
            doCarStylesPics(carTypeInfo.styleid);
        }
    }

    private void showPics() {
        // Creates a new ImageLoader and adapter on every call, both using the base activity's
        // shared queue and image cache.
        ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
        CarStylePicAdapter adapter = new CarStylePicAdapter(this, mCarStylePicCache.get(mCurrentStyleInfo), imageLoader);
        mGridView.setAdapter(adapter);
    }
}
