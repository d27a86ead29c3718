/*
 * Records a day's weight. The date defaults to today and the weight comes from the shared number
 * wheel. Save first asks the server whether that day already has a record: if so, the stored
 * weight, week and gain are shown; if not, a Weight with the picked value and date is sent. The
 * screen also opens the record list and the chart. It opens WeightActivity for the pre-pregnancy
 * data when the WYSp first-time flag is true or when the server answers with code WEI_000003.
 */
package com.solrelin.health.view.activity.monitor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridarix.common.PubConstant;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Weight;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 体重管理: a day's weight, checked (isWeightChecked: a day measured already shows its record) and
 * saved (addWeight); links to the records and the chart. The first time it asks for the
 * pre-pregnancy weight and height (WeightActivity).
 */
public class WeightMonitorActivity extends WYBaseActivity {
    private TextView tvDate, tvWeight, tvInfo;
    /**
     * Keeps checkFirst from opening WeightActivity more than once per instance, since it runs both
     * in onCreate and after the account info answer.
     */
    private boolean asked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_monitor);
        initActionBar("体重管理", -1);
        tvDate = findViewById(R.id.tv_date);
        tvWeight = findViewById(R.id.tv_weight);
        tvInfo = findViewById(R.id.tv_info);
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        tvDate.setOnClickListener(this);
        tvWeight.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.llayout_record).setOnClickListener(this);
        findViewById(R.id.ll_charview).setOnClickListener(this);
        checkFirst();
    }

    private void checkFirst() {
        // The flag defaults to false, so WeightActivity opens only when true has been stored.
        // WeightActivity itself stores false after a successful save.
        if (!asked && WYSp.getBoolean(PubConstant.IS_FIRST_TEST_WEIGHT, false)) {
            asked = true;
            ActivitySwitcher.getINSTANCE().gotoActivity(ct, WeightActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_date:
                // A new date makes the shown "already measured" line stale, so it is cleared.
                CommonUtil.showTimePopupWindow(ct, tvDate, false, false, false);
                tvInfo.setText("");
                break;
            case R.id.tv_weight:
                WeightActivity.pick(this, 1, 50, tvWeight);
                break;
            case R.id.btn_save:
                // The weight text stays empty until a wheel pick, so an empty text means nothing
                // was chosen.
                if (tvWeight.length() == 0) {
                    CommonUtil.makeCustomToast(ct, "请选择体重");
                    break;
                }
                try {
                    // The date text is parsed with the same pattern it was written with. This
                    // gives midnight of that day in the default time zone as epoch milliseconds,
                    // and the check request carries that Long.
                    doConnection(Constant.WEIGHT_MEASURE_CHECK_TYPE,
                            new SimpleDateFormat("yyyy-MM-dd").parse(tvDate.getText().toString()).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llayout_record:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, WeightRecordActivity.class);
                break;
            case R.id.ll_charview:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, WeightChartActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.WEIGHT_MEASURE_CHECK_TYPE:
                return new ProductManage(ct).isWeightChecked((Long) result.getObjs()[0]);
            case Constant.WEIGHT_ADD_TYPE:
                return new ProductManage(ct).addWeight((Weight) result.getObjs()[0]);
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            // The first-time flag is read again once the account info answer has arrived.
            case Constant.ACCOUNT_INFO_TYPE:
                checkFirst();
                break;
            case Constant.WEIGHT_MEASURE_CHECK_TYPE:
                Weight had = (Weight) result.getData();
                // A non-null record means the day was already measured. Its values replace the
                // picked weight and no add request follows.
                if (had != null) {
                    tvWeight.setText(had.getTestWeight() + "");
                    tvInfo.setText("该日已测量：孕" + had.getGestationalWeek() + "周，增重" + had.getHeigherVal() + "kg");
                    break;
                }
                Weight weight = new Weight();
                // The add request is issued only from here, after the check found no record for
                // the day. parseDouble reads the wheel's text.
                weight.setWeight(Double.parseDouble(tvWeight.getText().toString()));
                weight.setTestDate(tvDate.getText().toString());
                doConnection(Constant.WEIGHT_ADD_TYPE, weight);
                break;
            case Constant.WEIGHT_ADD_TYPE:
                CommonUtil.makeCustomToast(ct, "保存成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        super.doErrorData(param);
        // WEI_000003: no pre-pregnancy weight yet
        if ("WEI_000003".equals(((Result) param).getResultCode())) {
            ActivitySwitcher.getINSTANCE().gotoActivity(ct, WeightActivity.class);
        }
    }
}
