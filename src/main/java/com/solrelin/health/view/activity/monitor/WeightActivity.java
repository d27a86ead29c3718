/*
 * Collects the pre-pregnancy weight and height through two number wheels and sends them to the
 * server as the first weight record. A click on either text opens a picker, and the picked value
 * is written into that text. Save checks that both are filled, packs them into a Weight and issues
 * the first-add request. When that request succeeds, the first-time flag in WYSp is cleared and
 * the screen closes. WeightMonitorActivity also uses pick for its own weight field.
 */
package com.solrelin.health.view.activity.monitor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridarix.common.PubConstant;
import com.bridarix.view.widget.wheelview.NumberPicker;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Weight;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;

/**
 * 孕前体重: the first time, the pre-pregnancy weight and height (firstAdd).
 */
public class WeightActivity extends WYBaseActivity {
    private TextView tvWeight, tvHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        initActionBar("孕前体重", -1);
        tvWeight = findViewById(R.id.tv_weight);
        tvHeight = findViewById(R.id.tv_height);
        tvWeight.setOnClickListener(this);
        tvHeight.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /** Picks a number on the wheels of the given NumberPicker type into tv. */
    static void pick(WYBaseActivity a, int type, int start, final TextView tv) {
        NumberPicker np = new NumberPicker(a, type);
        np.initNumberPicker(start, 0);
        np.show(new NumberPicker.NumberPickerListener() {
            @Override
            public void dataPick(String num) {
                tv.setText(num);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_weight:
                // Type 1 is the weight wheel opening at 50, and type 2 below is the height wheel
                // opening at 160. WeightMonitorActivity uses the same type 1 and start.
                pick(this, 1, 50, tvWeight);
                break;
            case R.id.tv_height:
                pick(this, 2, 160, tvHeight);
                break;
            case R.id.btn_save:
                // Both texts start empty and only a pick fills them, so an empty one means nothing
                // was chosen yet. In that case the toast shows and nothing is sent.
                if (tvWeight.length() == 0 || tvHeight.length() == 0) {
                    CommonUtil.makeCustomToast(ct, "请选择孕前体重和身高");
                    break;
                }
                Weight weight = new Weight();
                // The picked texts are sent as strings, without parsing.
                weight.setPregestationalWeight(tvWeight.getText().toString());
                weight.setPregestationalHeight(tvHeight.getText().toString());
                doConnection(Constant.WEIGHT_FIRST_ADD_TYPE, weight);
                break;
            default:
                break;
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        // The Result's type is the one passed to doConnection, and getObjs holds its extra
        // argument, here the Weight built in onClick.
        Result result = (Result) param;
        if (result.getType() == Constant.WEIGHT_FIRST_ADD_TYPE) {
            return new ProductManage(ct).firstAdd((Weight) result.getObjs()[0]);
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        if (((Result) param).getType() == Constant.WEIGHT_FIRST_ADD_TYPE) {
            // Clearing the flag stops WeightMonitorActivity.checkFirst from opening this screen
            // again.
            WYSp.putBoolean(PubConstant.IS_FIRST_TEST_WEIGHT, false);
            CommonUtil.makeCustomToast(ct, "保存成功");
            finish();
        }
    }
}
