/*
 * Opens with one request for the analysis list and shows the reports it returns in a list. The
 * type given to doConnection comes back as the Result type, which both doFetchData and
 * doProcessData match. Any other type is left to the base activity.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.model.Report;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.ReportAdapter;

import java.util.List;

/**
 * 分析报告: the reports from CustomerManage.getAnalysisList (10029) in ReportAdapter.
 */
public class ReportActivity extends WYBaseActivity {
	private ListView mLvList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_list);
		initActionBar("分析报告", -1);
		mLvList = findViewById(R.id.lv_list);
		// The empty view shows until the adapter has rows, and stays if the list comes back empty.
		mLvList.setEmptyView(findViewById(R.id.tvNoData));
		doConnection(Constant.TEST_ANALYSIS_LIST_TYPE);
	}

	@Override
	public Result doFetchData(Object param) throws Exception {
		Result result = (Result) param;
		if (result.getType() == Constant.TEST_ANALYSIS_LIST_TYPE) {
			return new CustomerManage(ct).getAnalysisList();
		}
		return super.doFetchData(param);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doProcessData(Object param) throws Exception {
		Result result = (Result) param;
		if (result.getType() == Constant.TEST_ANALYSIS_LIST_TYPE) {
			mLvList.setAdapter(new ReportAdapter(ct, (List<Report>) result.getData()));
			return;
		}
		super.doProcessData(param);
	}
}
