/*
 * Shows one car model's parameters grouped under three tabs, and lets the user toggle the model in
 * favourites and in the comparison list. The CarModel comes in the intent. onCreate records it in
 * history and requests its group list, and the reply fills mCarModelMap with one group list per
 * tab key. setTypeData then builds a CarModelDetailAdapter for the current tab and asks for the
 * first group's parameters. Each detail reply is added to the adapter under its code, and tapping
 * a group that is not yet loaded requests it. The list's height is set by hand from its row count
 * after each expand, collapse and data change.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.lannenex.dianchebao.util.DensityUtil;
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

/**
 * 类名：CarModelDetailActivity
 *
 * 车款详细
 */
public class CarModelDetailActivity extends BaseActivity {

    /**
     * The tab keys are also the JSON array names in the group-list reply and the keys of
     * mCarModelMap. onClick1 reads them from the tab views' tags, so those tags must match
     * exactly.
     */
    private static final String TAB1 = "jbcs";
    private static final String TAB2 = "cgby";
    private static final String TAB3 = "bxjr";
    /**
     * Codes of the first group under each tab. A detail reply whose items carry one of them is
     * expanded at once as group 0.
     */
    private static final String JBCS_FIRST_CODE = "1";
    private static final String CGBY_FIRST_CODE = "19";
    private static final String BXJR_FIRST_CODE = "21";
    private String modelId;
    /**
     * Starts on the first tab, so the first setTypeData after the group-list reply shows the jbcs
     * groups.
     */
    private String mCurrentTab = TAB1;
    /**
     * Empty until the group-list reply arrives. After it, all three keys are present, each with a
     * possibly empty list, so a get for the current tab returns null only before then.
     */
    private HashMap<String, List<CarModelType>> mCarModelMap = new HashMap<String, List<CarModelType>>();
    /**
     * 车款图片
     */
    private NetworkImageView mCarImg;
    /**
     * 车款名称
     */
    private TextView mCarName;
    /**
     * 4s车款
     */
    private static final String FOURS_CARTYPE_KEY = "4s_cartype_request";
    /**
     * 4s车款详细
     */
    private static final String FOURS_CARDETAIL_KEY = "4s_cardetail_request";

    private ExpandableListView mExpandableListView;
    /**
     * Replaced by a fresh adapter on every setTypeData. Children loaded under one tab are dropped
     * on a tab switch and fetched again as groups are opened.
     */
    private CarModelDetailAdapter mAdapter;
    /**
     * 选择的车款model
     */
    private CarModel mCarModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetail);

        initView();
        doCarType();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The intent must carry a serialized CarModel under car_model, and modelId is taken from
        // it before any request uses it.
        mCarModel = (CarModel) getIntent().getSerializableExtra("car_model");
        modelId = mCarModel.modelid;
        mExpandableListView = (ExpandableListView) findViewById(R.id.list);
        mExpandableListView.setOnGroupClickListener(mOnGroupClickListener);
        mExpandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setOnGroupExpandListener(mOnGroupExpandListener);
        mExpandableListView.setOnGroupCollapseListener(mOnGroupCollapseListener);

        // Recorded once per creation, before any network reply.
        HistoryManager.getInstance(this).addHistory(mCarModel);//添加浏览记录

        mCarImg = (NetworkImageView) findViewById(R.id.car_icon);
        mCarName = (TextView) findViewById(R.id.tv_carname);
        mCarName.setText(mCarModel.modelname);
        mCarImg.setOnClickListener(new View.OnClickListener() {//点击图片进入车款图片列表
            @Override
            public void onClick(View v) {
                // Passes only the model id; the picture page loads its own style list.
                Intent intent = new Intent(CarModelDetailActivity.this, CarModelStyleActivity.class);
                intent.putExtra("modelId", modelId);
                startActivity(intent);
            }
        });

        setButtonStatus();//设置收藏、对比按钮的状态

        TextView tv = (TextView) findViewById(R.id.jbcs);
        TextView tv1 = (TextView) findViewById(R.id.cgby);
        TextView tv2 = (TextView) findViewById(R.id.bxjr);
        // Kept in the same order as the three tab keys; onClick1 resets all of them before
        // highlighting the tapped one.
        tabViews = new TextView[]{tv, tv1, tv2};
    }

    /**
     * 设置收藏、对比按钮的背景图片
     */
    private void setButtonStatus() {
        ImageView collect = (ImageView) findViewById(R.id.btn_collection);
        ImageView compare = (ImageView) findViewById(R.id.btn_compare);

        // Icons reflect the stored state, so this runs on create and again after each toggle in
        // onClick.
        if (CollectionManager.getInstance(this).isModelIdCollected(modelId)) {
            collect.setImageResource(R.drawable.icon_stores1);
        } else {
            collect.setImageResource(R.drawable.icon_stores);
        }

        if (ComparisonCache.isComparisionAdded(mCarModel)) {
            compare.setImageResource(R.drawable.icon_bi1);
        } else {
            compare.setImageResource(R.drawable.icon_bi);
        }
    }

    /**
     * Toggles favourite or comparison membership depending on the clicked view's id. Any other id
     * only refreshes the icons.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            //添加收藏
            case R.id.btn_collection:
                if (!CollectionManager.getInstance(this).isModelIdCollected(modelId)) {
                    CollectionManager.getInstance(this).collect(mCarModel);
                    showToast("已添加收藏");
                } else {
                    CollectionManager.getInstance(this).uncollect(modelId);
                    showToast("已取消收藏");
                }
                break;
            //添加对比
            case R.id.btn_compare:
                if (ComparisonCache.isComparisionAdded(mCarModel)) {
                    ComparisonCache.remove(mCarModel);
                    showToast("已取消对比");
                } else {
                    // When the comparison list is full, the method returns early without changing
                    // state or icons.
                    if (ComparisonCache.isFull()) {
                        showToast("最多添加10条对比");
                        return;
                    } else {
                        ComparisonCache.addComparison(mCarModel);
                        showToast("已添加对比");
                    }
                }
                break;
        }
        // Runs after either toggle so the icons show the new state.
        setButtonStatus();
    }

    /**
     * 点击三个Tab进行切换
     *
     * @param v
     */
    public void onClick1(View v) {
        for (TextView tv : tabViews) {
            tv.setTextColor(getResources().getColorStateList(R.color.search_normal_txcolor));
        }
        ((TextView) v).setTextColor(getResources().getColorStateList(R.color.search_selected_txcolor));
        // The tag must be one of the tab keys, since it selects the list from mCarModelMap.
        mCurrentTab = v.getTag().toString();
        // Rebuilds the adapter first, because expandCGBY reads group 1 from the new adapter.
        setTypeData();
        expandCGBY();
    }

    /**
     * 当tab为cgby时,展开第二个分组
     */
    private void expandCGBY() {
        // Only the cgby tab opens its second group on a switch. The other tabs rely on the
        // first-code check in the detail reply to open group 0.
        if (mCurrentTab.equals(TAB2)) {
            List<CarModelType> typeList = mCarModelMap.get(mCurrentTab);
            if (typeList != null && !typeList.isEmpty() && mAdapter.getGroupCount() > 1) {
                String partcode = mAdapter.getGroup(1).code;
                // isContainCode tells whether children for that code were already added to this
                // adapter. Right after setTypeData the adapter is new, so this is normally false.
                if (mAdapter.isContainCode(partcode)) {//已有该分组的数据,直接展开
                    mExpandableListView.expandGroup(1);
                } else {//没有数据,先请求,稍后再展开
                    doCarDetail(partcode);
                    // The expansion is timed, not tied to the reply. After 3000 ms group 1 is
                    // expanded with whatever children the adapter holds at that moment.
                    mHandler.sendEmptyMessageDelayed(0, 3000);//等待doCarDetail返回后再展开
                }
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so the delayed message is handled there. It
     * re-checks the tab because the user may switch away during the wait.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //当tab为cgby时,展开第二个分组
            if (mCurrentTab.equals(TAB2)) {
                mExpandableListView.expandGroup(1);
                // Resizes after the expansion so the new child rows get room.
                setExpandableListViewHeightBasedOnChildren(mExpandableListView);
            }
        }
    };

    private TextView[] tabViews;

    @Override
    protected String getNavTitle() {
        return getString(R.string.car_detail);
    }

    /**
     * 获取车型
     */
    private void doCarType() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("modelId", modelId);
        // The reply arrives in mJsonHook tagged FOURS_CARTYPE_KEY.
        JsonRequestMware.instance(this).request("/interfaces/car/carmodeltype.do", param,
                FOURS_CARTYPE_KEY, mJsonHook);
    }

    /**
     * 获取车款详细 code从carmodeltype.do传入
     *
     * @param code
     */
    private void doCarDetail(String code) {
        // Several detail requests can be in flight at once under one shared tag. Replies are told
        // apart only by the code carried in their items.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("modelId", modelId);
        param.put("code", code);
        JsonRequestMware.instance(this).request("/interfaces/car/carmodeldetail.do", param,
                FOURS_CARDETAIL_KEY, mJsonHook);
    }

    /**
     * 设置车款列表的数据
     */
    private void setTypeData() {
        // Null before the group-list reply arrives; the adapter is still set, so the list shows
        // nothing.
        List<CarModelType> typeList = mCarModelMap.get(mCurrentTab);
        mAdapter = new CarModelDetailAdapter(this, typeList);
        mExpandableListView.setAdapter(mAdapter);
        // Tabs with no groups get no detail request.
        if (typeList != null && !typeList.isEmpty()) {
            //自动加载第一个分组的数据
            CarModelType groupModel = mAdapter.getGroup(0);
            // The reply for this code is expanded as group 0 only if the code is one of the three
            // first codes.
            doCarDetail(groupModel.code);
        }
    }

    /**
     * 处理json数据返回回调
     */
    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
        @Override
        public void onResponse(String tag, JSONObject response) {
            // Replies that fail ResponseCodes.isResponseOK are ignored without feedback.
            if (ResponseCodes.isResponseOK(response)) {
                if (FOURS_CARTYPE_KEY.equals(tag)) {
                    parseCarTypeMap(response);
                    // Must follow the parse, since setTypeData reads the freshly filled map for
                    // the current tab.
                    setTypeData();
                    String imgurl = response.optString("imgurl");
                    if (imgurl != null) {
                        // A new loader is built for each reply, over the base activity's request
                        // queue and image cache.
                        ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
                        mCarImg.setImageUrl(imgurl, imageLoader);
                    }
                } else if (FOURS_CARDETAIL_KEY.equals(tag)) {
                    // Null when detaillist is missing or empty, in which case nothing changes.
                    List<ComparisonItem> list = parseCarDetail(response);//把车的具体参数组装成list
                    if (list != null) {
                        // The whole list is filed under its first item's code, so all items of one
                        // reply are taken to belong to one group. For example, a reply whose first
                        // item has code 19 is stored under 19 and, since that is the cgby first
                        // code, opens group 0.
                        mAdapter.addChild(list.get(0).code, list);
                        mAdapter.notifyDataSetChanged();
                        String code = list.get(0).code;
                        if (JBCS_FIRST_CODE.equals(code) || CGBY_FIRST_CODE.equals(code) || BXJR_FIRST_CODE.equals(code)) {
                            //如果是某个tab第一项的数据,展开第一个分组
                            mExpandableListView.expandGroup(0);
                        }
                        //在ScrollView中正确显示ExpandableListView
                        setExpandableListViewHeightBasedOnChildren(mExpandableListView);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(String tag, VolleyError error) {
            // Only connection failures are reported; other Volley errors pass silently.
            if (error.getCause() != null && error.getCause() instanceof ConnectException) {
                showToast("无网络连接");
            }
        }
    };

    /**
     * 把车款参数装入map中
     * mCarModelMap:key是jbcs cgby bxjr,value是对应的车型列表
     *
     * @param response
     */
    private void parseCarTypeMap(JSONObject response) {
        // Clearing first makes a repeated group-list reply replace the tab lists rather than merge
        // into them.
        mCarModelMap.clear();

        JSONArray array = response.optJSONArray("jbcs");
        List<CarModelType> jbcsTypes = new ArrayList<CarModelType>();
        // Each list goes into the map before it is filled, so a missing array still leaves an
        // empty list under its key.
        mCarModelMap.put(TAB1, jbcsTypes);
        parseCarTypeArray(array, jbcsTypes);

        array = response.optJSONArray("cgby");
        List<CarModelType> cgbyTypes = new ArrayList<CarModelType>();
        mCarModelMap.put(TAB2, cgbyTypes);
        parseCarTypeArray(array, cgbyTypes);

        array = response.optJSONArray("bxjr");
        List<CarModelType> bxjrTypes = new ArrayList<CarModelType>();
        mCarModelMap.put(TAB3, bxjrTypes);
        parseCarTypeArray(array, bxjrTypes);

    }

    /**
     * 解析车型列表并且把数据放入对应的集合中
     *
     * @param array 包含某一类数据的json
     * @param list  用于存储返回的车型model的集合
     */
    private void parseCarTypeArray(JSONArray array, List<CarModelType> list) {
        // A missing or empty array leaves the given list empty.
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarTypeArray(), array is empty");
            return;
        }
        JSONObject obj;
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // Every element is read as a JSON object; code and name become empty strings when
            // absent.
            obj = array.optJSONObject(i);
            CarModelType mcmt = new CarModelType();
            mcmt.code = obj.optString("code");
            mcmt.name = obj.optString("name");
            list.add(mcmt);
        }
    }

    /**
     * 返回车款的参数
     */
    private List<CarModelType> parseCarType(JSONObject response) {
        LogUtil.debug("parseCarType=" + response.toString());
        // Reads a typelist array into new CarModelType items, and returns null rather than an
        // empty list when the array is missing or empty.
        JSONArray array = response.optJSONArray("typelist");
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarType(), no typelist jsonarray");
            return null;
        }
        int len = array.length();
        JSONObject jsonObj;
        List<CarModelType> mCarTypes = new ArrayList<CarModelType>();
        for (int i = 0; i < len; i++) {
            jsonObj = array.optJSONObject(i);
            CarModelType mcmt = new CarModelType();
            mcmt.code = jsonObj.optString("code");
            mcmt.name = jsonObj.optString("name");
            mCarTypes.add(mcmt);
        }
        return mCarTypes;
    }

    /**
     * 返回车的参数组装成的list
     */
    private List<ComparisonItem> parseCarDetail(JSONObject response) {
        LogUtil.debug("parseCarDetail=" + response.toString());
        // Each detaillist element yields one ComparisonItem with name, value and code; missing
        // fields become empty strings.
        JSONArray array = response.optJSONArray("detaillist");
        if (array == null || array.length() == 0) {
            LogUtil.debug("parseCarDetail(), no detaillist jsonarray");
            return null;
        }
        int len = array.length();
        JSONObject jsonObj;
        List<ComparisonItem> mCarDetails = new ArrayList<ComparisonItem>();
        for (int i = 0; i < len; i++) {
            jsonObj = array.optJSONObject(i);
            ComparisonItem ci = new ComparisonItem();
            ci.name = jsonObj.optString("name");
            ci.value = jsonObj.optString("value");
            ci.code = jsonObj.optString("code");
            mCarDetails.add(ci);
        }
        return mCarDetails;
    }

    /**
     * 设置可折叠的ExpandableListView的高度
     *
     * @param expandableListView
     */
    private void setExpandableListViewHeightBasedOnChildren(ExpandableListView expandableListView) {
        // Guards calls made before the first adapter is set.
        if (mAdapter == null) {
            return;
        }
        // Adds 41dp for each group row and 41dp for each child row of every expanded group. For
        // example, 3 groups with group 0 expanded over 5 children give 8 rows, or 8 × 41 = 328dp,
        // each step converted to pixels.
        int h = 0;
        int numGroup = mAdapter.getGroupCount();
        int isExpandGroupCount = 0;
        for (int i = 0; i < numGroup; i++) {
            h += DensityUtil.dip2px(this, 41);
            if (expandableListView.isGroupExpanded(i)) {
                isExpandGroupCount++;
                int numChild = mAdapter.getChildrenCount(i);
                for (int j = 0; j < numChild; j++) {
                    h += DensityUtil.dip2px(this, 41);
                }
            }
        }
        // With more than four groups expanded, a further isExpandGroupCount dp is subtracted; with
        // 5 expanded that is dip2px(5).
        if (isExpandGroupCount > 4) {//如果展开的GroupItem个数大于4,减去等于个数的dp值
            h -= DensityUtil.dip2px(this, isExpandGroupCount);
        }
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        params.height = h;
        // The fixed height makes room for every counted row at once, so the list does not need to
        // scroll itself.
        expandableListView.setLayoutParams(params);
    }

    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returning false leaves child clicks to the default handling.
            return false;
        }
    };

    /**
     * 点击分组时,如果还没有该分组的数据则请求
     */
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Requests a group's children the first time it is tapped. Returning false still lets
            // the list expand the group, and the rows fill in when the reply arrives.
            CarModelType groupModel = mAdapter.getGroup(groupPosition);
            String code = groupModel.code;
            if (!mAdapter.isContainCode(code)) {
                doCarDetail(groupModel.code);
            }
            return false;
        }
    };

    /**
     * 在ScrollView中正确显示ExpandableListView
     */
    private ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Expanding changes the visible row count, so the height is recomputed.
            setExpandableListViewHeightBasedOnChildren(mExpandableListView);
        }
    };

    /**
     * 在ScrollView中正确显示ExpandableListView
     */
    private ExpandableListView.OnGroupCollapseListener mOnGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            // Collapsing removes child rows, so the height shrinks to match.
            setExpandableListViewHeightBasedOnChildren(mExpandableListView);
        }
    };

}
