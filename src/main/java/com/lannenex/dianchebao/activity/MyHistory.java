/*
 * Shows the history layout under the my_history title and adds no other behavior.
 */
package com.lannenex.dianchebao.activity;

import android.os.Bundle;

import com.lannenex.dianchebao.R;

public class MyHistory extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhistory);
	}

	@Override
	protected String getNavTitle() {
		return getString(R.string.my_history);
	}
}
