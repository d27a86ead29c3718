/*
 * Runs the first registration screen: it checks a phone number, asks the server whether it is
 * free, requests an SMS code, and then hands the number, code and password to
 * RegisterFinishedActivity. Tapping the code link runs checkAccount through doConnection and, only
 * if that succeeds, runs sendYZCode. doFetchData chooses the request and doProcessData reacts,
 * both by Result type. A successful send starts a one-second countdown on the link, which stays
 * disabled until the countdown ends or a request fails.
 */
package com.selbetor.pw.view.activity.newTemp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridarix.util.DialogToastUtil;
import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.User;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.YMActivity;

/**
 * 一键注册第一步
 * 
 */
public class RegisterActivity extends YMActivity {
	public final static String TAG = "RegisterActivity";
	private EditText mEtNumber, mEtYzm, mEtPwd;
	private TextView mTvGetYzm;
	private Button mBtnNext;
	private User mUser;
	private String mPhoneNumber, mYzm, mPwd;
	private UserManage mUserManage;

	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the resend countdown; the runnable resets it to 60 once it reaches zero, so
	 * the next send starts a full minute again.
	 */
	private int nCount = 60;
	private static long delayMillsTime = 1000;
	private long expire;

	/**
	 * Each tick lowers nCount and reposts itself. Starting from 60, the first tick shows 59, and
	 * the tick that reaches 0 re-enables the link, so it is usable again about 60 seconds after
	 * sending.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			nCount--;
			if (nCount > 0) {
				mTvGetYzm.setEnabled(false);
				mTvGetYzm.setText(nCount + "秒后重发");
				mHandler.postDelayed(runnable, delayMillsTime);
			} else {
				mTvGetYzm.setEnabled(true);
				mTvGetYzm.setText("重新获取");
				mHandler.removeCallbacks(runnable);
				nCount = 60;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one_step);
		mUserManage = new UserManage(this);
		mUser = new User();
		initView();
		initListener();
	}

	private void initView() {
		initActionBar("注册", -1);
		mEtNumber = findViewById(R.id.edt_phone_number);
		mEtYzm = findViewById(R.id.edt_yzm);
		mEtPwd = findViewById(R.id.edt_password);
		mTvGetYzm = findViewById(R.id.tv_get_yzm);
		mBtnNext = findViewById(R.id.btn_next);
	}

	private void initListener() {
		mTvGetYzm.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			nextRegister();
			break;
		case R.id.tv_get_yzm:
			getYzm();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getYzm() {
		mPhoneNumber = mEtNumber.getText().toString().trim();
		if (TextUtil.isEmpty(mPhoneNumber)) {
			CommonUtil.makeCustomToast(ct, "请输入手机号码");
		} else if (!CommonUtil.isMobileNO(mPhoneNumber)) {
			CommonUtil.makeCustomToast(ct, "请输入正确的手机号码");
		} else {
			// Disabled here so the link cannot be tapped twice while the check and send requests
			// run; doErrorData re-enables it if either one fails.
			mTvGetYzm.setEnabled(false);
			mUser.setUsername(mPhoneNumber);
			doConnection(Constant.CHECK_ACCOUT_REGIST_TYPE);
		}
	}

	/**
	 * 验证手机号码、验证码和密码后，跳转到注册的第二个界面
	 */
	private void nextRegister() {
		mPhoneNumber = mEtNumber.getText().toString().trim();
		mYzm = mEtYzm.getText().toString().trim();
		mPwd = mEtPwd.getText().toString().trim();
		if (TextUtil.isEmpty(mPhoneNumber)) {
			CommonUtil.makeCustomToast(ct, "请输入手机号码");
		} else if (!CommonUtil.isMobileNO(mPhoneNumber)) {
			CommonUtil.makeCustomToast(ct, "请输入正确的手机号码");
		} else if (TextUtil.isEmpty(mYzm)) {
			CommonUtil.makeCustomToast(ct, "请输入验证码");
		} else if (TextUtil.isEmpty(mPwd)) {
			CommonUtil.makeCustomToast(ct, "请输入密码");
		} else if (mPwd.length() < 6) {
			CommonUtil.makeCustomToast(ct, "密码要求由6-16位数字或字母组成");
		} else {
			// All three values ride in mUser to the next screen, which submits them; no server
			// call is made by this step.
			mUser.setUsername(mPhoneNumber);
			mUser.setCaptcha(mYzm);
			mUser.setPassword(mPwd);
			ActivitySwitcher.getINSTANCE().gotoActivity(this,
					RegisterFinishedActivity.class, mUser);
			finish();
		}
	}

	@Override
	public Result doFetchData(Object obj) throws Exception {
		Result result = (Result) obj;
		switch (result.getType()) {
		case Constant.SEND_CODE_TYPE:
			result = mUserManage.sendYZCode(mUser);
			break;
		case Constant.CHECK_ACCOUT_REGIST_TYPE:
			result = mUserManage.checkAccount(mUser, TAG);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void doProcessData(Object obj) throws Exception {
		Result result = (Result) obj;
		switch (result.getType()) {
		// 验证手机是否被注册
		case Constant.CHECK_ACCOUT_REGIST_TYPE:
			// A successful account check chains straight into the code request, so a code is only
			// sent for numbers checkAccount accepted.
			doConnection(Constant.SEND_CODE_TYPE);
			break;
			// 获取验证码
		case Constant.SEND_CODE_TYPE:
			sendCode(result);
			break;
		default:
			break;
		}
		super.doProcessData(obj);
	}

	@Override
	public void doErrorData(Object obj) throws Exception {
		Result result = (Result) obj;
		switch (result.getType()) {
		case Constant.SEND_CODE_TYPE:
			mTvGetYzm.setEnabled(true);
			break;
		case Constant.CHECK_ACCOUT_REGIST_TYPE:
			mTvGetYzm.setEnabled(true);
			break;
		default:
			break;
		}
		super.doErrorData(obj);
	}

	private void sendCode(Result result) {
		if (result != null) {
			User user = (User) result.getData();
			DialogToastUtil.showMessage(this, "验证码已发送至手机号:\r\n+86 "
					+ user.getUsername());
			// The first tick fires after one second, and the link stays disabled from getYzm until
			// the countdown finishes.
			mHandler.postDelayed(runnable, delayMillsTime);
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
