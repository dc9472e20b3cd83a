/*
 * Shows a paged, pull-to-refresh list of entries for the shop in FoursMemory.sShopid, fetched
 * twenty at a time from the riderslistsub endpoint. The page field holds the number of the next
 * page to ask for. Each request passes page++, and every failed, rejected or empty reply undoes
 * that with page--. Parsed TeHuiInfo items are appended to mInfos, which the SpecialAdapter
 * renders, and tapping a row opens ContentInfoActivity for that entry. onRefresh clears the list
 * and restarts from page 1.
 */
package com.lannenex.dianchebao.activity.fours;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.android.volley.toolbox.ImageLoader;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.BaseActivity;
import com.lannenex.dianchebao.activity.ContentInfoActivity;
import com.lannenex.dianchebao.activity.adapter.SpecialAdapter;
import com.lannenex.dianchebao.entity.TeHuiInfo;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.list.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheyouActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Rows asked for per request; a reply with exactly this many rows is taken to mean more pages
     * may follow.
     */
    private static final int pageSize = 20;
    private XListView mSpeListview;
    private SpecialAdapter mAdapter;
    private List<TeHuiInfo> mInfos;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        initView();
        // Requests page 1 and leaves page at 2, so the first load-more asks for page 2.
        requestTeHui(page++);
    }

    private void requestTeHui(int page) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page", Integer.toString(page));
        param.put("pageSize", Integer.toString(pageSize));
        // The shop id is read from the static FoursMemory.sShopid at each request, so a change
        // there affects the following pages.
        param.put("shopId", FoursMemory.sShopid);
        // A null key is passed since this activity sends only one kind of request; the reply
        // arrives in mJsonHook.
        JsonRequestMware.instance(this).request("/interfaces/info/riderslistsub.do", param,
                null, mJsonHook);
    }

    private void initView() {
        mSpeListview = (XListView) findViewById(R.id.spe_list);
        // Load-more stays off until a reply brings a full page, so a first page shorter than
        // pageSize never offers loading more.
        mSpeListview.setPullLoadEnable(false);
        mSpeListview.setXListViewListener(this);
        mSpeListview.setOnItemClickListener(mOnItemClickListener);
        mSpeListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // mInfos is handed to the adapter once and afterwards only added to or cleared, each
        // change followed by notifyDataSetChanged.
        mInfos = new ArrayList<TeHuiInfo>();
        ImageLoader imageLoader = new ImageLoader(mRequestQueue, mImageCache);
        mAdapter = new SpecialAdapter(this, mInfos, imageLoader);
        mSpeListview.setAdapter(mAdapter);
        mSpeListview.setDividerHeight(20);
    }

    @Override
    protected String getNavTitle() {
        return "车友";
    }

    private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
        @Override
        public void onResponse(String key, JSONObject response) {
            if (ResponseCodes.isResponseOK(response)) {
                List<TeHuiInfo> tmp = parseTeHui(response);
                if (tmp != null && !tmp.isEmpty()) {
                    LogUtil.debug("tmp.size()=" + tmp.size());
                    for (TeHuiInfo th : tmp) {
                        mInfos.add(th);
                    }
                    // Example: 20 rows keeps load-more on; 7 rows turns it off because a short
                    // page is read as the last one.
                    mSpeListview.setPullLoadEnable(tmp.size() == pageSize);
                }
                mAdapter.notifyDataSetChanged();
                // Nothing came back, so the page counter steps back to request this page again
                if (tmp == null || tmp.isEmpty()) {
                    page--;
                }
                // Stops whichever indicator, refresh or load-more, started this request.
                onLoad();
            } else {
                // The server reported failure, so the counter steps back and the same page is
                // asked for next time.
                page--;
                onLoad();
            }
        }

        @Override
        public void onErrorResponse(String key, VolleyError error) {
            page--;
            onLoad();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions are one ahead of mInfos indexes, so position 1 maps to mInfos.get(0).
            int index = position - 1;
            if (mInfos != null && mInfos.size() > index) {
                TeHuiInfo info = mInfos.get(index);
                Intent intent = new Intent(CheyouActivity.this, ContentInfoActivity.class);
                intent.putExtra("info_channelId", info.channelid);
                intent.putExtra("info_iid", info.iid);
                intent.putExtra("info_title", "车友详情");
                startActivity(intent);
            }
        }
    };


    /**
     * Parse {@link JSONObject}
     */
    private List<TeHuiInfo> parseTeHui(JSONObject jObject) {
        LogUtil.debug("parseTeHui=" + jObject.toString());
        JSONArray jsonArray = jObject.optJSONArray("infolist");
        List<TeHuiInfo> infos = null;
        // Returns null, not an empty list, when infolist is missing or empty; the hook treats null
        // and empty alike as no data.
        if (jsonArray == null || jsonArray.length() == 0) {
            LogUtil.debug("parseTeHui(), no infolist jsonarray");
            return infos;
        }
        int size = jsonArray.length();
        infos = new ArrayList<TeHuiInfo>(size);
        TeHuiInfo info = null;
        JSONObject jsonObject;
        for (int i = 0; i < size; i++) {
            jsonObject = jsonArray.optJSONObject(i);
            info = new TeHuiInfo();
            // Missing fields become empty strings through optString.
            info.iid = jsonObject.optString("iid");
            info.title = jsonObject.optString("title");
            info.imageurl = jsonObject.optString("imageurl");
            info.createtime = jsonObject.optString("createtime");
            info.channelid = jsonObject.optString("channelid");
            infos.add(info);
        }
        return infos;
    }

    @Override
    public void onRefresh() {
        // Clearing first empties the screen at once; page is then reset to 1 and advanced to 2 by
        // the post-increment.
        mInfos.clear();
        mAdapter.notifyDataSetChanged();
        page = 1;
        requestTeHui(page++);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page number held in page, then advances it; the hook steps it back if the
        // reply brings nothing.
        requestTeHui(page++);
    }

    private void onLoad() {
        mSpeListview.stopRefresh();
        mSpeListview.stopLoadMore();
        mSpeListview.setRefreshTime("刚刚");
    }
}
