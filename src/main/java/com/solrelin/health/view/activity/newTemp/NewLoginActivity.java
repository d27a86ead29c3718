/*
 * Signs in with a phone number and password. The phone field is prefilled with the last account
 * kept in WYSp, the inputs are checked in order, and a login request goes out through the
 * inherited user manager. On success, the account and password are written back to WYSp, the main
 * screen opens and this one finishes. Two links open sign-up and password reset.
 */
package com.solrelin.health.view.activity.newTemp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.selbetor.pw.view.activity.newTemp.RegisterActivity;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.ForgetPwdActivity;
import com.solrelin.health.view.activity.MainActivity;

/**
 * Sign-in with phone and password (10000); keeps the account for later re-logins and opens the
 * main screen. Links to sign-up and password reset.
 */
public class NewLoginActivity extends YMActivity {
    private EditText mEtPhone, mEtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        mEtPhone = findViewById(R.id.edt_user);
        mEtPwd = findViewById(R.id.edt_password);
        // The successful login below writes the "sp.accout" key, so the last signed-in number
        // reappears here.
        mEtPhone.setText(WYSp.getString("sp.accout", ""));
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_regist:
                ActivitySwitcher.getINSTANCE().gotoActivity(this, RegisterActivity.class);
                break;
            case R.id.tv_forget_pwd:
                ActivitySwitcher.getINSTANCE().gotoActivity(this, ForgetPwdActivity.class);
                break;
            default:
                break;
        }
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        // Only the first failing check is reported, in this order: empty phone, then phone format
        // via isMobileNO, then empty password.
        if (TextUtil.isEmpty(phone)) {
            CommonUtil.makeCustomToast(ct, "请输入手机号码");
        } else if (!CommonUtil.isMobileNO(phone)) {
            CommonUtil.makeCustomToast(ct, "请输入正确的手机号码");
        } else if (TextUtil.isEmpty(pwd)) {
            CommonUtil.makeCustomToast(ct, "请输入密码");
        } else {
            mUser.setUsername(phone);
            mUser.setPassword(pwd);
            // The user object is fully filled, including the current time as timestamp, before the
            // request starts, because doFetchData reads it from mUser.
            mUser.setTimestamp(System.currentTimeMillis());
            showDialog("正在登录...");
            doConnection(Constant.LOGIN_TASK_TYPE);
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                return mUserManage.login(mUser);
            default:
                // Other types come back unchanged rather than going to a base fetch.
                return result;
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                // The stored values are the trimmed inputs that login put into mUser.
                WYSp.putString("sp.accout", mUser.getUsername());
                WYSp.putString("sp.password", mUser.getPassword());
                ActivitySwitcher.getINSTANCE().gotoActivity(this, MainActivity.class);
                finish();
                break;
            default:
                break;
        }
    }
}
