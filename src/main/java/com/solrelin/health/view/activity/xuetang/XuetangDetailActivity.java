/*
 * Fetches one reading by the id in the starting intent and fills the labels from it: onCreate
 * starts the request behind a loading dialog, doFetchData hands the id to ProductManage, and
 * doProcessData writes each field once the answer comes back.
 */
package com.solrelin.health.view.activity.xuetang;

import android.os.Bundle;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;

/**
 * One reading (10063) of the id the table hands on: value, period, time, its range and status, memo.
 */
public class XuetangDetailActivity extends WYBaseActivity {
    /**
     * Indexed by the reading's period number, so that number must be 0 to 6.
     */
    private static final String[] PERIODS = {"空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前"};
    /**
     * Indexed by the reading's status, so that status must be 0 to 2.
     */
    private static final String[] STATUS = {"正常", "偏高", "偏低"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_detail);
        initActionBar("血糖详情", -1);
        showDialog("正在加载...");
        doConnection(Constant.DATA_XT_GET_TYPE, getIntent().getStringExtra("id"));
    }

    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_XT_GET_TYPE:
                // The id passed to doConnection in onCreate comes back here as the first object of
                // the request.
                return new ProductManage(ct).getXtDetail((String) result.getObjs()[0]);
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.DATA_XT_GET_TYPE:
                closeDialog();
                XueTang xt = (XueTang) result.getData();
                // E.g. a value of 5.6 shows as "5.6mmol/L"; the range line below joins start and
                // end the same way, e.g. "3.9~6.1mmol/L".
                show(R.id.tv_shuzhi, xt.getXtValue() + "mmol/L");
                show(R.id.tv_type, PERIODS[xt.getXtJcsjd()]);
                show(R.id.tv_check_times, CommonUtil.getDate(xt.getXtJcsjStamp()));
                show(R.id.tv_franges, xt.getStart() + "~" + xt.getEnd() + "mmol/L");
                show(R.id.tv_status, STATUS[xt.getStatus()]);
                show(R.id.tv_beizhu, xt.getXtMemo());
                break;
            default:
                break;
        }
    }
}
