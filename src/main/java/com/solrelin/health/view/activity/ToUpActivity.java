/*
 * Collects a recharge amount and sends it with the card number from the launching intent and the
 * stored key, then hands the returned pay info to WXPayUtil. The payment record travels as the
 * first object of the Result. The answer's data is again a PayMent, this time carrying the pay
 * info. The screen closes only when the payment reports success.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridarix.cache.PWYSp;
import com.bridarix.util.TextUtil;
import com.bridarix.util.WXPayUtil;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.PayMentManage;
import com.solrelin.health.model.PayMent;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;

/**
 * 充值: the amount goes to the card as a recharge (10037); the WeChat answer is paid through
 * WXPayUtil.
 */
public class ToUpActivity extends WYBaseActivity {
    private EditText edtMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_up);
        initActionBar("充值", -1);
        edtMoney = findViewById(R.id.edt_money);
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_pay) {
            return;
        }
        String money = edtMoney.getText().toString().trim();
        // Only an empty amount is refused here; the text is trimmed, so an amount of spaces counts
        // as empty, and any other text is sent as typed.
        if (TextUtil.isEmpty(money)) {
            CommonUtil.makeCustomToast(ct, "请输入充值金额");
            return;
        }
        PayMent pay = new PayMent();
        pay.setNum(getIntent().getStringExtra("num"));
        pay.setMoney(money);
        // Detail "2" asks for the WeChat answer, a JSON object of pay info.
        pay.setDetail("2");
        pay.setMemo("充值");
        doConnection(Constant.CUSTOMER_CARD_RECHARGE_TYPE, pay, PWYSp.getString("sp.key", ""));
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.CUSTOMER_CARD_RECHARGE_TYPE) {
            // result.getObjs()[0] is the PayMent passed to doConnection in onClick, and the Result
            // itself goes along with it.
            return new PayMentManage(ct).recharge((PayMent) result.getObjs()[0], result);
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() != Constant.CUSTOMER_CARD_RECHARGE_TYPE) {
            super.doProcessData(param);
            return;
        }
        WXPayUtil.pay(ct, ((PayMent) result.getData()).getPayInfo(), new WXPayUtil.WXPayListener() {
            @Override
            public void result(int errcode, String msg) {
                // The message is shown for every outcome, but only errcode 0 closes the screen, so
                // a failed or cancelled payment leaves the amount in place for another try.
                CommonUtil.makeCustomToast(ct, msg);
                if (errcode == 0) {
                    finish();
                }
            }
        });
    }
}
