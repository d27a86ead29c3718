package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.util.FilePathUtils;
import com.selbetor.pw.R;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.view.activity.BluetoothConnectActivity;
import com.solrelin.health.view.activity.BluetoothDeviceActivity;
import com.solrelin.health.view.activity.newTemp.TaixinDataActivity;
import com.solrelin.health.view.activity.newTemp.TaixinJianhuActivity;
import com.solrelin.health.view.widget.CurveView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.FetalModule;

/**
 * Fetal heart monitoring through its screens: a live session with the monitor, the records screen
 * and its upload, download and playback, and the ordered report.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalHeartTest extends AppTestBase {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(ListView lv, int i) {
        idle(100);
        return lv.getChildAt(i);
    }

    static String rowText(ListView lv, int i) {
        return visibleText(row(lv, i));
    }

    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(10);
    }

    /** A session of the given length on the monitor; returns the records screen it opens. */
    static Intent session(BluetoothDevice device, int seconds) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TaixinJianhuActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        TaixinJianhuActivity live = controller(TaixinJianhuActivity.class, in).get();
        live.findViewById(R.id.btn_start_jc).performClick();
        idle(seconds * 1000L);
        live.findViewById(R.id.btn_start_jc).performClick();
        return nextStarted(live);
    }

    static BluetoothDevice monitor() {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("LCeFM 胎心监护仪");
        return d;
    }

    static int localRows() {
        Cursor c = WYDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from taixin", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void sessionWithMonitorIsShownKeptWithSoundAndSentThenListedLocallyAndInCloud() {
        Account a = account("13955500001", "abc123");
        signIn("13955500001", "abc123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // No monitor yet: connect, with location off first
        TaixinJianhuActivity start = start(TaixinJianhuActivity.class);
        start.findViewById(R.id.ll_start_blue_tooth).performClick();
        BluetoothConnectActivity connect = controller(BluetoothConnectActivity.class, nextStarted(start)).get();
        connect.findViewById(R.id.ll_start_blue_tooth).performClick();
        clickDialog(R.id.btn_positive);
        Intent settings = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(connect).receiveResult(settings, Activity.RESULT_CANCELED, null);
        BluetoothDeviceActivity list = controller(BluetoothDeviceActivity.class, nextStarted(connect)).get();
        BluetoothDevice device = monitor();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView lv = (ListView) list.findViewById(R.id.lv);
        assertTrue(rowText(lv, 0).contains("LCeFM 胎心监护仪"));
        row(lv, 0).findViewById(R.id.btn_link).performClick();
        Intent liveIntent = nextStarted(list);
        assertEquals(TaixinJianhuActivity.class.getName(), liveIntent.getComponent().getClassName());

        // Readings as they come, a session of 10 s with one movement
        TaixinJianhuActivity live = controller(TaixinJianhuActivity.class, liveIntent).get();
        clickDialog(R.id.btn_ok);
        TextView fhr = (TextView) live.findViewById(R.id.tv_taixin_lv);
        idle(1000);
        String first = fhr.getText().toString();
        assertTrue(Integer.parseInt(first) > 100);
        live.findViewById(R.id.btn_start_jc).performClick();
        idle(5000);
        live.findViewById(R.id.record_td).performClick();
        idle(5000);
        assertEquals(20, ((CurveView) live.findViewById(R.id.cv_tx)).getData().size());
        assertEquals("胎动 1 次", ((TextView) live.findViewById(R.id.tv_td_times)).getText().toString());
        live.findViewById(R.id.btn_start_jc).performClick();
        Intent records = nextStarted(live);
        assertTrue(live.isFinishing());
        assertEquals(1, localRows());
        File[] waves = new File(FilePathUtils.getIntance(app).getDefaultFilePath()).listFiles((d, n) -> n.endsWith(".wav"));
        assertEquals(1, waves.length);
        assertEquals(44 + 20 * 2000, waves[0].length());

        // A second session, then the records screen sends the newest by itself
        records = session(device, 6);
        TaixinDataActivity data = controller(TaixinDataActivity.class, records).get();
        List<FetalModule.Record> cloud = FetalModule.records(a);
        waitFor(() -> cloud.size() == 1 && cloud.get(0).txy != null);
        assertEquals(12, cloud.get(0).data.length());
        ListView lvData = (ListView) data.findViewById(R.id.lv_data);
        waitFor(() -> rowText(lvData, 0).contains("未解读"));
        assertTrue(rowText(lvData, 1).contains("未上传"));
        row(lvData, 1).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> cloud.size() == 2 && cloud.get(1).txy != null);
        assertEquals(20, cloud.get(1).data.length());
        assertEquals(1, cloud.get(1).movements.size());
        waitFor(() -> rowText(lvData, 1).contains("未解读"));

        data.findViewById(R.id.tv_cloud).performClick();
        waitFor(() -> lvData.getAdapter().getCount() == 2);
        assertTrue(rowText(lvData, 0).contains("未解读") && rowText(lvData, 1).contains("未解读"));
    }
}
