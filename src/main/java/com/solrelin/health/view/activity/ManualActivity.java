/*
 * Shows the user manual layout under a titled action bar, with no state or requests.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;

import com.bridarix.view.activity.BaseActivity;
import com.selbetor.pw.R;

/**
 * 使用手册
 */
public class ManualActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual);
		initActionBar("使用手册", -1);
	}
}
