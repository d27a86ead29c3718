/*
 * Resets a forgotten password with two requests that share mUser. The captcha button validates the
 * phone and asks for an SMS code. The confirm button validates the phone, code and password, then
 * asks for the reset. checkPhone writes the phone into mUser each time it passes, so the number in
 * the sent-code message is the one last validated. doFetchData turns each request type into a
 * mUserManage call, doProcessData reacts to the answer, and doErrorData re-enables the captcha
 * button after a failed request.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridarix.util.DialogToastUtil;
import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.YMActivity;

/**
 * Password reset: phone, captcha sent by SMS (10001), new password (10004); on success back to
 * sign-in.
 */
public class ForgetPwdActivity extends YMActivity {
    /**
     * Phone, captcha and new-password inputs; their text is read and trimmed only when a button is
     * clicked.
     */
    private EditText mEtPhone, mEtYzm, mEtPwd;
    private TextView mTvGetYzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initActionBar("忘记密码", -1);
        mEtPhone = findViewById(R.id.et_phone);
        mEtYzm = findViewById(R.id.et_yzm);
        mEtPwd = findViewById(R.id.edt_password);
        mTvGetYzm = findViewById(R.id.tv_yzm);
        mTvGetYzm.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_yzm:
                if (checkPhone()) {
                    // Stays disabled until the send request is answered in doProcessData or
                    // doErrorData, so repeated taps can't ask for several codes at once.
                    mTvGetYzm.setEnabled(false);
                    doConnection(Constant.SEND_CODE_TYPE);
                }
                break;
            case R.id.btn_confirm:
                resetPwd();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for a non-empty phone that isMobileNO accepts, and only then writes it
     * into mUser as the username. On false, a toast says which check failed and mUser keeps its
     * old username.
     */
    private boolean checkPhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtil.isEmpty(phone)) {
            CommonUtil.makeCustomToast(ct, "请输入手机号码");
        } else if (!CommonUtil.isMobileNO(phone)) {
            CommonUtil.makeCustomToast(ct, "请输入正确的手机号码");
        } else {
            mUser.setUsername(phone);
            return true;
        }
        return false;
    }

    private void resetPwd() {
        String yzm = mEtYzm.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        // The phone is checked again here, so a number edited after the code was sent is the one
        // the reset uses.
        if (!checkPhone()) {
            return;
        }
        if (TextUtil.isEmpty(yzm)) {
            CommonUtil.makeCustomToast(ct, "请输入验证码");
        } else if (TextUtil.isEmpty(pwd)) {
            CommonUtil.makeCustomToast(ct, "请输入密码");
        } else if (pwd.length() < 6) {
            CommonUtil.makeCustomToast(ct, "密码要求由6-16位数字或字母组成");
        } else {
            mUser.setCaptcha(yzm);
            mUser.setPassword(pwd);
            // A loading dialog is shown only for the reset request, not for sending the code.
            showDialog("正在加载中...");
            doConnection(Constant.RESET_PASSWORD_TYPE);
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.SEND_CODE_TYPE:
                return mUserManage.sendYZCode(mUser);
            case Constant.RESET_PASSWORD_TYPE:
                return mUserManage.resetPwd(mUser);
            // Any other type returns the request Result unchanged.
            default:
                return result;
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.SEND_CODE_TYPE:
                // Re-enabled once the code is sent, so the user can ask for another.
                mTvGetYzm.setEnabled(true);
                DialogToastUtil.showMessage(this, "验证码已发送至手机号:\r\n+86 " + mUser.getUsername());
                break;
            case Constant.RESET_PASSWORD_TYPE:
                CommonUtil.makeCustomToast(ct, "密码重置成功");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        // Runs after a failure of either request type, so the captcha button is usable again even
        // when the reset failed.
        mTvGetYzm.setEnabled(true);
        super.doErrorData(param);
    }
}
