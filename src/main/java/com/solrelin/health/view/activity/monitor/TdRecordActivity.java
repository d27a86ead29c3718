/*
 * Requests the server's fetal movement list once on opening and lays it out in a linear container.
 * Each week gets a heading with its gestational week, followed by that week's daily rows.
 */
package com.solrelin.health.view.activity.monitor;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taidong;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;
import com.solrelin.health.view.adapter.TdItemAdapter;

import java.util.List;

/**
 * 胎动记录: the server's daily counts (getTdList), a week each.
 */
public class TdRecordActivity extends WYBaseActivity {
    private LinearLayout llAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_td_record);
        initActionBar("胎动记录", -1);
        llAll = findViewById(R.id.ll_all);
        doConnection(Constant.DATA_LIST_TD_TYPE);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        if (((Result) param).getType() == Constant.DATA_LIST_TD_TYPE) {
            return new ProductManage(ct).getTdList();
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        if (result.getType() != Constant.DATA_LIST_TD_TYPE) {
            return;
        }
        // The container is cleared first, so a repeated reply replaces the content instead of
        // adding to it.
        llAll.removeAllViews();
        for (Taidong week : (List<Taidong>) result.getData()) {
            TextView title = new TextView(ct);
            // These padding values are in pixels.
            title.setPadding(24, 24, 24, 8);
            title.setText("孕" + week.getGestationalWeek() + "周");
            llAll.addView(title);
            TdItemAdapter adapter = new TdItemAdapter(ct, week.getTdData());
            // The adapter builds each row with no view to reuse, and the row is added directly, so
            // every day of every week becomes a view at once.
            for (int i = 0; i < adapter.getCount(); i++) {
                llAll.addView(adapter.getView(i, null, llAll));
            }
        }
    }
}
