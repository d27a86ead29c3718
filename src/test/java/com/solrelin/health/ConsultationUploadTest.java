/*
 * Tests ChatFileUpload.fileUpload directly, without screens, against the test server's file
 * module, and tests how that module joins and checks chunks. item() writes random bytes to a cache
 * file and inserts a consultation row keyed by a unique time. upload() clears the chunk log, runs
 * one try and waits for either of two outcomes: that row's break_point reaching 2, after which the
 * whole file is compared, or one more "break_points" broadcast, which marks a failed try. Chunk
 * logs come back sorted as "index:size" strings, so checks do not depend on send order. chunk()
 * posts one hand-built JSON chunk with the saved token to check the server's joining.
 */
package com.solrelin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bridarix.common.Common;
import com.bridarix.util.Base64Util;
import com.bridarix.util.MD5Util;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.net.HttpClientUtil;
import com.solrelin.health.upload.ChatFileUpload;
import com.solrelin.health.view.adapter.ChatAdapter.ChatItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.FileModule;
import standin.server.Handler;
import standin.server.Reply;

/**
 * ChatFileUpload's chunks and its resume after a failed chunk, and the stand-in's joining of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationUploadTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Incremented before each use, so the first item is 1001.jpg with time 1001. Every item gets
     * its own file and its own row for breakPoint to find.
     */
    private long time = 1000;

    @Test
    public void chunkSizeFollowsTheFileLength() throws Exception {
        account("13800005101", "abc123");
        signIn("13800005101", "abc123");
        // 18000 = 3 × 5120 + 2640. Larger files get larger chunks: 30000 = 20480 + 9520, 60000 =
        // 51200 + 8800, 150000 = 102400 + 47600. A 900-byte file goes as one chunk.
        assertEquals(List.of("1:5120", "2:5120", "3:5120", "4:2640"), uploadOk(18000));
        assertEquals(List.of("1:20480", "2:9520"), uploadOk(30000));
        assertEquals(List.of("1:51200", "2:8800"), uploadOk(60000));
        assertEquals(List.of("1:102400", "2:47600"), uploadOk(150000));
        assertEquals(List.of("1:900"), uploadOk(900));
    }

    @Test
    public void replyThatIsNoJsonFailsItsChunkWhichTheNextTrySends() throws Exception {
        account("13800005104", "abc123");
        signIn("13800005104", "abc123");
        Handler h = server.handler("/api/file/upload");
        // Chunk 2 gets an HTML reply "busy" instead of JSON, and every other chunk goes to the
        // original handler h.
        server.route("/api/file/upload", r -> r.json().optInt("index") == 2 ? Reply.html("busy") : h.handle(r));
        ChatItem item = item(18000);
        // On the first try, chunk 2 fails on the non-JSON reply, chunk 3 is still sent, and chunk
        // 4 is not sent.
        assertEquals(List.of("1:5120", "3:5120"), upload(item, false));
        server.route("/api/file/upload", h);
        // Once the handler is restored, the next try sends only the missing chunks 2 and 4 and
        // completes the file.
        assertEquals(List.of("2:5120", "4:2640"), upload(item, true));
    }

    @Test
    public void failedFirstChunkStartsOverAndFailedLastChunkIsSentAlone() throws Exception {
        account("13800005102", "abc123");
        signIn("13800005102", "abc123");
        ChatItem first = item(18000);
        server.module(FileModule.class).failChunk(1);
        assertEquals(List.of("1:5120"), upload(first, false));
        // When chunk 1 failed, the next try sends the whole file again, all four chunks.
        assertEquals(List.of("1:5120", "2:5120", "3:5120", "4:2640"), upload(first, true));
        ChatItem small = item(900);
        server.module(FileModule.class).failChunk(1);
        assertEquals(List.of("1:900"), upload(small, false));
        // A file in a single failed chunk is simply sent again in full.
        assertEquals(List.of("1:900"), upload(small, true));

        ChatItem last = item(18000);
        server.module(FileModule.class).failChunk(4);
        assertEquals(List.of("1:5120", "2:5120", "3:5120", "4:2640"), upload(last, false));
        // When only the last chunk failed, the next try sends chunk 4 alone.
        assertEquals(List.of("4:2640"), upload(last, true));
    }

    @Test
    public void standInJoinsChunksInIndexOrderAndChecksTheWholeFile() throws Exception {
        account("13800005103", "abc123");
        signIn("13800005103", "abc123");
        // The MD5 is of the whole 9-byte content, which goes as three 3-byte chunks.
        String md5 = MD5Util.encode("abcdefghi");
        // The reply to chunk 1 names the server file, and the later chunks use that name.
        String name = chunk("a.jpg", md5, 1, "abc").getJSONObject("data").getString("fileName");
        // Chunk 3 arriving before chunk 2 does not complete the file, so there is no fileUrl yet.
        assertEquals(false, chunk(name, md5, 3, "ghi").getJSONObject("data").has("fileUrl"));
        String url = chunk(name, md5, 2, "def").getJSONObject("data").getString("fileUrl");
        // The parts are joined in index order, abc + def + ghi, whatever order they arrived in.
        assertEquals("abcdefghi", new String(server.state().file(url), StandardCharsets.UTF_8));

        name = chunk("b.jpg", md5, 1, "abc").getJSONObject("data").getString("fileName");
        chunk(name, md5, 2, "xyz");
        JSONObject answer = chunk(name, md5, 3, "ghi");
        // A wrong middle chunk fails the MD5 check of the whole file, reported in the reply to the
        // last chunk.
        assertEquals(false, answer.getBoolean("success"));
        assertEquals("文件校验失败", answer.getString("message"));
    }

    private JSONObject chunk(String fileName, String md5, int index, String content) throws Exception {
        // For index 2, startPos is (2 − 1) × 3 = 3 and endPos is 2 × 3 − 1 = 5. Here size is each
        // chunk's 3 bytes, total is the count of chunks, and content is Base64.
        JSONObject jo = new JSONObject().put("fileName", fileName).put("forder", "msg").put("md5", md5)
                .put("size", 3).put("total", 3).put("index", index).put("startPos", (index - 1) * 3)
                .put("endPos", index * 3 - 1)
                .put("content", Base64Util.encode(content.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject(HttpClientUtil.sendJsonPostWithToken(Common.HOST + "/api/file/upload",
                WYSp.getString("sp.token", ""), jo.toString()));
    }

    private ChatItem item(int length) throws Exception {
        byte[] b = new byte[length];
        // Seeding with the length makes equal lengths give equal bytes.
        new Random(length).nextBytes(b);
        File f = new File(app.getCacheDir(), (++time) + ".jpg");
        Files.write(f.toPath(), b);
        // The upload records its progress in this consultation row, which breakPoint later reads
        // by time.
        WYDbHelper.getInstance(app).getWritableDatabase().execSQL("insert into consultation (user, time) values (?, ?)",
                new Object[]{WYSp.getString("cusId", ""), time});
        return new ChatItem(WYSp.getString("cusId", ""), "", time, 2, f.getAbsolutePath());
    }

    private List<String> uploadOk(int length) throws Exception {
        return upload(item(length), true);
    }

    /** Runs one try and returns the chunks the stand-in got, by index; a whole file is checked at its end. */
    private List<String> upload(ChatItem item, boolean whole) throws Exception {
        // The file is taken from content before the call, which may replace content.
        File file = new File(item.content);
        // The broadcasts seen so far are counted, so a failed try shows as one more.
        int failures = breakPoints();
        server.module(FileModule.class).takeChunkLog();
        ChatFileUpload.fileUpload(app, file, "msg", item);
        if (whole) {
            // A break_point of 2 marks the item's upload as finished.
            waitFor(() -> breakPoint(item.time) == 2);
            assertArrayEquals(Files.readAllBytes(file.toPath()), server.state().file(item.content.split(";")[0]));
        } else {
            waitFor(() -> breakPoints() > failures);
        }
        List<String> log = new ArrayList<>(server.module(FileModule.class).takeChunkLog());
        Collections.sort(log);
        return log;
    }

    private int breakPoint(long time) {
        Cursor c = WYDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select break_point from consultation where time = ?", new String[]{"" + time});
        // Returns 0 when no row has that time.
        int b = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return b;
    }

    private int breakPoints() {
        int n = 0;
        // Counts every "break_points" broadcast recorded since the test began.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("break_points".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }
}
