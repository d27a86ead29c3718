/*
 * Collects the second-step registration details, validates them, submits them with the User
 * received from the first step, and then logs in and opens MainActivity. On start it requests the
 * risk factor list, which is shown in a grid whose adapter shares cbMap with the User. The
 * register button runs finishRegister, which triggers FINISH_REGIST_TYPE. Its success stores the
 * account and password in WYSp and triggers LOGIN_TASK_TYPE, whose success opens the main screen.
 * Pregnancy is entered either as a due date or as week plus day, switched by change(), and
 * getNumber keeps the week picker's starting values in step with the shown text.
 */
package com.selbetor.pw.view.activity.newTemp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridarix.util.TextUtil;
import com.bridarix.view.widget.wheelview.NumberPicker;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.RiskFactors;
import com.solrelin.health.model.User;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.AndroidUtils;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.newTemp.YMActivity;
import com.solrelin.health.view.adapter.RiskAdapter;
import com.solrelin.health.view.scroll.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键注册第二步
 * 
 */

public class RegisterFinishedActivity extends YMActivity {
	private static final String TAG = "RegisterFinishedActivity";
	private EditText mEtName, hosPhoneEt;
	private TextView mTvBirthday, mTvSelectYchDate, mTvYchDate, mTvChange;
	private Button mBtnRegister;
	private TextView mTvZhou, mTvDay;
	private LinearLayout mLlYouzhou;
	private MyGridView mGridView;
	private String mName, mHosPhone, mBirthdayDate, mSelectYchDate, mChange, zhou, day;
	private User mUser;

	/**
	 * Shared with RiskAdapter and later attached to the user through setMap, so the submission
	 * carries this same map instance.
	 */
	private Map<String, CheckBox> cbMap = new HashMap<String, CheckBox>();

	private UserManage mUserManage;

	/**
	 * Each list holds a single value, filled by getNumber, which is used as the picker's starting
	 * week (round) and day (decimal).
	 */
	private List<Integer> roundData = new ArrayList<Integer>();
	private List<Integer> decimalData = new ArrayList<Integer>();

	private RiskAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_register);
		Intent intent = getIntent();
		if (intent != null) {
			// Carries the phone number, code and password set on the first screen; finishRegister
			// compares the emergency number against its username.
			mUser = (User) intent.getExtras().getSerializable("user");
		}
		mUserManage = new UserManage(this);
		initView();
		initData();
		initFilter();
		// Seeds the picker defaults before any choice is made: with empty week and day text they
		// become 28 and 0.
		getNumber();
	}

	private void initView() {
		initActionBar("注册", -1);
		mEtName = findViewById(R.id.et_name);
		mEtName.setFilters(new InputFilter[] { CommonUtil.getEnChFilter(),
				new InputFilter.LengthFilter(5) });
		mTvBirthday = findViewById(R.id.tv_select_birthday);
		mTvSelectYchDate = findViewById(R.id.tv_select_ychdate);
		mTvYchDate = findViewById(R.id.tv_yuchange_date);
		mTvChange = findViewById(R.id.tv_last_yuejin);
		mBtnRegister = findViewById(R.id.btn_register);
		mGridView = findViewById(R.id.gridview);

		mLlYouzhou = findViewById(R.id.ll_yunzhou);
		mTvZhou = findViewById(R.id.tv_zhou);
		mTvDay = findViewById(R.id.tv_day);
		hosPhoneEt = findViewById(R.id.hosPhoneEt);

	}

	private void initData() {
		doConnection(Constant.SYSTEM_ENUM_VAL_LIST_TYPE);
	}

	private void initFilter() {
		mTvBirthday.setOnClickListener(this);
		mTvSelectYchDate.setOnClickListener(this);
		mTvChange.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mLlYouzhou.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("data.refresh");
		AndroidUtils.registerReceiver(this, receiver, filter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Setting the same adapter again makes the grid rebuild its cells from the adapter's
			// current data.
			if (intent.getAction().equals("data.refresh")) {// 刷新界面
				mGridView.setAdapter(mAdapter);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in initFilter, so the receiver does not outlive the
		// screen.
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_select_birthday:
			CommonUtil.showTimePopupWindow(ct, mTvBirthday, false, false, false);
			break;
		case R.id.tv_select_ychdate:
			showBottoPopupWindow(mTvSelectYchDate);
			break;
		case R.id.ll_yunzhou:
			showYunzhouPopupWindow();
			break;
		case R.id.tv_last_yuejin:
			change();
			break;
		case R.id.btn_register:
			finishRegister();
			break;
		default:
			break;
		}
	}

	private void showYunzhouPopupWindow() {
		NumberPicker picker = new NumberPicker(ct, 7);
		// Opens at the last chosen or default values, for example week 28 and day 0 before any
		// pick.
		picker.initNumberPicker(roundData.get(0), decimalData.get(0));
		picker.show(new NumberPicker.NumberPickerListener() {
			@Override
			public void dataPick(String data) {
				// The picker returns week and day joined by a slash, so "30/4" shows week 30 and
				// day 4; getNumber then makes the next opening start there.
				String[] weekAndDay = data.split("/");
				mTvZhou.setText(weekAndDay[0]);
				mTvDay.setText(weekAndDay[1]);
				getNumber();
			}
		});
	}

	/**
	 * 在“孕周”和“预产期”两种输入方式之间切换界面
	 */
	private void change() {
		mChange = mTvChange.getText().toString().trim();
		// The link's text names the mode the tap switches to. While it reads 孕周, the due-date
		// picker is showing, and the tap swaps in the week/day row.
		if (mChange.contains("孕周")) {
			mTvChange.setText("预产期");
			mTvYchDate.setText("孕周:");
			mLlYouzhou.setVisibility(View.VISIBLE);
			mTvSelectYchDate.setVisibility(View.GONE);
		} else {
			mTvChange.setText("孕周");
			mTvYchDate.setText("预产期:");
			mLlYouzhou.setVisibility(View.GONE);
			mTvSelectYchDate.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 选择预预产期的时间
	 * 
	 * @param tv
	 */
	private void showBottoPopupWindow(TextView tv) {
		// Always writes the chosen date into mTvSelectYchDate, whatever view is passed;
		// finishRegister treats any text still containing 请选择 as not chosen.
		CommonUtil.showTimePopupWindow(ct, mTvSelectYchDate, false, true, false);
	}

	/**
	 * 验证相应的信息，并访问接口。
	 * 接口返回后保存账号和密码并自动登录，进入主界面
	 */
	private void finishRegister() {
		mName = mEtName.getText().toString().trim();
		mHosPhone = hosPhoneEt.getText().toString().trim();
		mBirthdayDate = mTvBirthday.getText().toString().trim();
		mSelectYchDate = mTvSelectYchDate.getText().toString().trim();
		mChange = mTvChange.getText().toString().trim(); // *孕周(月经)，预产期
		zhou = mTvZhou.getText().toString().trim(); // 孕周
		day = mTvDay.getText().toString().trim(); // 天数

		// 不需要验证风险因素是否有选择

		if (TextUtil.isEmpty(mName)) {
			CommonUtil.makeCustomToast(ct, "请输入芳名");
		} else if ("请选择出生日期".equals(mBirthdayDate)) {
			CommonUtil.makeCustomToast(ct, "请输入你的生日");
		} else {
			// In due-date mode only the date is required; in week mode both week and day must be
			// filled. In either case, return ends the attempt after the toast.
			if (mChange.contains("孕周")) {
				if (mSelectYchDate.contains("请选择")) {
					CommonUtil.makeCustomToast(ct, "请输入宝宝来临的日子");
					return;
				}
			} else if (TextUtil.isEmpty(zhou) | TextUtil.isEmpty(day)) {
				CommonUtil.makeCustomToast(ct, "请输入孕周");
				return;
			}
			if (TextUtil.isEmpty(mHosPhone)) {
				CommonUtil.makeCustomToast(ct, "请输入紧急联系人电话");
			} else if (mUser.getUsername().equals(mHosPhone)) {
				CommonUtil.makeCustomToast(ct, "丈夫手机号码不能与用户手机号相同");
			} else {
				if (mUser != null) {
					mUser.setBirthday(mBirthdayDate);
					mUser.setCusName(mName);
					mUser.setHosPhone(mHosPhone);
					mUser.setMap(cbMap);
					if (mChange.contains("孕周")) {
						mUser.setDueDate(mSelectYchDate);
					} else {
						mUser.setGestationalWeek(Integer.valueOf(zhou));
						mUser.setGestationalWeekDay(Integer.valueOf(day));
					}
					showDialog("正在加载中...");
					// doFetchData sends mChange to finishRegister along with the user, which tells
					// the call which pregnancy mode was active.
					doConnection(Constant.FINISH_REGIST_TYPE);
				}
			}
		}
	}

	@Override
	public Result doFetchData(Object obj) throws Exception {
		Result result = (Result) obj;
		switch (result.getType()) {
		case Constant.LOGIN_TASK_TYPE:
			result = mUserManage.login(mUser);
			break;
		case Constant.FINISH_REGIST_TYPE:
			result = mUserManage.finishRegister(mUser, mChange);
			break;
		case Constant.SYSTEM_ENUM_VAL_LIST_TYPE:
			result = mUserManage.getRiskFactors();
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public void doProcessData(Object obj) throws Exception {
		super.doProcessData(obj);
		Result result = (Result) obj;
		switch (result.getType()) {
		case Constant.LOGIN_TASK_TYPE:
			CommonUtil.makeCustomToast(ct, "注册成功");
			ActivitySwitcher.getINSTANCE()
					.gotoActivity(this, MainActivity.class);
			finish();
			break;
		case Constant.FINISH_REGIST_TYPE:
			// The returned user replaces mUser. Its username and password are saved under
			// sp.accout and sp.password, and it is then used for the login request.
			mUser = (User) result.getData();
			WYSp.putString("sp.accout", mUser.getUsername());
			WYSp.putString("sp.password", mUser.getPassword());
			mUser.setTimestamp(System.currentTimeMillis());
			doConnection(Constant.LOGIN_TASK_TYPE);
			break;
		case Constant.SYSTEM_ENUM_VAL_LIST_TYPE:
			setRiskFactors(result);
			break;
		default:
			break;
		}
	}

	@Override
	public void doErrorData(Object obj) throws Exception {
		super.doErrorData(obj);
	}

	/**
	 * 将获取的风险因素显示到列表中
	 * 
	 * @param result
	 */
	private void setRiskFactors(Result result) {
		if (result != null) {
			// A new adapter is built over the returned list each time and is handed cbMap, the
			// same map later attached to the user.
			List<RiskFactors> riskDatas = (List<RiskFactors>) result.getData();
			mAdapter = new RiskAdapter(ct, riskDatas, cbMap, null);
			mGridView.setAdapter(mAdapter);
		}
	}

	/**
	 * Rebuilds the one-element picker lists from the shown week and day, falling back to 28 weeks
	 * and 0 days when either view is empty.
	 */
	private void getNumber() {
		roundData.clear();
		decimalData.clear();
		zhou = mTvZhou.getText().toString().trim();
		day = mTvDay.getText().toString().trim();
		if (TextUtil.isEmpty(zhou)) {
			roundData.add(28);
		} else
			roundData.add(Integer.valueOf(zhou));
		if (TextUtil.isEmpty(day)) {
			decimalData.add(0);
		} else
			decimalData.add(Integer.valueOf(day));
	}
}
