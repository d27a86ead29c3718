/*
 * Tests blood-pressure capture from a Bluetooth LE meter, which is played by Robolectric's
 * Bluetooth shadows. A scan result is fed to the app's single LE scan callback. Once the app opens
 * a GATT connection, the test adds the Blood Pressure service and reports the meter as connected.
 * An indication on the measurement characteristic then hands the reading to the app. The tests
 * follow the reading from there through XueyaBTUtil's callback states, the measuring screen, the
 * local and cloud history and the records list.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Xueya;
import com.solrelin.health.util.XueyaBTUtil;
import com.solrelin.health.view.activity.monitor.NewXueyaActivity;
import com.solrelin.health.view.activity.monitor.XueyaDataActivity;
import com.solrelin.health.view.activity.monitor.XueyaHisActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Blood pressure: the BLE meter (Robolectric's Bluetooth shadows as the device), the measuring
 * screen, its history and records.
 */
@RunWith(RobolectricTestRunner.class)
public class XueyaTest extends AppTestBase {
    /**
     * BP is the service UUID, BPM is the measurement characteristic it offers and CCC is that
     * characteristic's descriptor. The same UUIDs are used to build the service and to look the
     * characteristic up again.
     */
    private static final UUID BP = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID BPM = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static String text(Activity a, int id) {
        return visibleText(a.findViewById(id));
    }

    private static BluetoothManager manager() {
        return (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    private static BluetoothDevice scanned(String name, String address) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        // The result is delivered to the one scan callback the app registered, with RSSI −60 and
        // an empty scan record. The test fails if the app has registered no callback or more than
        // one.
        shadowOf(manager().getAdapter()).getSingleLeScanCallback().onLeScan(d, -60, new byte[0]);
        return d;
    }

    /** A meter answers the scan, connects, offers the Blood Pressure service; returns its gatt. */
    private static BluetoothGatt meterConnects(String address) {
        BluetoothDevice meter = scanned("Yuwell YE680A", address);
        // The test waits until the app has reacted to the scan by opening a GATT connection.
        // Services can only be attached to that connection.
        waitFor(() -> !shadowOf(meter).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BPM, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        shadowOf(gatt).addDiscoverableService(service);
        // The meter is listed as a connected GATT device before the connection change is reported,
        // so the app sees a consistent state when the callback arrives.
        shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, meter);
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** An indication of 0x2A35: flags (time stamp, pulse), systolic, diastolic, MAP, time, pulse. */
    private static void indicate(BluetoothGatt gatt, int gy, int dy, int mb) {
        BluetoothGattCharacteristic c = gatt.getService(BP).getCharacteristic(BPM);
        c.setValue(new byte[]{0x06, (byte) gy, 0, (byte) dy, 0, 93, 0, (byte) 0xEA, 0x07, 12, 1, 9, 30, 0, (byte) mb, 0});
        // The indication reaches the app through the callback it passed when connecting, as a
        // characteristic change.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    @Test
    public void utilReportsStatesAndReadsIndicationOfKeptMeterOnly() {
        List<String> seen = new ArrayList<>();
        Activity host = start(Activity.class);
        // The kept meter address is written to the preferences before the util starts.
        WYSp.putString("sp.xueya.device", "00:11:22:33:44:55");
        new XueyaBTUtil(host).start(new XueyaBTUtil.Callback() {
            public void onDataNotify(int gaoya, int diya, int maibo) {
                seen.add(gaoya + "/" + diya + "/" + maibo);
            }

            public void onStateChange(XueyaBTUtil.State sta) {
                seen.add(sta.name());
            }
        });
        // Only a search state results. The first device is at a different address from the kept
        // one, and the second, at the kept address, is not taken as a meter.
        scanned("Yuwell BP", "66:77:88:99:AA:BB");
        scanned("Band", "00:11:22:33:44:55");
        waitFor(() -> true);
        assertEquals("[search]", seen.toString());

        BluetoothGatt gatt = meterConnects("00:11:22:33:44:55");
        indicate(gatt, 120, 80, 72);
        waitFor(() -> seen.size() == 6);
        // The states run search, found, connect, monitor and notify, followed by the decoded
        // 120/80/72.
        assertEquals("[search, found, connect, monitor, notify, 120/80/72]", seen.toString());
        // Once the meter is connected, no LE scan callback is left registered.
        assertTrue(shadowOf(manager().getAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void meterReadingIsKeptSentAndListedLocallyInCloudAndRecords() {
        account("13907170001", "abc123");
        signIn("13907170001", "abc123");
        NewXueyaActivity measure = start(NewXueyaActivity.class);
        // Until a meter answers, the screen reports that it is searching.
        assertTrue(text(measure, R.id.tv_status).contains("正在搜索血压计"));
        BluetoothGatt gatt = meterConnects("00:11:22:33:44:55");
        waitFor(() -> text(measure, R.id.tv_status).contains("请开始测量"));
        indicate(gatt, 120, 80, 72);
        assertEquals("血压已保存", waitForToast());
        assertEquals("120\n80\n72\n", text(measure, R.id.tv_gao) + text(measure, R.id.tv_di) + text(measure, R.id.tv_pulse));
        // After the reading, the meter's address is kept in the preferences for later connections.
        assertEquals("00:11:22:33:44:55", WYSp.getString("sp.xueya.device", ""));

        measure.findViewById(R.id.fl_history).performClick();
        XueyaHisActivity his = controller(XueyaHisActivity.class, shadowOf(measure).getNextStartedActivity()).get();
        ListView lv = (ListView) his.findViewById(R.id.lv);
        ListAdapter local = lv.getAdapter();
        assertTrue(visibleText(lv).contains("120/80\n72"));
        his.findViewById(R.id.tv_cloud).performClick();
        // The cloud tab installs a new adapter. Waiting for the adapter to change shows that the
        // cloud list has arrived.
        waitFor(() -> lv.getAdapter() != local);
        assertTrue(visibleText(lv).contains("120/80\n72"));

        measure.findViewById(R.id.llayout_record).performClick();
        XueyaDataActivity data = controller(XueyaDataActivity.class, shadowOf(measure).getNextStartedActivity()).get();
        waitFor(() -> text(data, R.id.lv_xy_data).contains("120/80\n72"));
    }

    @Test
    public void silentMeterLeavesSearchingAndSavesNothing() {
        account("13907170002", "abc123");
        signIn("13907170002", "abc123");
        NewXueyaActivity measure = start(NewXueyaActivity.class);
        waitFor(() -> true);
        assertEquals("正在搜索血压计...\n", text(measure, R.id.tv_status));
        // No meter ever answers, so no save toast is raised.
        assertEquals(null, ShadowToast.getLatestToast());
        XueyaHisActivity his = start(XueyaHisActivity.class);
        assertEquals(0, ((ListView) his.findViewById(R.id.lv)).getCount());
        // Nothing was saved, either locally or on the server.
        assertEquals(0, ((List<?>) new ProductManage(his).getListXy().getData()).size());
    }

    @Test
    public void uploadSendsOnlyUnsentReadingsAndDownloadKeepsOthersLocally() {
        account("13907170003", "abc123");
        signIn("13907170003", "abc123");
        NewXueyaActivity measure = start(NewXueyaActivity.class);
        BluetoothGatt gatt = meterConnects("00:11:22:33:44:66");
        // The tokens are expired just before the reading, so sending the reading has to sign in
        // again.
        server.expireTokens();
        indicate(gatt, 130, 85, 80);
        // signed in again: the new token and its key both stored
        waitFor(() -> server.state().byToken(WYSp.getString("sp.token", "")) != null && server.state()
                .session(WYSp.getString("sp.token", "")).key.equals(WYSp.getString("sp.key", "")));
        Xueya other = new Xueya();
        other.setXyJcsjStamp(System.currentTimeMillis() - 3600000);
        other.setXyGy(118);
        other.setXyDy(76);
        other.setXyMb(70);
        // This second reading, an hour older, is added straight through the API, so only the meter
        // reading exists locally.
        assertTrue(new ProductManage(measure).addXy(other).isSucc());

        XueyaHisActivity his = start(XueyaHisActivity.class);
        ListView lv = (ListView) his.findViewById(R.id.lv);
        // The local history holds only the meter reading.
        assertEquals(1, lv.getCount());
        ShadowToast.reset();
        his.findViewById(R.id.tv_upload).performClick();
        assertEquals("已上传1条", waitForToast());
        his.findViewById(R.id.tv_cloud).performClick();
        waitFor(() -> lv.getCount() == 2);
        // The cloud list shows both readings, the meter's 130/85 first and then the hour-older
        // 118/76.
        assertTrue(visibleText(lv).matches("(?s).*130/85\n80\n.*118/76\n70\n"));
        // On the cloud tab the same button becomes a download. It fetches the one reading that is
        // not held locally, so the local list grows to two.
        assertEquals("下载本地\n", text(his, R.id.tv_upload));
        ShadowToast.reset();
        his.findViewById(R.id.tv_upload).performClick();
        assertEquals("已下载1条到本地", waitForToast());
        his.findViewById(R.id.tv_loc).performClick();
        assertEquals(2, lv.getCount());
    }
}
