/*
 * Click listener that opens the system location-source settings screen. It starts that screen from
 * the Bluetooth connect activity with request code 1, so the result comes back to that activity's
 * onActivityResult.
 */
package com.solrelin.health.view.activity;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class LocationSettingsListener implements View.OnClickListener {
    final BluetoothConnectActivity activity;

    LocationSettingsListener(BluetoothConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        this.activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1);
        NBSEventTraceEngine.onClickEventExit();
    }
}
