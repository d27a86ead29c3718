/*
 * Fetches the weekly weight-gain graph as soon as the screen opens. When it arrives, the
 * pre-pregnancy BMI range and the recommended gain range are written into one text line, and the
 * whole graph goes to the chart view. Only this one request type is handled here; any other type
 * goes to the base class.
 */
package com.solrelin.health.view.activity.monitor;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.WeightGraph;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;
import com.solrelin.health.view.widget.WeightChartView;

/**
 * 体重曲线: the gain by week against the guide (getWeightListGraph).
 */
public class WeightChartActivity extends WYBaseActivity {
    private TextView tvBmi;
    private WeightChartView chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_chartview);
        initActionBar("体重曲线", -1);
        tvBmi = findViewById(R.id.tv_bmi);
        // The chart is not looked up by id. It must be the first child of ll_charview, and the
        // cast fails if the layout puts anything else there.
        chart = (WeightChartView) ((ViewGroup) findViewById(R.id.ll_charview)).getChildAt(0);
        doConnection(Constant.WEIGHT_LIST_GRAPH_TYPE);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        if (((Result) param).getType() == Constant.WEIGHT_LIST_GRAPH_TYPE) {
            return new ProductManage(ct).getWeightListGraph();
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        // A null payload leaves the text and the chart as laid out.
        if (result.getType() == Constant.WEIGHT_LIST_GRAPH_TYPE && result.getData() != null) {
            WeightGraph g = (WeightGraph) result.getData();
            // Each range is read as its first two entries, so bmiArea and growthArea need at least
            // two elements. With growthArea [a, b], the text ends "推荐增重 a~bkg".
            tvBmi.setText("孕前BMI " + g.getBmiArea().get(0) + "~" + g.getBmiArea().get(1) + "，孕期推荐增重 "
                    + g.getGrowthArea().get(0) + "~" + g.getGrowthArea().get(1) + "kg");
            chart.setGraph(g);
        }
    }
}
