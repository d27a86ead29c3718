/*
 * Drives one blood pressure meter session. XueyaBTUtil reports its progress through onStateChange
 * and each finished reading through onDataNotify, with this activity as the callback. Every
 * reading is shown, stored locally with the current time and then sent as an add request; a
 * successful add brings a message. Two rows open the record and history screens, and the meter is
 * disconnected when the screen is destroyed.
 */
package com.solrelin.health.view.activity.monitor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Xueya;
import com.solrelin.health.util.ActivitySwitcher;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.util.XueyaBTUtil;
import com.solrelin.health.view.activity.WYBaseActivity;

/**
 * 血压测量: reads the meter through XueyaBTUtil, keeps each reading in the xueya table and sends it
 * (addXy). The first meter connected is kept under "sp.xueya.device".
 */
public class NewXueyaActivity extends WYBaseActivity implements XueyaBTUtil.Callback {
    private TextView tvStatus, tvGao, tvDi, tvPulse;
    private XueyaBTUtil bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_xueya);
        initActionBar("血压测量", -1);
        tvStatus = findViewById(R.id.tv_status);
        tvGao = findViewById(R.id.tv_gao);
        tvDi = findViewById(R.id.tv_di);
        tvPulse = findViewById(R.id.tv_pulse);
        findViewById(R.id.llayout_record).setOnClickListener(this);
        findViewById(R.id.fl_history).setOnClickListener(this);
        bt = new XueyaBTUtil(this);
        // The link starts only once all views exist, since the callbacks write straight into them.
        bt.start(this);
    }

    @Override
    public void onStateChange(XueyaBTUtil.State sta) {
        switch (sta) {
            case search:
                tvStatus.setText("正在搜索血压计...");
                break;
            case found:
                tvStatus.setText("已找到血压计");
                break;
            case connect:
                tvStatus.setText("血压计已连接");
                // Every connect calls keepDevice, but it returns at once when an address is
                // already stored.
                keepDevice();
                break;
            case monitor:
                tvStatus.setText("请开始测量");
                break;
            case notify:
                tvStatus.setText("正在接收数据...");
                break;
            case disconnect:
                tvStatus.setText("血压计已断开");
                break;
        }
    }

    /**
     * Looks through the devices the system reports as connected over GATT and stores the address
     * of one whose name holds the text checked below. When several match, each overwrites the
     * last, so the last one listed is kept; devices with no name are skipped.
     */
    private void keepDevice() {
        if (!WYSp.getString("sp.xueya.device", "").isEmpty()) {
            return;
        }
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        for (BluetoothDevice d : bm.getConnectedDevices(BluetoothProfile.GATT)) {
            if (d.getName() != null && d.getName().contains("Yuwell")) {
                WYSp.putString("sp.xueya.device", d.getAddress());
            }
        }
    }

    @Override
    public void onDataNotify(int gaoya, int diya, int maibo) {
        tvGao.setText(gaoya + "");
        tvDi.setText(diya + "");
        tvPulse.setText(maibo + "");
        Xueya xy = new Xueya();
        // Readings are stamped with the phone's clock when they arrive, not with a time from the
        // meter.
        xy.setXyJcsjStamp(System.currentTimeMillis());
        xy.setXyGy(gaoya);
        xy.setXyDy(diya);
        xy.setXyMb(maibo);
        // The local copy is written before the request, so the reading is in the table whatever
        // the send does.
        CommonUtil.saveXueya(ct, xy);
        doConnection(Constant.DATA_ADD_XY_TYPE, xy);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llayout_record:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, XueyaDataActivity.class);
                break;
            case R.id.fl_history:
                ActivitySwitcher.getINSTANCE().gotoActivity(ct, XueyaHisActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        if (result.getType() == Constant.DATA_ADD_XY_TYPE) {
            return new ProductManage(ct).addXy((Xueya) result.getObjs()[0]);
        }
        return super.doFetchData(param);
    }

    @Override
    public void doProcessData(Object param) throws Exception {
        // The base handling runs first; the message follows only for an add reply.
        super.doProcessData(param);
        if (((Result) param).getType() == Constant.DATA_ADD_XY_TYPE) {
            CommonUtil.makeCustomToast(ct, "血压已保存");
        }
    }

    @Override
    protected void onDestroy() {
        // The meter link is closed before the base teardown.
        bt.disconnect();
        super.onDestroy();
    }
}
