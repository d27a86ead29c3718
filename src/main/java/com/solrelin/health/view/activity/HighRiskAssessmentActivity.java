/*
 * Lists the user's past assessment results and starts a new questionnaire. The list is requested
 * again in every onResume, so results submitted in HighRiskAssessmentQuestionActivity appear on
 * return. doProcessData hands the answer to the adapter, and other request types fall through to
 * the base class.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.model.HighRiskAssessmentResult;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.adapter.HighRiskAssessmentResultListAdapter;

import java.util.List;

/**
 * 高危测评: the past results (10066) and the start of a new questionnaire.
 */
public class HighRiskAssessmentActivity extends WYBaseActivity {
    private HighRiskAssessmentResultListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_risk_assessment);
        initActionBar("高危测评", -1);
        // Created empty; it gets data only when GET_QUESTION_RESULT is answered.
        adapter = new HighRiskAssessmentResultListAdapter(ct);
        ((ListView) findViewById(R.id.mResultList)).setAdapter(adapter);
        findViewById(R.id.btn_start_jc).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        doConnection(Constant.GET_QUESTION_RESULT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_start_jc) {
            ActivitySwitcher.getINSTANCE().gotoActivity(ct, HighRiskAssessmentQuestionActivity.class);
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.GET_QUESTION_RESULT) {
            // A CustomerManage is built from ct for each request.
            return new CustomerManage(ct).getHighRiskAssessmentQuestionResult();
        }
        return super.doFetchData(param);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.GET_QUESTION_RESULT) {
            // The answer's data is cast unchecked to a list of results.
            adapter.setDatas((List<HighRiskAssessmentResult>) result.getData());
        } else {
            super.doProcessData(param);
        }
    }
}
