/*
 * Requests the list of weight measurements once in onCreate. When the answer of that type comes
 * back, it is shown through WeightAdapter in the screen's only ListView. Other request types fall
 * through to the base class in both callbacks.
 */
package com.solrelin.health.view.activity.monitor;

import android.os.Bundle;
import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Weight;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;
import com.solrelin.health.view.adapter.WeightAdapter;

import java.util.List;

/**
 * 体重记录: the measurements with their week, gain and status (getWeightList).
 */
public class WeightRecordActivity extends WYBaseActivity {
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_record);
        initActionBar("体重记录", -1);
        lv = findViewById(R.id.lv);
        doConnection(Constant.WEIGHT_LIST_TYPE);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        if (((Result) param).getType() == Constant.WEIGHT_LIST_TYPE) {
            return new ProductManage(ct).getWeightList();
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        if (result.getType() == Constant.WEIGHT_LIST_TYPE) {
            // The payload is cast unchecked to a list of Weight and passed to WeightAdapter as it
            // is.
            lv.setAdapter(new WeightAdapter(ct, (List<Weight>) result.getData()));
        }
    }
}
