/*
 * Lists Bluetooth devices to pick from: the already paired ones first, then each one the discovery
 * broadcast reports. One list is shared with BluetoothDeviceAdapter, which also receives
 * connerType and tj from the intent. The receiver adds to that list and changes the status text
 * when the search ends. The search is cancelled and the receiver removed when the screen is
 * destroyed.
 */
package com.solrelin.health.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.view.activity.BaseActivity;
import com.selbetor.pw.R;
import com.solrelin.health.view.adapter.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备 (activity_bluetooth_device): the paired devices and those the search finds, in
 * BluetoothDeviceAdapter; linking one opens the monitoring screen with it.
 */
public class BluetoothDeviceActivity extends BaseActivity {
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private BluetoothDeviceAdapter adapter;
    private BluetoothAdapter bt;
    private TextView tvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device);
        initActionBar("选择设备", -1);
        tvLoading = findViewById(R.id.tv_loading);
        adapter = new BluetoothDeviceAdapter(this, devices, getIntent().getIntExtra("connerType", 1),
                getIntent().getBooleanExtra("tj", true));
        ((ListView) findViewById(R.id.lv)).setAdapter(adapter);
        bt = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice d : bt.getBondedDevices()) {
            add(d);
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before startDiscovery so that no found device is missed.
        registerReceiver(receiver, filter);
        bt.startDiscovery();
    }

    private void add(BluetoothDevice d) {
        // Skips a null extra and any device already listed, compared with BluetoothDevice.equals,
        // so a paired device that the search also finds shows only once.
        if (d != null && !devices.contains(d)) {
            devices.add(d);
            adapter.notifyDataSetChanged();
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                // Only the two registered actions arrive here, so this branch means the search has
                // ended.
                tvLoading.setText(devices.isEmpty() ? "未找到设备，请打开胎心监护仪后重试" : "搜索完成");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bt.cancelDiscovery();
        unregisterReceiver(receiver);
    }
}
