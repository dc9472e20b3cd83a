/*
 * Shows a side-by-side comparison of two car models. The header takes both names from the CarModel
 * extras, then one request fetches both models' spec groups. The modelId1 groups are kept in order
 * in a list and the modelId2 groups in a map keyed by group name. loadData walks the list and adds
 * a ComparisonContentView only for groups whose name is also in the map.
 */
package com.lannenex.dianchebao.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.entity.ComparisonContent;
import com.lannenex.dianchebao.entity.ComparisonItem;
import com.lannenex.dianchebao.util.LogUtil;
import com.lannenex.dianchebao.util.ResponseCodes;
import com.lannenex.dianchebao.view.ComparisonContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型对比页<p/>
 * 查看对比结果
 */
public class ComparisonActivity extends BaseActivity {
	
	private LinearLayout mContent;
	private CarModel carModel1;
	private CarModel carModel2;
	private HashMap<String, ComparisonContent> model2;
	private List<ComparisonContent> modelList1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparison_content);

		// addHeader reads modelname from both objects, so both CarModel extras must be present
		// before initView runs.
		carModel1 = (CarModel) getIntent().getExtras().get("compare1");
		carModel2 = (CarModel) getIntent().getExtras().get("compare2");
		
		initView();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("modelId1", getIntent().getStringExtra("model1"));
		param.put("modelId2", getIntent().getStringExtra("model2"));
		// The key is null because this screen sends only this one request, so the hook never
		// checks it.
		JsonRequestMware.instance(this).request("/interfaces/car/comparedcarmodeldetail.do", param, null, mJsonHook);
	}
	
	private void initView(){
		mContent = (LinearLayout) findViewById(R.id.content);
		addHeader();
	}
	private void addHeader(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.comparison_content_header, null, false);
		TextView tv1 = (TextView) v.findViewById(R.id.name1);
		TextView tv2 = (TextView) v.findViewById(R.id.name2);
		tv1.setText(carModel1.modelname);
		tv2.setText(carModel2.modelname);
		mContent.addView(v);
	}
	private void loadData(){
		// modelList1 stays null until a successful reply is parsed. Rows appear in the group order
		// of modelId1.
		if(modelList1==null) return;
		for (ComparisonContent cc : modelList1) {
			String name = cc.name;
			// Groups present for only one model are dropped; for example, a group named in
			// modelId1 but absent from modelId2 gets no row.
			if (model2.containsKey(name)) {
				ComparisonContentView view = new ComparisonContentView(this, cc, model2.get(name));
				mContent.addView(view);
			}
		}
	}
	@Override
	protected String getNavTitle() {
		return "对比详情";
	}
	
	private JsonRequestMware.JsonHook mJsonHook = new JsonRequestMware.JsonHook() {
		@Override
		public void onResponse(String key, JSONObject response) {
			if(ResponseCodes.isResponseOK(response)){
				parseComparisonContent(response);
				loadData();
			}
		}
		@Override
		public void onErrorResponse(String key, VolleyError error) {
		}
	};
	
	private void parseComparisonContent(JSONObject response){
		LogUtil.debug("parseComparisonContent=" + response.toString());
		JSONArray array = response.optJSONArray("modelId1");
		JSONArray array2 = response.optJSONArray("modelId2");
		// Both collections are rebuilt on every parse, so a later reply replaces the earlier data
		// instead of adding to it.
		model2 = new HashMap<String, ComparisonContent>();
		modelList1 = new ArrayList<ComparisonContent>();
		
		// A null map sends the parsed groups to modelList1 in order. A map collects them by name
		// instead, so a repeated name in modelId2 keeps only its last group.
		parseContents(array, null);
		parseContents(array2, model2);
	}
	
	private void parseContents(JSONArray array, HashMap<String, ComparisonContent> model){
		if(array == null || array.length() == 0) return;
		int len = array.length();
		JSONObject object;
		String name;
		JSONArray array2;
		for (int i = 0; i < len; i++) {
			object = array.optJSONObject(i);
			name = object.optString("name");
			array2 = object.optJSONArray("data");
			// Groups without data items are skipped for either model, so an empty group can never
			// be matched or shown.
			if(array2==null || array2.length()==0) continue;
			
			ComparisonContent content = new ComparisonContent();
			content.name = name;
			if (model == null) {
				modelList1.add(content);
			} else {
				model.put(name, content);
			}
			// The content is stored before its items are filled, but it is the same object, so the
			// list or map still sees every item.
			parseItems(array2, content);
		}
	}
	
	private void parseItems(JSONArray array2, ComparisonContent content){
		int len = array2.length();
		JSONObject o;
		for (int i = 0; i < len; i++) {
			o = array2.optJSONObject(i);
			// Entries that are not objects are skipped. A missing name or value becomes an empty
			// string through optString.
			if(o==null) continue;
			ComparisonItem item = new ComparisonItem();
			item.name = o.optString("name");
			item.value = o.optString("value");
			content.data.add(item );
		}
	}
}
