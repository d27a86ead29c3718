package com.solrelin.health.view.activity.taxin;

import android.os.Bundle;

import com.selbetor.pw.R;
import com.solrelin.health.model.Result;
import com.solrelin.health.view.activity.newTemp.YMActivity;

/**
 * 胎心回放 (activity_new_taixin).
 */
public class NewTaixinActivity extends YMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_taixin);
		initActionBar("胎心回放", -1);
	}

	@Override
	public Result doFetchData(Object param) throws Exception {
		return (Result) param;
	}
}
