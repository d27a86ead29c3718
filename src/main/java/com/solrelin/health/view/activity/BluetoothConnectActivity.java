/*
 * Walks the user through what a Bluetooth search needs before the device list opens. connect()
 * checks, in order, the runtime permissions, that a Bluetooth adapter exists, that it is on, and
 * that a location provider is on; the first check that fails starts its own prompt and stops. The
 * permission result and the activity result each call connect() again, so the checks repeat until
 * all pass. The device list then opens with the extras this screen received.
 */
package com.solrelin.health.view.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bridarix.view.activity.BaseActivity;
import com.bridarix.view.widget.AlertDialogEx;
import com.selbetor.pw.R;
import com.solrelin.health.util.CommonUtil;

/**
 * 连接设备 (activity_bluetooth_connect): gets Bluetooth ready (permissions, Bluetooth on, location on,
 * which the search needs; LocationSettingsListener opens its settings), then opens the device list
 * with "connerType" and "tj".
 */
public class BluetoothConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_connect);
        initActionBar("连接设备", -1);
        findViewById(R.id.ll_start_blue_tooth).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_start_blue_tooth) {
            connect();
        }
    }

    private void connect() {
        // From Android 12 (API 31) the scan and connect permissions are needed as well as fine
        // location; earlier versions ask only for location.
        String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String p : perms) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                // All permissions are asked for together, even if only one is missing.
                requestPermissions(perms, 2);
                return;
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (adapter == null) {
            CommonUtil.makeCustomToast(ct, "该设备不支持蓝牙");
        } else if (!adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
        } else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialogEx.Builder(ct)
                    .setMessage("搜索蓝牙设备需要打开位置信息")
                    .setNegativeButton("取消", null, true)
                    .setPositiveButton("去设置", new LocationSettingsListener(this), true)
                    .show();
        } else {
            startActivity(new Intent(ct, BluetoothDeviceActivity.class)
                    .putExtra("connerType", getIntent().getIntExtra("connerType", 1))
                    .putExtra("tj", getIntent().getBooleanExtra("tj", true)));
            // Finished so that going back from the device list does not return here; connerType
            // falls back to 1 and tj to true when absent.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial stops the flow with a toast; an empty result array passes the loop and
        // reruns connect, which checks the permissions again.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                CommonUtil.makeCustomToast(ct, "请允许使用蓝牙和位置权限");
                return;
            }
        }
        connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: back from the location settings; 2: Bluetooth switched on or not
        if (requestCode == 1 || resultCode == RESULT_OK) {
            connect();
        }
    }
}
