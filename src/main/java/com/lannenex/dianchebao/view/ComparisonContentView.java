/*
 * Shows one comparison section: the first content's name as a title and a list whose adapter draws
 * on the data of both ComparisonContent objects. The list is sized to hold every row at a fixed
 * height, so it does not need to scroll within itself.
 */
package com.lannenex.dianchebao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.adapter.ComparisonAdapter;
import com.lannenex.dianchebao.entity.ComparisonContent;
import com.lannenex.dianchebao.util.DensityUtil;

public class ComparisonContentView extends LinearLayout {

	/**
	 * Row height in dp used to size the list.
	 */
	private static final float HEIGHT = 40;

	private Context mContext;
	private TextView mTitle;
	private ListView mListView;

	private ComparisonContent content;
	private ComparisonContent content2;

	public ComparisonContentView(Context context, ComparisonContent content,
			ComparisonContent content2) {
		super(context);
		mContext = context;

		((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.comparison_content, this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list);

		this.content = content;
		this.content2 = content2;

		loadContent();
	}

	private void loadContent() {
		mTitle.setText(content.name);
		ComparisonAdapter adapter = new ComparisonAdapter(mContext, content.data, content2.data);
		int count = adapter.getCount();
		int height = DensityUtil.dip2px(mContext, HEIGHT);
		android.view.ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		// Height is row count times 40dp; five rows at density 2 give 5 × 80 = 400px, which
		// assumes every row is exactly that tall.
		layoutParams.height = count * height;
		mListView.setLayoutParams(layoutParams);
		mListView.setAdapter(adapter);
	}

}
