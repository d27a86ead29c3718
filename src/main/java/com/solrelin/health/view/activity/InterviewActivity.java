/*
 * Loads the doctor list behind a loading dialog and hands it to InterviewAdapter. Besides
 * DOCTOR_LIST_TYPE, doFetchData also answers LOGIN_TASK_TYPE by signing in mUser. When that answer
 * arrives, doNext asks for the doctor list again. Any other type is returned unchanged.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.DoctorManage;
import com.solrelin.health.model.Doctor;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.YMActivity;
import com.solrelin.health.view.adapter.InterviewAdapter;

import java.util.List;

/**
 * 视讯: the doctors (10046) in InterviewAdapter, whose online doctors can be called.
 */
public class InterviewActivity extends YMActivity {
    private ListView mLv;
    private DoctorManage mDoctorManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        initActionBar("视讯", -1);
        mLv = findViewById(R.id.lv);
        mDoctorManage = new DoctorManage(this);
        showDialog("正在加载...");
        doConnection(Constant.DOCTOR_LIST_TYPE);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                return mUserManage.login(mUser);
            case Constant.DOCTOR_LIST_TYPE:
                return mDoctorManage.getDoctorList();
            default:
                return result;
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        // The base class handles every answer first, before the type switch.
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.LOGIN_TASK_TYPE:
                doNext();
                break;
            case Constant.DOCTOR_LIST_TYPE:
                // A new adapter is made each time the list arrives, so a later load replaces the
                // earlier one.
                mLv.setAdapter(new InterviewAdapter(this, (List<Doctor>) result.getData()));
                break;
        }
    }

    /**
     * Runs after a sign-in answer and asks for the list again.
     */
    @Override
    protected void doNext() {
        doConnection(Constant.DOCTOR_LIST_TYPE);
    }
}
