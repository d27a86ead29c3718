/*
 * Runs one video consultation. It shows the doctor passed in the intent, refreshes that doctor's
 * info, and dials the doctor's equipment with the intent's time limit. When the call ends, the
 * used minutes are stored and a chain of requests follows: pay, then end the consultation, then
 * finish. A failed pay still ends the consultation, and a failed end still finishes. An error with
 * code SYS_000106 stores its request type in type, and doNext replays that type after the sign-in
 * answer.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridarix.common.Common;
import com.bridarix.util.TextUtil;
import com.selbetor.pw.R;
import com.solrelin.health.Glide.GlideUtil;
import com.solrelin.health.api.member.DoctorManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Doctor;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.YMActivity;
import com.valvirex.sdk.VideoCall;

/**
 * 视讯通话: shows the doctor (10050) and calls the doctor's equipment for at most the "time"
 * minutes the balance allows; when the call ends, pays the minutes used (10048) and ends the
 * consultation "id" (10049).
 */
public class InterviewConnectActivity extends YMActivity implements VideoCall.Listener {
    private Doctor mDoctor;
    /**
     * Consultation id from the intent; it is sent with both the pay and the end request.
     */
    private String mId;
    /**
     * Billed minutes; onEnded sets this before starting the pay request that reads it in
     * doFetchData.
     */
    private int mMinutes;
    private DoctorManage mDoctorManage;
    private VideoCall mCall;
    private TextView mTvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_connect);
        mDoctor = (Doctor) getIntent().getSerializableExtra("doctor");
        mId = getIntent().getStringExtra("id");
        mDoctorManage = new DoctorManage(this);
        mTvStatus = findViewById(R.id.tv_status);
        findViewById(R.id.endcall_btn).setOnClickListener(this);
        GlideUtil.loadImageView(ct, Common.HOST + "files/" + mDoctor.getHeader(), findViewById(R.id.iv_head),
                TextUtil.isEmpty(mDoctor.getHeader()), false);
        // The doctor passed in the intent is shown at once, and shown again when the
        // DOCTOR_INFO_TYPE answer arrives.
        showDoctor();
        doConnection(Constant.DOCTOR_INFO_TYPE);
        mTvStatus.setText("正在呼叫" + mDoctor.getName() + "...");
        // The time limit is 0 when the intent has no time extra.
        mCall = VideoCall.dial(mDoctor.getEquipment(), getIntent().getIntExtra("time", 0), this);
    }

    private void showDoctor() {
        ((TextView) findViewById(R.id.tv_name)).setText(mDoctor.getName());
        ((TextView) findViewById(R.id.tv_title)).setText(mDoctor.getJob());
        ((TextView) findViewById(R.id.tv_dept)).setText(mDoctor.getDepartment());
        ((TextView) findViewById(R.id.tv_time)).setText(TextUtil.isEmpty(mDoctor.getTime()) ? "" : "在线时间：" + mDoctor.getTime());
        ((TextView) findViewById(R.id.tv_detail)).setText(mDoctor.getDetail());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.endcall_btn) {
            mCall.hangup();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving hangs up first, so the minutes used are paid.
        if (!mCall.isEnded()) {
            mCall.hangup();
        }
    }

    @Override
    public void onConnected() {
        mTvStatus.setText("通话中");
    }

    @Override
    public void onEnded(long seconds) {
        // A started minute counts as a whole one.
        mMinutes = (int) ((seconds + 59) / 60);
        mTvStatus.setText("通话结束，时长" + mMinutes + "分钟");
        showDialog("正在结算...", false);
        // The stored key goes with the request as an extra object, and doNext passes it the same
        // way when it replays a request.
        doConnection(Constant.CONSUME_VIDEO_PAY_TYPE, WYSp.getString("sp.key", ""));
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                return mUserManage.login(mUser);
            case Constant.DOCTOR_INFO_TYPE:
                return mDoctorManage.getInfo(mDoctor);
            case Constant.CONSUME_VIDEO_PAY_TYPE:
                // The request Result itself is passed along with the minutes and the consultation
                // id.
                return mDoctorManage.pay(mDoctor, result, mMinutes, mId);
            case Constant.CONSUME_VIDEO_END_TYPE:
                return mDoctorManage.endVideo(mId);
            default:
                return result;
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                doNext();
                break;
            case Constant.DOCTOR_INFO_TYPE:
                showDoctor();
                break;
            case Constant.CONSUME_VIDEO_PAY_TYPE:
                // The end request runs after a successful pay here, and after a failed pay in
                // doErrorData.
                doConnection(Constant.CONSUME_VIDEO_END_TYPE);
                break;
            case Constant.CONSUME_VIDEO_END_TYPE:
                finish();
                break;
        }
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        Result result = (Result) param;
        if ("SYS_000106".equals(result.getResultCode())) {
            // For this code, neither the end request nor finish() runs here; the type is only kept
            // for doNext.
            type = result.getType();
        } else if (result.getType() == Constant.CONSUME_VIDEO_PAY_TYPE) {
            doConnection(Constant.CONSUME_VIDEO_END_TYPE);
        } else if (result.getType() == Constant.CONSUME_VIDEO_END_TYPE) {
            finish();
        }
        // Called last, after this method's own handling, for every error.
        super.doErrorData(param);
    }

    @Override
    protected void doNext() {
        // After a new sign-in, the request the expired token refused goes again.
        doConnection(type, WYSp.getString("sp.key", ""));
    }
}
