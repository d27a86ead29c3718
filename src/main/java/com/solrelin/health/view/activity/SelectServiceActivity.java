package com.solrelin.health.view.activity;

import android.os.Bundle;

import com.bridarix.common.Common;
import com.selbetor.pw.R;

/**
 * 选择服务: the service page, where the user chooses a service, in the app's web view.
 */
public class SelectServiceActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "选择服务");
		getIntent().putExtra("url", Common.HOST + "page/oprt/index.html#/index");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_service;
	}
}
