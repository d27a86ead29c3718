/*
 * Abstract base for history screens that show one list with a local tab and a cloud tab. onCreate
 * reads the "selectMode" extra, binds the views, asks the subclass to load data, then registers a
 * broadcast receiver. Tapping a tab changes its highlight, relabels the optional upload button and
 * calls the subclass's refresh. The receiver reloads data when a history update is broadcast, and
 * shows a toast when an upload fails. onDestroy unregisters the receiver.
 */
package com.solrelin.health.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selbetor.pw.R;

/**
 本地和服务器的行为记录
 */
@NBSInstrumented
public abstract class BaseHisActivity extends WYBaseActivity{

    protected TextView tvLoc;
    protected TextView tvCloud;
    protected TextView tvUpload;
    protected ListView lv;

    /**
     * When true, initView hides the menu bar and calls refresh at once.
     */
    protected boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before initView, because initView branches on it.
        selectMode = getIntent().getBooleanExtra("selectMode",false);
        initView();
        loadData();
        initFilter();
    }

    protected void initView() {
        tvLoc = findViewById(R.id.tv_loc);
        tvCloud = findViewById(R.id.tv_cloud);
        // Some layouts may have no tv_upload view, so this field can be null. onClick checks it
        // before setting its text.
        tvUpload = findViewById(R.id.tv_upload);
        tvLoc.setOnClickListener(this);
        tvCloud.setOnClickListener(this);
        lv = findViewById(R.id.lv);
        if(selectMode){
            findViewById(R.id.llayout_menu).setVisibility(View.GONE);
            // In select mode refresh runs here, before onCreate calls loadData.
            refresh();
        }
    }

    protected abstract void loadData();


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.tv_loc:
                // The chosen tab turns #1cb8ef and the other turns black. The upload button reads
                // as "upload to cloud" on the local tab and "download to local" on the cloud tab.
                tvLoc.setTextColor(Color.parseColor("#1cb8ef"));
                tvCloud.setTextColor(Color.parseColor("#000000"));
                if(tvUpload!=null){
                    tvUpload.setText("上传云端");
                }
                refresh();
                break;
            case R.id.tv_cloud:
                tvLoc.setTextColor(Color.parseColor("#000000"));
                tvCloud.setTextColor(Color.parseColor("#1cb8ef"));
                if(tvUpload!=null){
                    tvUpload.setText("下载本地");
                }
                refresh();
                break;
        }
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }

    protected abstract void refresh();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ct, Intent intent) {
            // Calling equals on the constant string avoids a null pointer error when the intent
            // has no action.
            if("solrelin.data.update.his".equals(intent.getAction())){
                loadData();
            }else if("upload_failed".equals(intent.getAction())){
                Toast.makeText(ct,"上传失败，请点击按钮继续上传",Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void initFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("solrelin.data.update.his");
        filter.addAction("upload_failed");
        // On API 33 and up, registration needs an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration made in onCreate, and runs before the base class tears
        // down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
