/*
 * Abstract base for data screens that show one list under a local tab and a cloud tab. onCreate
 * binds the views, calls loadData, then registers a receiver for four broadcasts: list refresh,
 * upload failure, txy save and progress. Each one goes to an overridable hook, and every hook
 * except loadData does nothing by default. dataType tracks the active tab. A tap changes the state
 * only when it switches tabs: it recolors the tabs and calls refresh, and also calls getLocal when
 * returning to local. onDestroy unregisters the receiver.
 */
package com.solrelin.health.view.activity.newTemp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selbetor.pw.R;
import com.solrelin.health.util.CommonUtil;

/**
 * 数据的本地显示和云端显示
 */
@NBSInstrumented
public abstract class BaseDataActivity extends YMActivity {

    public TextView mTvLoc;
    public TextView mTvCloud;
    public ListView lvData;

    public enum TYPE{loc,cloud}
    /**
     * Starts as loc, so a first tap on the local tab does nothing.
     */
    public TYPE dataType = TYPE.loc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
        initFilter();
    }

    protected void initView() {
        mTvLoc = findViewById(R.id.tv_loc);
        mTvCloud = findViewById(R.id.tv_cloud);
        lvData = findViewById(R.id.lv_data);
        // Only the two tabs send their clicks to this activity.
        mTvLoc.setOnClickListener(this);
        mTvCloud.setOnClickListener(this);
    }

    private void initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("solrelin.data.update.his");//刷新列表
        filter.addAction("upload_failed");//上传失败
        filter.addAction("txy_save");
        filter.addAction("action_update");//更新进度
        // On API 33 and up the not-exported flag is required. It limits delivery to this app's own
        // broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ct, Intent intent) {
            if ("solrelin.data.update.his".equals(intent.getAction())) {
                loadData();
            } else if ("upload_failed".equals(intent.getAction())) {
                // A missing "id" becomes 0. Status 2 is the value this failure path passes to
                // updateUpLoadStatus.
                int dataId = intent.getIntExtra("id", 0);
                updateUpLoadStatus(dataId, 2);
                CommonUtil.makeCustomToast(ct,"网络连接失败，请稍后重试");
            }else if("txy_save".equals(intent.getAction())){
                // Here "id" is read as a String, unlike the int "id" in the other actions. If the
                // sender put an int, this returns null.
                String dataid = intent.getStringExtra("id");
                boolean tj = intent.getBooleanExtra("tj",false);
                String jsonRes = intent.getStringExtra("txy");
                saveTxy(tj,dataid,jsonRes);
            }else if("action_update".equals(intent.getAction())){
                // "progress", "startTime" and "count" are passed on as they are. Each defaults to 0.
                int progress = intent.getIntExtra("progress",0);
                int dataId = intent.getIntExtra("id",0);
                long startTime = intent.getLongExtra("startTime",0);
                int count = intent.getIntExtra("count",0);
                updateProgressBar(dataId, progress, startTime, count);
            }
        }
    };

    /**
     * 更新数据显示的进度条
     * @param dataId 数据的ID
     * @param progress 进度
     * @param startTime 开始时间
     * @param count  数量
     */
    protected void updateProgressBar(int dataId, int progress, long startTime, int count) {

    }

    /**
     * 保存txy数据
     * @param tj 是否胎监数据
     * @param dataid   数据ID
     * @param jsonRes  txy内容
     */
    protected void saveTxy(boolean tj, String dataid, String jsonRes) {
    }

    /**
     * Does nothing by default. Subclasses override it to show an upload status for one data item.
     */
    protected void updateUpLoadStatus(int dataId, int status) {}

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The base class handles the click before the tab logic runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_loc:
                // This guard makes a tap on the tab that is already active do nothing, so refresh
                // is not run again.
                if(dataType == TYPE.cloud){
                    dataType = TYPE.loc;
                    mTvLoc.setTextColor(getResources().getColor(R.color.report_result));
                    mTvCloud.setTextColor(getResources().getColor(R.color.text_color));
                    // getLocal runs before refresh only when switching to local. Switching to
                    // cloud calls refresh alone.
                    getLocal();
                    refresh();
                }
                break;
            case R.id.tv_cloud:
                if(dataType == TYPE.loc){
                    dataType = TYPE.cloud;
                    mTvLoc.setTextColor(getResources().getColor(R.color.text_color));
                    mTvCloud.setTextColor(getResources().getColor(R.color.report_result));
                    refresh();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * An empty hook that runs only when switching back to the local tab.
     */
    protected void getLocal() {
    }

    @Override
    protected void onDestroy() {
        // Unregistration pairs with initFilter, which runs once per onCreate.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Called once in onCreate and again on every "solrelin.data.update.his" broadcast.
     */
    protected abstract void loadData();

    protected abstract void refresh();


}
