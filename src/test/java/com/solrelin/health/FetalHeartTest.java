/*
 * Takes fetal heart monitoring through its screens under Robolectric, with the main looper's clock
 * advanced by hand so the monitor's readings arrive on time. session() runs one monitoring session
 * of a given length on the live screen and returns the intent of the records screen that it opens.
 * The tests then check uploads (with an expired token, a failed chunk and a delayed reply), counts
 * on the hub, local delete and cloud download, playback and the paid report order. The numbers
 * worked through here show two readings a second and 2000 wave bytes a reading after a 44-byte
 * header: 10 s gives 20 points and 44 + 20 × 2000 bytes.
 */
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
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.view.activity.BluetoothConnectActivity;
import com.solrelin.health.view.activity.BluetoothDeviceActivity;
import com.solrelin.health.view.activity.HealthMonitorActivity;
import com.solrelin.health.view.activity.newTemp.TaixinDataActivity;
import com.solrelin.health.view.activity.newTemp.TaixinJianhuActivity;
import com.solrelin.health.view.activity.taxin.NewTaixinActivity;
import com.solrelin.health.view.activity.taxin.TaijianReportDetailActivity;
import com.solrelin.health.view.widget.CurveView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.FetalModule;
import standin.server.Handler;
import standin.server.Order;
import standin.server.Reply;

/**
 * Fetal heart monitoring through its screens: a live session with the monitor, the records screen
 * and its upload, download and playback, and the ordered report.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalHeartTest extends AppTestBase {

    static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs whatever falls due, including the
        // simulated monitor readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(ListView lv, int i) {
        // Idling first lets the list lay out pending changes. getChildAt counts only attached
        // child views, from the first one shown.
        idle(100);
        return lv.getChildAt(i);
    }

    static String rowText(ListView lv, int i) {
        return visibleText(row(lv, i));
    }

    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The short idle lets what the click posts run before the test goes on.
        idle(10);
    }

    /** A session of the given length on the monitor; returns the records screen it opens. */
    static Intent session(BluetoothDevice device, int seconds, boolean tj) {
        // The device extra makes the live screen use that monitor, and tj is passed through to the
        // session.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TaixinJianhuActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra("tj", tj);
        TaixinJianhuActivity live = controller(TaixinJianhuActivity.class, in).get();
        live.findViewById(R.id.btn_start_jc).performClick();
        // The time between the two start taps sets the session length; for example, 3 seconds give
        // 6 readings.
        idle(seconds * 1000L);
        live.findViewById(R.id.btn_start_jc).performClick();
        return nextStarted(live);
    }

    static BluetoothDevice monitor() {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("LCeFM 胎心监护仪");
        return d;
    }

    /** The app's own toast (not the long system one), waited for. */
    static String customToast() {
        // A toast with its own view is the app's custom toast; others are ignored.
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    static int query(String sql) {
        Cursor c = WYDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        // Returns the first column of the first row as an int, or -1 when the query returns no
        // rows.
        int v = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return v;
    }

    /** Bluetooth permissions granted and Bluetooth on; returns the location service. */
    static LocationManager bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        // These grants and the enabled adapter let the connect screens go straight on to scanning.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void sessionWithMonitorIsShownKeptWithSoundAndSentThenListedLocallyAndInCloud() {
        Account a = account("13955500001", "abc123");
        signIn("13955500001", "abc123");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = bluetoothReady();
        // With both providers off, the connect screen first asks for location to be turned on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // No monitor yet: connect, with location off first
        TaixinJianhuActivity start = start(TaixinJianhuActivity.class);
        start.findViewById(R.id.ll_start_blue_tooth).performClick();
        BluetoothConnectActivity connect = controller(BluetoothConnectActivity.class, nextStarted(start)).get();
        connect.findViewById(R.id.ll_start_blue_tooth).performClick();
        clickDialog(R.id.btn_positive);
        // Confirming the dialog opens the location settings and waits for their result.
        Intent settings = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned on before a cancelled result comes back. The screen checks the providers
        // again, not the result code, and goes on to the device list.
        shadowOf(connect).receiveResult(settings, Activity.RESULT_CANCELED, null);
        BluetoothDeviceActivity list = controller(BluetoothDeviceActivity.class, nextStarted(connect)).get();
        BluetoothDevice device = monitor();
        // An ACTION_FOUND broadcast is how the device list learns of the monitor.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView lv = (ListView) list.findViewById(R.id.lv);
        assertTrue(rowText(lv, 0).contains("LCeFM 胎心监护仪"));
        row(lv, 0).findViewById(R.id.btn_link).performClick();
        Intent liveIntent = nextStarted(list);
        assertEquals(TaixinJianhuActivity.class.getName(), liveIntent.getComponent().getClassName());

        // Readings as they come, a session of 10 s with one movement
        TaixinJianhuActivity live = controller(TaixinJianhuActivity.class, liveIntent).get();
        // A dialog shown when the live screen opens is dismissed with btn_ok.
        clickDialog(R.id.btn_ok);
        TextView fhr = (TextView) live.findViewById(R.id.tv_taixin_lv);
        idle(1000);
        // One second in, the heart rate shown is above 100.
        assertTrue(Integer.parseInt(fhr.getText().toString()) > 100);
        live.findViewById(R.id.btn_start_jc).performClick();
        idle(5000);
        // The movement is marked halfway through the session.
        live.findViewById(R.id.record_td).performClick();
        idle(5000);
        // Two 5-second idles give 10 seconds, so 20 points. The second before the start tap adds
        // none.
        assertEquals(20, ((CurveView) live.findViewById(R.id.cv_tx)).getData().size());
        assertEquals("胎动 1 次", ((TextView) live.findViewById(R.id.tv_td_times)).getText().toString());
        live.findViewById(R.id.btn_start_jc).performClick();
        Intent records = nextStarted(live);
        assertEquals(1, query("select count(*) from taixin"));
        File[] waves = new File(FilePathUtils.getIntance(app).getDefaultFilePath()).listFiles();
        // A single wave file of 44 + 20 × 2000 = 40044 bytes.
        assertTrue(waves.length == 1 && waves[0].length() == 44 + 20 * 2000);

        // A second session, then the records screen sends the newest by itself, once, though the
        // token has expired and the list redraws while it is sent again after the new login
        records = session(device, 6, true);
        Handler add = server.handler("/api/test/data/add/tj");
        List<Integer> adds = Collections.synchronizedList(new ArrayList<>());
        // Every add is counted, and each is held for 500 ms, so the list can redraw while one is
        // in flight.
        server.route("/api/test/data/add/tj", r -> {
            adds.add(1);
            Thread.sleep(500);
            return add.handle(r);
        });
        // With tokens expired, the first add fails. The app signs in again and sends it once more,
        // which makes the 2 adds awaited below.
        server.expireTokens();
        TaixinDataActivity data = controller(TaixinDataActivity.class, records).get();
        ListView lvData = (ListView) data.findViewById(R.id.lv_data);
        waitFor(() -> adds.size() == 2);
        lvData.getAdapter().getView(0, null, lvData);
        List<FetalModule.Record> cloud = FetalModule.records(a);
        // The test waits on this list, so it follows the server's records as they arrive.
        waitFor(() -> cloud.size() == 1 && cloud.get(0).txy != null);
        assertEquals(2, adds.size());
        // The newest record went by itself: 6 s make 12 readings.
        assertEquals(12, cloud.get(0).data.length());
        waitFor(() -> rowText(lvData, 0).contains("未解读"));
        // The older record, row 1, was not sent by itself and shows "未上传".
        assertTrue(rowText(lvData, 1).contains("未上传"));
        row(lvData, 1).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> cloud.size() == 2 && cloud.get(1).txy != null);
        assertEquals(20, cloud.get(1).data.length());
        // The 10-second session's 20 readings and its one marked movement reach the server.
        assertEquals(1, cloud.get(1).movements.size());
        waitFor(() -> rowText(lvData, 1).contains("未解读"));

        data.findViewById(R.id.tv_cloud).performClick();
        // The cloud tab lists both records from the server.
        waitFor(() -> lvData.getAdapter().getCount() == 2);
        assertTrue(rowText(lvData, 0).contains("未解读") && rowText(lvData, 1).contains("未解读"));
    }

    @Test
    public void uploadFailingMidwayReportsItAndNextTryResumesFromChunksNotSent() throws Exception {
        Account a = account("13955500002", "abc123");
        signIn("13955500002", "abc123");
        session(monitor(), 3, true);
        // Two sessions: the newer one, of 4 s, is 44 + 8 × 2000 = 16044 bytes of wave.
        Intent records = session(monitor(), 4, true);
        Handler upload = server.handler("/api/file/upload");
        List<Integer> sent = Collections.synchronizedList(new ArrayList<>());
        server.route("/api/file/upload", r -> {
            sent.add(r.json().optInt("index"));
            // The first two chunk posts succeed, and every later one gets a 503 with no body.
            return sent.size() <= 2 ? upload.handle(r) : new Reply(503, "text/plain", new byte[0], "503");
        });
        // Clearing toasts lets customToast see only the failure toast.
        ShadowToast.reset();
        TaixinDataActivity data = controller(TaixinDataActivity.class, records).get();
        assertEquals("网络连接失败，请稍后重试", customToast());
        ListView lv = (ListView) data.findViewById(R.id.lv_data);
        // Two of the file's chunks were accepted, which the row shows as 50%. The third post
        // failed, so exactly 3 were made.
        waitFor(() -> rowText(lv, 0).contains("50%\n上传"));
        assertEquals(3, sent.size());

        server.route("/api/file/upload", r -> {
            sent.add(r.json().optInt("index"));
            return upload.handle(r);
        });
        sent.clear();
        row(lv, 0).findViewById(R.id.btn_upload).performClick();
        // the sending row's greyed button, recycled for the row not sent, is enabled again
        View busy = lv.getAdapter().getView(0, null, lv);
        assertTrue(!busy.findViewById(R.id.btn_upload).isEnabled()
                && lv.getAdapter().getView(1, busy, lv).findViewById(R.id.btn_upload).isEnabled());
        FetalModule.Record rec = FetalModule.records(a).get(0);
        waitFor(() -> rec.txy != null);
        assertEquals(2, sent.size());
        // The resumed try makes two posts, the second for chunk 4, and does not resend the chunks
        // already accepted.
        assertEquals(4, (int) sent.get(1));
        File wave = new File(FilePathUtils.getIntance(data).getDefaultFilePath(), rec.start + ".wav");
        // The local wave is named after the record's start time and matches the file the server
        // joined.
        assertTrue(Arrays.equals(Files.readAllBytes(wave.toPath()), server.state().file(rec.txy)));
        waitFor(() -> rowText(lv, 0).contains("未解读"));
    }

    @Test
    public void fetalHeartFromTheHubIsRecordedSentCountedApartThenDownloadedAfterLocalDeleteAndPlayedBack() {
        Account a = account("13955500003", "abc123");
        signIn("13955500003", "abc123");
        bluetoothReady();
        TaixinManage tm = new TaixinManage(RuntimeEnvironment.getApplication());
        Result key = new Result(0, WYSp.getString("sp.key", ""));
        // An order saved through TaixinManage with the session key is marked paid on the server
        // before the hub flow starts.
        server.module(FetalModule.class).markPaid(((Taixin) tm.saveOrder("{\"type\":1,\"months\":1}", key, 1, null).getData()).getOrderId());

        // 胎心 → 连接胎心监护仪 → the device list → a fetal-heart session, then a second one
        HealthMonitorActivity hub = start(HealthMonitorActivity.class);
        hub.findViewById(R.id.llayout_taixin).performClick();
        TaixinJianhuActivity noMonitor = controller(TaixinJianhuActivity.class, nextStarted(hub)).get();
        noMonitor.findViewById(R.id.ll_start_blue_tooth).performClick();
        BluetoothConnectActivity connect = controller(BluetoothConnectActivity.class, nextStarted(noMonitor)).get();
        connect.findViewById(R.id.ll_start_blue_tooth).performClick();
        BluetoothDeviceActivity list = controller(BluetoothDeviceActivity.class, nextStarted(connect)).get();
        BluetoothDevice device = monitor();
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        row((ListView) list.findViewById(R.id.lv), 0).findViewById(R.id.btn_link).performClick();
        TaixinJianhuActivity live = controller(TaixinJianhuActivity.class, nextStarted(list)).get();
        clickDialog(R.id.btn_ok);
        live.findViewById(R.id.btn_start_jc).performClick();
        idle(5000);
        live.findViewById(R.id.btn_start_jc).performClick();
        // This session ran without tj, so its row has type 1.
        assertEquals(1, query("select count(*) from taixin where type = 1"));
        Intent records = session(device, 3, false);
        // the newest is sent by itself; its answer comes after the older one's 上传 is tapped
        Handler add = server.handler("/api/test/data/add/tx");
        // Add replies are held 500 ms so the newest record's answer comes after row 1's upload is
        // tapped.
        server.route("/api/test/data/add/tx", r -> {
            Thread.sleep(500);
            return add.handle(r);
        });
        TaixinDataActivity data = controller(TaixinDataActivity.class, records).get();
        assertEquals("胎心数据", ((TextView) data.findViewById(R.id.action_bar_tv_title)).getText().toString());
        ListView lv = (ListView) data.findViewById(R.id.lv_data);
        waitFor(() -> rowText(lv, 1).contains("未上传"));
        row(lv, 1).findViewById(R.id.btn_upload).performClick();
        List<FetalModule.Record> cloud = FetalModule.records(a);
        waitFor(() -> cloud.size() == 2 && cloud.get(0).txy != null && cloud.get(1).txy != null);
        // cloud.get(0) is the newest, 3-second session: 44 + 6 × 2000 = 12044 bytes.
        assertEquals(44 + 6 * 2000, server.state().file(cloud.get(0).txy).length);
        // Both local rows got their server id, although the two sends overlapped.
        assertEquals(0, query("select count(*) from taixin where id is null"));
        assertTrue(!cloud.get(0).tj && !cloud.get(1).tj);
        HealthMonitorActivity counts = start(HealthMonitorActivity.class);
        // Records without tj count under tv_taixin, two here, and none under tv_taijian.
        waitFor(() -> ((TextView) counts.findViewById(R.id.tv_taixin)).getText().toString().equals("已检测 2 次"));
        assertEquals("已检测 0 次", ((TextView) counts.findViewById(R.id.tv_taijian)).getText().toString());

        row(lv, 1).performLongClick();
        clickDialog(R.id.btn_positive);
        // The long press and its confirm delete the older record locally, leaving one row.
        assertEquals(1, query("select count(*) from taixin"));
        data.findViewById(R.id.tv_cloud).performClick();
        // The cloud tab still lists both, and the record deleted locally offers "下载".
        waitFor(() -> lv.getAdapter().getCount() == 2 && rowText(lv, 1).contains("下载"));
        row(lv, 1).findViewById(R.id.btn_upload).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.bridarix.view.widget.AlertDialogEx
                && ShadowDialog.getLatestDialog().isShowing());
        // Before the download is confirmed, the local table already holds two rows again.
        assertEquals(2, query("select count(*) from taixin"));
        clickDialog(R.id.btn_positive);
        long start = cloud.get(1).start;
        // A download_status of 2 marks the download done, and the row then offers "查看".
        waitFor(() -> query("select download_status from taixin where start_time = " + start) == 2 && rowText(lv, 1).contains("查看"));
        // 20044 = 44 + 10 × 2000 bytes, for the 5-second session.
        assertEquals(20044, new File(FilePathUtils.getIntance(data).getDefaultFilePath(), start + ".wav").length());

        row(lv, 1).findViewById(R.id.btn_upload).performClick();
        Intent play = nextStarted(data);
        assertEquals(NewTaixinActivity.class.getName(), play.getComponent().getClassName());
        // Every data source is given 2500 ms of media, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        NewTaixinActivity player = controller(NewTaixinActivity.class, play).get();
        assertEquals(10, ((CurveView) player.findViewById(R.id.cv_tx)).getData().size());
        player.findViewById(R.id.btn_play).performClick();
        idle(1200);
        TextView fhr = (TextView) player.findViewById(R.id.tv_taixin_lv);
        // 1200 ms into playback, the screen shows fhr1 of reading 2, the third, which matches two
        // readings a second.
        assertEquals(cloud.get(1).data.optJSONObject(2).optInt("fhr1") + "", fhr.getText().toString());
        assertEquals("暂停", ((TextView) player.findViewById(R.id.btn_play)).getText().toString());
    }

    @Test
    public void reportOrderStopsUnpaidAndAfterPaymentAndReadingOpensTheReport() {
        Account a = account("13955500004", "abc123");
        signIn("13955500004", "abc123");
        BluetoothDevice device = monitor();
        session(device, 3, true);
        Intent records = session(device, 4, true);
        TaixinDataActivity data = controller(TaixinDataActivity.class, records).get();
        ListView lv = (ListView) data.findViewById(R.id.lv_data);
        // The newest record was sent by itself and now offers "提交解读".
        waitFor(() -> rowText(lv, 0).contains("未解读\n提交解读"));
        FetalModule.Record rec = FetalModule.records(a).get(0);

        row(lv, 0).findViewById(R.id.btn_upload).performClick();
        TaixinJianhuActivity his = controller(TaixinJianhuActivity.class, nextStarted(data)).get();
        // The 4-second session shows 8 points on the history screen.
        assertEquals(8, ((CurveView) his.findViewById(R.id.cv_tx)).getData().size());
        ShadowToast.reset();
        order(his);
        assertEquals("账户余额不足，订单未支付", customToast());
        Order o = a.orders.get(0);
        assertTrue(!o.paid && "report".equals(o.kind));
        // An unpaid report order is recorded, and the record's reportStatus stays at 1.
        assertEquals(1, rec.reportStatus);

        // The same order is marked paid, so the retry goes through.
        server.module(FetalModule.class).markPaid(o.id);
        ShadowToast.reset();
        order(his);
        assertEquals("提交成功，请等待医生解读", customToast());
        // The record's reportStatus moves to 2 and the screen shows "解读中".
        assertEquals(2, rec.reportStatus);
        assertEquals("解读中", ((TextView) his.findViewById(R.id.tv_status)).getText().toString());

        // The server completes the report for this record.
        server.module(FetalModule.class).completeReport(rec.id, 1, "胎心基线正常，反应型。");
        data.findViewById(R.id.tv_cloud).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1 && rowText(lv, 0).contains("已解读"));
        row(lv, 0).findViewById(R.id.btn_upload).performClick();
        TaixinJianhuActivity read = controller(TaixinJianhuActivity.class, nextStarted(data)).get();
        read.findViewById(R.id.btn_see_report).performClick();
        Intent report = nextStarted(read);
        assertEquals(TaijianReportDetailActivity.class.getName(), report.getComponent().getClassName());
        Activity detail = controller(TaijianReportDetailActivity.class, report).get();
        waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("结果：NST正常"));
        String shown = visibleText(detail.getWindow().getDecorView());
        // The report screen shows the server's text and the record's id.
        assertTrue(shown.contains("姓名：李娜") && shown.contains("胎心基线正常，反应型。") && shown.contains("监护号：" + rec.id));
        assertEquals(8, ((CurveView) detail.findViewById(R.id.cv_tx)).getData().size());

        // locally, the unsent record's row recycled for the read one opens nothing of the unsent one
        waitFor(() -> lv.getAdapter().getCount() == 1);
        data.findViewById(R.id.tv_loc).performClick();
        // Row 1's view, for the unsent record, is passed back as convertView for row 0, the read
        // record.
        View recycled = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
        recycled.findViewById(R.id.ll_item).performClick();
        // The recycled row shows the read record's status, and clicking it starts nothing from the
        // unsent record.
        assertTrue(visibleText(recycled).contains("已解读") && shadowOf(data).getNextStartedActivity() == null);
    }

    /** 提交解读 through the price and the order to the payment. */
    private static void order(TaixinJianhuActivity his) {
        // Each step waits for its dialog: first the price of 30.0元, then the order total, and each
        // is confirmed with btn_positive.
        his.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.bridarix.view.widget.AlertDialogEx
                && visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("30.0元"));
        clickDialog(R.id.btn_positive);
        waitFor(() -> visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("订单金额：30元"));
        clickDialog(R.id.btn_positive);
    }
}
