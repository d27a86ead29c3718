/*
 * Handles two requests on one screen: one asks the server to send a captcha for the card, the
 * other submits a withdrawal. The withdrawal is built from the four fields, the card number passed
 * in the intent and the stored key. Each request is matched by its type in doFetchData and
 * doProcessData. The captcha may be asked for any number of times; a withdrawal is sent only when
 * every field is filled, and its success closes the screen.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridarix.cache.PWYSp;
import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.PayMentManage;
import com.solrelin.health.model.Bank;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;

/**
 * 提现: asks for the card's captcha (10057) and sends the withdrawal to a bank card (10058).
 */
public class WithdrawActivity extends WYBaseActivity {
    private EditText edtMoney, edtBank, edtNumber, edtYzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initActionBar("提现", -1);
        ((TextView) findViewById(R.id.tv_money)).setText("可提现余额：￥ " + getIntent().getLongExtra("balance", 0) + ".00");
        edtMoney = findViewById(R.id.edt_money);
        edtBank = findViewById(R.id.edt_bank);
        edtNumber = findViewById(R.id.edt_number);
        edtYzm = findViewById(R.id.edt_yzm);
        findViewById(R.id.tv_get_yzm).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_get_yzm:
                doConnection(Constant.CUSTOMER_CARD_CAPTCHA_TYPE);
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are checked in screen order and only the first empty one is reported; for example,
     * amount and bank filled but card number empty gives just the card-number prompt. Values are
     * trimmed, so blanks count as empty.
     */
    private void submit() {
        Bank bank = new Bank();
        bank.setNum(getIntent().getStringExtra("num"));
        bank.setMoney(edtMoney.getText().toString().trim());
        bank.setBank(edtBank.getText().toString().trim());
        bank.setBankCard(edtNumber.getText().toString().trim());
        bank.setCaptcha(edtYzm.getText().toString().trim());
        bank.setMemo("提现");
        if (TextUtil.isEmpty(bank.getMoney())) {
            CommonUtil.makeCustomToast(ct, "请输入提现金额");
        } else if (TextUtil.isEmpty(bank.getBank())) {
            CommonUtil.makeCustomToast(ct, "请输入开户行");
        } else if (TextUtil.isEmpty(bank.getBankCard())) {
            CommonUtil.makeCustomToast(ct, "请输入银行卡号");
        } else if (TextUtil.isEmpty(bank.getCaptcha())) {
            CommonUtil.makeCustomToast(ct, "请输入验证码");
        } else {
            // The Bank object becomes the first object of the Result, and doFetchData passes it on
            // together with the Result itself.
            doConnection(Constant.CUSTOMER_CARD_CASH_TYPE, bank, PWYSp.getString("sp.key", ""));
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.CUSTOMER_CARD_CAPTCHA_TYPE:
                // mUserManage comes from the base activity; this request carries no argument.
                return mUserManage.getCardCaptcha();
            case Constant.CUSTOMER_CARD_CASH_TYPE:
                return new PayMentManage(ct).askForCardCash((Bank) result.getObjs()[0], result);
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.CUSTOMER_CARD_CAPTCHA_TYPE:
                CommonUtil.makeCustomToast(ct, "验证码已发送");
                break;
            case Constant.CUSTOMER_CARD_CASH_TYPE:
                // A submitted withdrawal closes the screen, while the captcha reply above only
                // shows a message and keeps the screen open.
                CommonUtil.makeCustomToast(ct, "提现申请已提交");
                finish();
                break;
            default:
                super.doProcessData(param);
                break;
        }
    }
}
