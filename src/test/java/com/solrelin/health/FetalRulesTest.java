/*
 * Tests the fetal heart upload and its report and service rules against the test server.
 * TaixinFileUpload sends a recording in numbered chunks, and TaixinManage and PayMentManage place,
 * pay for and read report orders. wrapUpload puts a logging route in front of the server's own
 * upload handler. recording inserts a taixin row for the signed-in user and writes a matching
 * audio file, and local reads that row back, so each test can check both what the server received
 * and what the app stored. Every test first creates and signs in its own account.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.bridarix.PWYApp;
import com.solrelin.health.api.member.PayMentManage;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.FileInfo;
import com.solrelin.health.model.PayMent;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TaixinEntity;
import com.solrelin.health.upload.TaixinFileUpload;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.FetalModule;
import standin.server.Handler;
import standin.server.Order;
import standin.server.Reply;

/**
 * The rules under the fetal heart jobs: TaixinFileUpload's chunks, and the stand-in's report orders
 * and monitoring service status.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalRulesTest extends AppTestBase {

    /**
     * The server's own upload handler. It is captured once and then called for every chunk that is
     * not refused.
     */
    private static Handler upload;

    /** Records each chunk's index and size; refuses the chunk refuseIndex as a failed connection. */
    private List<int[]> wrapUpload(int refuseIndex) {
        // The handler is captured only on the first call, so a later call cannot capture a wrapper
        // installed earlier and chain through it.
        if (upload == null) {
            upload = server.handler("/api/file/upload");
        }
        // The list is synchronized because the route may be called off the test thread while the
        // test clears or reads the list.
        List<int[]> chunks = Collections.synchronizedList(new ArrayList<>());
        server.route("/api/file/upload", r -> {
            int index = r.json().optInt("index");
            chunks.add(new int[]{index, r.json().optInt("size")});
            // A refused chunk gets a 503 with an empty body. Chunk indexes start at 1, so passing
            // -1 refuses nothing.
            return index == refuseIndex ? new Reply(503, "text/plain", new byte[0], "503") : upload.handle(r);
        });
        return chunks;
    }

    /**
     * Returns the column of the taixin row whose start_time is start, as a string, or null if
     * there is no such row.
     */
    private static String local(long start, String column) {
        Cursor c = WYDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select " + column + " from taixin where start_time = ?", new String[]{"" + start});
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /**
     * Inserts a type 4 row for the current cusId at start, then writes length random bytes to
     * <start>.wav in the files directory. Seeding Random with length gives the same content for
     * the same length.
     */
    private static File recording(long start, int length) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WYDbHelper.getInstance(app).getWritableDatabase().execSQL("insert into taixin (user, type, start_time) values (?,4,?)",
                new Object[]{WYSp.getString("cusId", ""), start});
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        File f = new File(app.getFilesDir(), start + ".wav");
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void chunkSizeFollowsFileLengthAndAllChunksJoinToTheFile() throws Exception {
        account("13955510001", "abc123");
        signIn("13955510001", "abc123");
        List<int[]> chunks = wrapUpload(-1);
        // Each case is {file length, expected full chunk size, expected chunk count}. For 15000
        // bytes in 5120-byte chunks that gives 5120, 5120 and 4760, so three chunks. A 900-byte
        // file is smaller than 1024 and goes as one chunk of 900 bytes.
        int[][] cases = {{8192, 1024, 8}, {15000, 5120, 3}, {30000, 20480, 2}, {81920, 51200, 2}, {150000, 102400, 2}, {900, 1024, 1}};
        for (int[] c : cases) {
            chunks.clear();
            // The start time equals the length, so each case gets its own row and file.
            long start = c[0];
            File f = recording(start, c[0]);
            TaixinFileUpload.uploadTest(RuntimeEnvironment.getApplication(), f, "tjy", start, "tj" + start, true, null, new FileInfo());
            assertEquals(c[2], chunks.size());
            // Chunks are numbered from 1 to the count, and every chunk except the last is full
            // size. The last one carries the remainder.
            assertEquals(1, chunks.get(0)[0]);
            assertEquals(c[2], chunks.get(c[2] - 1)[0]);
            for (int i = 0; i < c[2] - 1; i++) assertEquals(c[1], chunks.get(i)[1]);
            assertEquals(c[0] - c[1] * (c[2] - 1), chunks.get(c[2] - 1)[1]);
            // After a full upload, progress equals the chunk count, voice_status is 2, and the
            // server's tjy/<fileName> holds exactly the file's bytes.
            assertEquals(String.valueOf(c[2]), local(start, "progress"));
            assertEquals("2", local(start, "voice_status"));
            assertTrue(Arrays.equals(Files.readAllBytes(f.toPath()), server.state().file("tjy/" + local(start, "fileName"))));
        }
    }

    @Test
    public void failedFirstChunkStopsTheUploadAndMarksItFailed() throws Exception {
        account("13955510002", "abc123");
        signIn("13955510002", "abc123");
        // Chunk 1 is refused, which is the first request the upload makes.
        List<int[]> chunks = wrapUpload(1);
        File f = recording(5000, 5000);
        // The map entry is set to 1 first, so the assertion below shows that the failure resets it
        // to 0.
        PWYApp.getInstance().putTjxMap(5000, 1);
        TaixinFileUpload.uploadTest(RuntimeEnvironment.getApplication(), f, "tjy", 5000, "tj1", true, null, new FileInfo());
        // No second chunk is sent after the first one fails. The row gets upload_status 2 and an
        // upload_failed broadcast is sent.
        assertEquals(1, chunks.size());
        assertEquals("2", local(5000, "upload_status"));
        assertEquals(0, PWYApp.getInstance().getTjxMap(5000));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "upload_failed".equals(i.getAction())));
    }

    @Test
    public void failedMiddleChunksAreAllAnsweredBeforeTheUploadIsMarkedFailed() throws Exception {
        account("13955510005", "abc123");
        signIn("13955510005", "abc123");
        // This call only makes sure the real handler is captured. The route is replaced right
        // after.
        wrapUpload(-1);
        server.route("/api/file/upload", r -> {
            int index = r.json().optInt("index");
            // Holding back chunk 4 means the upload is marked failed only once every outstanding
            // chunk has been answered.
            if (index == 4) server.state().wait(500); // answered after the other two
            // 2: no body, so the request throws; 3: a reply that is no JSON
            return index == 2 ? new Reply(204, "text/plain", new byte[0], "204") : index == 3 ? Reply.html("busy") : upload.handle(r);
        });
        // uploadTests returns before the upload finishes, so the status is polled.
        TaixinFileUpload.uploadTests(RuntimeEnvironment.getApplication(), recording(6000, 5000), "tjy", 6000, "tj6", true, null, new FileInfo());
        waitFor(() -> "2".equals(local(6000, "upload_status")));
        assertEquals("2", local(6000, "progress"));
    }

    @Test
    public void reportOrderIsOnePerRecordingPaidFromBalanceOnlyAndReadingNeedsSoundAndPayment() throws Exception {
        Account a = account("13955510003", "abc123");
        signIn("13955510003", "abc123");
        Application app = RuntimeEnvironment.getApplication();
        TaixinManage tm = new TaixinManage(app);
        PayMentManage pm = new PayMentManage(app);
        // Wraps the signed-in session key from preferences, as the manager calls expect.
        Result key = new Result(0, WYSp.getString("sp.key", ""));
        Taixin tx = new Taixin();
        tx.setCusId(a.cusId);
        tx.setTjJckssjStamp(1000);
        tx.setTjJcjssjStamp(2000);
        tx.setData(Arrays.asList(new TaixinEntity(1500, 140, 0, 10)));
        tx.setTj(true);
        tm.addTjData(tx, 4);

        // An analysis check is refused until monitoring audio has been uploaded.
        assertEquals("请先上传监护音频", tm.checkTimes(tx).getMsg());
        // Ordering twice for the same recording returns the same order id, so there is one order
        // per recording. An unknown recording id is refused.
        String orderId = ((Taixin) tm.saveOrder(null, key, 2, tx.getTjId()).getData()).getOrderId();
        assertEquals(orderId, ((Taixin) tm.saveOrder(null, key, 2, tx.getTjId()).getData()).getOrderId());
        assertEquals("数据不存在", tm.saveOrder(null, key, 2, "tj999").getMsg());
        tx.setOrderId(orderId);
        tx.setTxy("tjy/none.wav");
        // saveTxy accepts only audio paths that exist on the server.
        assertEquals("音频文件不存在", tm.saveTxy(tx).getMsg());
        server.storeFile("tjy/a.wav", new byte[]{1});
        tx.setTxy("tjy/a.wav");
        assertTrue(tm.saveTxy(tx).isSucc());
        assertEquals("订单未支付", tm.analysisReport(tx).getMsg());

        PayMent pay = new PayMent();
        pay.setOrderId(orderId);
        // Pay type 2 leaves the order unpaid. Pay type 3 takes the amount from the balance and
        // fails at a balance of 0.
        pay.setPayType(2);
        assertEquals("订单未支付", pm.payOrder(pay, key).getMsg());
        pay.setPayType(3);
        assertEquals("账户余额不足，订单未支付", pm.payOrder(pay, key).getMsg());
        a.balance = 50;
        assertTrue(pm.payOrder(pay, key).isSucc());
        // 50 minus the order's cost leaves 20, so the report costs 30.
        assertEquals(20, a.balance);
        assertTrue(tm.checkTimes(tx).isSucc());
        assertTrue(tm.analysisReport(tx).isSucc());
        // Once analysis is submitted, the record's reportStatus is 2, and further checks and new
        // orders for it are refused.
        assertEquals(2, FetalModule.records(a).get(0).reportStatus);
        assertEquals("该数据已提交解读", tm.checkTimes(tx).getMsg());
        assertEquals("该数据已提交解读", tm.saveOrder(null, key, 2, tx.getTjId()).getMsg());
    }

    @Test
    public void serviceStatusIsNoneUntilAServiceIsPaidThenInForceUntilItsEnd() {
        Account a = account("13955510004", "abc123");
        signIn("13955510004", "abc123");
        TaixinManage tm = new TaixinManage(RuntimeEnvironment.getApplication());
        // Status 1 means no service is in force. A saved but unpaid three-month order (price 300)
        // does not change it.
        assertEquals(1, ((Taixin) tm.fetalMonitorCheck().getData()).getStatus());
        Result key = new Result(0, WYSp.getString("sp.key", ""));
        String orderId = ((Taixin) tm.saveOrder("{\"type\":1,\"months\":3}", key, 1, null).getData()).getOrderId();
        assertEquals(300, a.orders.get(0).price);
        assertEquals(1, ((Taixin) tm.fetalMonitorCheck().getData()).getStatus());
        server.module(FetalModule.class).markPaid(orderId);
        // Once the order is paid, the status becomes 3. Moving the order's end to just before now
        // turns it to 2.
        assertEquals(3, ((Taixin) tm.fetalMonitorCheck().getData()).getStatus());
        Order o = a.orders.get(0);
        o.extra.put("end", System.currentTimeMillis() - 1);
        assertEquals(2, ((Taixin) tm.fetalMonitorCheck().getData()).getStatus());
    }
}
