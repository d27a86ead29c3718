/*
 * Runs one fetal movement counting session at a time. Start asks the server to check a session
 * beginning now. Its answer becomes td, fixes the end time and loads the count already stored
 * locally for that session, so a resumed session carries on with its count. Each tap adds one and
 * rewrites the local row. The end button, or the one-second timer reaching the end, stops the
 * session, writes the final row and sends it.
 */
package com.solrelin.health.view.activity.monitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taidong;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.WYBaseActivity;

import java.util.UUID;

/**
 * 数胎动: a counting session checked with the server (checkTaidong: a running one is resumed), each
 * tap one movement, kept in the taidong table ([time] = movements) and sent (addTd) when it ends,
 * by the button or when its time is up.
 */
public class TaidongActivity extends WYBaseActivity {
    private TextView tvTime, tvTimes;
    private View btnStart, btnTap, btnEnd;
    /** The running session, null when none. */
    private Taidong td;
    /**
     * Movements counted in the running session, loaded from its row when the session starts.
     */
    private int count;
    /**
     * End of the session in epoch milliseconds: the start stamp plus the time frame.
     */
    private long end;
    private final Handler handler = new Handler();
    /**
     * Each run refreshes the remaining time and posts itself again, so one post keeps a one-second
     * loop going until stop or onDestroy removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taidong_new);
        initActionBar("数胎动", -1);
        tvTime = findViewById(R.id.tv_td_time);
        tvTimes = findViewById(R.id.tv_td_times);
        btnStart = findViewById(R.id.btn_start_jc);
        btnTap = findViewById(R.id.record_td);
        btnEnd = findViewById(R.id.btn_save);
        btnStart.setOnClickListener(this);
        btnTap.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        findViewById(R.id.llayout_record).setOnClickListener(this);
        findViewById(R.id.fl_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_start_jc:
                Taidong t = new Taidong();
                t.setTdJckssjStamp(System.currentTimeMillis());
                // Only the start stamp goes to the server; td is taken from its answer, not from
                // this object.
                doConnection(Constant.TAIDONG_MEASURE_CHECK_TYPE, t);
                break;
            case R.id.record_td:
                // A tap needs td to be set, because keep builds its row key from it.
                count++;
                tvTimes.setText(count + "");
                keep();
                break;
            case R.id.btn_save:
                stop();
                break;
            case R.id.llayout_record:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, TdRecordActivity.class);
                break;
            case R.id.fl_history:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, TaidongHisActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Key of the session's local row: the stored user id and the start stamp as text, used by both
     * the query and the update.
     */
    private String[] row() {
        return new String[]{WYSp.getString("cusId", ""), td.getTdJckssjStamp() + ""};
    }

    /** The session's movements kept so far; a new session gets its row. */
    private int localCount() {
        Cursor c = WYDbHelper.getInstance(ct).getReadableDatabase().rawQuery(
                "SELECT time FROM taidong WHERE user = ? AND start_time = ?", row());
        // -1 marks a session that has no row yet.
        int n = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        if (n < 0) {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user", row()[0]);
            values.put("start_time", td.getTdJckssjStamp());
            values.put("end_time", 0);
            values.put("time", 0);
            WYDbHelper.getInstance(ct).getWritableDatabase().insert("taidong", null, values);
            n = 0;
        }
        return n;
    }

    /**
     * Rewrites the count and end time into the session's row, so each tap is stored even if the
     * screen closes before stop.
     */
    private void keep() {
        ContentValues values = new ContentValues();
        values.put("end_time", td.getTdJcjssjStamp());
        values.put("time", count);
        WYDbHelper.getInstance(ct).getWritableDatabase().update("taidong", values, "user = ? AND start_time = ?", row());
    }

    private void showTime() {
        long left = end - System.currentTimeMillis();
        // Once time is up the session stops, even if the end button is never pressed.
        if (left <= 0) {
            stop();
            return;
        }
        tvTime.setText(CommonUtil.getDuration(left));
        handler.postDelayed(tick, 1000);
    }

    private void running(boolean on) {
        btnStart.setEnabled(!on);
        btnTap.setEnabled(on);
        btnEnd.setEnabled(on);
    }

    private void stop() {
        if (td == null) {
            return;
        }
        handler.removeCallbacks(tick);
        // Capped at end, so a stop that runs after the deadline records the deadline; for example,
        // a 60-minute session stopped a second late ends at start plus 3,600,000 ms.
        td.setTdJcjssjStamp(Math.min(System.currentTimeMillis(), end));
        td.setTdTdsj(count + "");
        keep();
        doConnection(Constant.DATA_ADD_TD_TYPE, td);
        // Clearing td after handing it to doConnection makes a second stop return at the guard.
        td = null;
        running(false);
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.TAIDONG_MEASURE_CHECK_TYPE:
                return new ProductManage(ct).checkTaidong((Taidong) result.getObjs()[0]);
            case Constant.DATA_ADD_TD_TYPE:
                return new ProductManage(ct).addTd((Taidong) result.getObjs()[0]);
            default:
                return super.doFetchData(param);
        }
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        super.doProcessData(param);
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.TAIDONG_MEASURE_CHECK_TYPE:
                // A second check reply while a session runs is ignored, so pressing start twice
                // does not reset the count.
                if (td != null) {
                    break;
                }
                td = (Taidong) result.getData();
                if ("MOV_000001".equals(result.getResultCode())) {
                    CommonUtil.makeCustomToast(ct, "继续上次的胎动计数");
                }
                // A time frame of 0 or less falls back to 60 minutes; for example, 30 gives start
                // plus 1,800,000 ms.
                end = td.getTdJckssjStamp() + (td.getTimeFrame() > 0 ? td.getTimeFrame() : 60) * 60000L;
                count = localCount();
                tvTimes.setText(count + "");
                running(true);
                showTime();
                break;
            case Constant.DATA_ADD_TD_TYPE:
                CommonUtil.makeCustomToast(ct, "胎动已保存");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the timer stops here. The session is not sent, and its local row keeps the count.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
