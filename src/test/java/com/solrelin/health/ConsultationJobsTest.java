/*
 * Drives the consultation screens end to end under Robolectric against the test server set up by
 * AppTestBase. Each test makes and signs in its own account, then acts through views and waits on
 * list contents, recorded broadcasts and server state. The tests cover a first text that opens a
 * session and a second that joins it, a picked picture uploaded in chunks and resumed after a
 * failed chunk, a doctor's text and voice replies fetched by ChatService, and deletion with its
 * confirm dialog. The helpers at the end open a chat, send text, filter broadcasts by action, find
 * the server's session id and sort chunk logs. Broadcasts accumulate from the start of a test, so
 * counts taken from sent() include everything broadcast so far.
 */
package com.solrelin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.common.Common;
import com.bridarix.util.FilePathUtils;
import com.bridarix.view.activity.ImageViewPagerActivity;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ConsulationManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.service.ChatService;
import com.solrelin.health.view.activity.ConsultationActivity;
import com.solrelin.health.view.activity.ConsultationDetailActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.adapter.ChatAdapter.ChatItem;
import com.solrelin.health.view.adapter.ConsultationAdapter.ConsultationItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.server.FileModule;
import standin.server.MsgModule;

/**
 * Consultations with the doctor: sessions, text and picture messages, replies and their notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationJobsTest extends AppTestBase {

    @Test
    public void firstTextCreatesSessionInListAndSecondGoesToIt() {
        account("13800005001", "abc123");
        signIn("13800005001", "abc123");
        ConsultationActivity list = start(ConsultationActivity.class);
        // Starting the list screen broadcasts "solrelin.read.msg" at least once, before any
        // message exists.
        assertTrue(sent("solrelin.read.msg").size() > 0);
        ConsultationDetailActivity chat = newChat(list);
        say(chat, "头晕怎么办");
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        waitFor(() -> rows.getCount() == 1 && ((ConsultationItem) rows.getItemAtPosition(0)).id.length() < 32);
        String sessionId = ((ConsultationItem) rows.getItemAtPosition(0)).id;
        // The row's visible text has the status label "未回复" followed by a line break, because no
        // doctor has answered yet.
        assertTrue(visibleText(rows.getAdapter().getView(0, null, rows)).contains("未回复\n"));

        say(chat, "还有点恶心");
        ListView msgs = (ListView) chat.findViewById(R.id.lv_msg);
        // The second message, at position 1, gets an id only once the server accepts it, so the
        // checks below run after that send has finished.
        waitFor(() -> ((ChatItem) msgs.getItemAtPosition(1)).id != null);
        // The second message joins the existing session: there is still one row, with the same id.
        assertEquals(1, rows.getCount());
        assertEquals(sessionId, ((ConsultationItem) rows.getItemAtPosition(0)).id);

        // The server's list, and the session's chat opened from its row.
        ConsultationActivity again = start(ConsultationActivity.class);
        ListView rows2 = (ListView) again.findViewById(R.id.lv_list);
        waitFor(() -> rows2.getCount() == 1);
        assertTrue(visibleText(rows2.getAdapter().getView(0, null, rows2)).contains("头晕怎么办"));
        // Clicking position 0 with a null view is enough to open that session's chat.
        rows2.performItemClick(null, 0, 0);
        ConsultationDetailActivity chat2 = (ConsultationDetailActivity) controller(ConsultationDetailActivity.class,
                nextStarted(again)).get();
        ListView msgs2 = (ListView) chat2.findViewById(R.id.lv_msg);
        // Both texts of the session come back from the server into the reopened chat.
        waitFor(() -> msgs2.getCount() == 2);
        View second = msgs2.getAdapter().getView(1, null, msgs2);
        // llayout_right is the side used for the user's own messages.
        assertEquals(View.VISIBLE, second.findViewById(R.id.llayout_right).getVisibility());
        assertTrue(visibleText(second).contains("还有点恶心"));
    }

    @Test
    public void pictureGoesInChunksAndAFailedChunkIsResumedNotResent() throws Exception {
        account("13800005002", "abc123");
        signIn("13800005002", "abc123");
        // Draining the chunk log first leaves only this test's chunks in it; each entry reads
        // "index:size".
        server.module(FileModule.class).takeChunkLog();
        // Chunk 3 is made to fail on this try.
        server.module(FileModule.class).failChunk(3);
        ConsultationDetailActivity chat = start(ConsultationDetailActivity.class);
        chat.findViewById(R.id.llayout_album).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // 18000 bytes seeded with 2 give the same picture on every run, so the server's joined
        // file can be compared byte for byte.
        byte[] picture = new byte[18000];
        new Random(2).nextBytes(picture);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(f.toPath(), picture);
        // The picked file is handed back as the result of the ACTION_GET_CONTENT intent, which
        // starts the upload.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        ListView msgs = (ListView) chat.findViewById(R.id.lv_msg);
        // The item is taken before the upload ends; the same object later receives its id and its
        // server file name in content.
        ChatItem item = (ChatItem) msgs.getItemAtPosition(0);
        // A "break_points" broadcast marks the end of a failed try.
        waitFor(() -> sent("break_points").size() > 0);
        // 18000 bytes in 5120-byte chunks give 3 × 5120 = 15360 bytes plus 2640. The first try
        // logs chunks 1 to 3, with 3 failing, and never logs chunk 4.
        assertEquals(List.of("1:5120", "2:5120", "3:5120"), sorted(server.module(FileModule.class).takeChunkLog()));
        View upload = msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.iv_upload);
        // iv_upload is the retry control shown on a message whose upload did not finish.
        assertEquals(View.VISIBLE, upload.getVisibility());

        upload.performClick();
        assertEquals("续传中...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> item.id != null);
        // The resumed try sends only the failed chunk 3 and the unsent chunk 4 of 2640 bytes
        // (18000 − 15360), not chunks 1 and 2.
        assertEquals(List.of("3:5120", "4:2640"), sorted(server.module(FileModule.class).takeChunkLog()));
        // After upload, content holds the server file name before the first ';'. The file the
        // server joined equals the picked bytes.
        assertArrayEquals(picture, server.state().file(item.content.split(";")[0]));
        View row = msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.llayout_right);
        View shown = row.findViewById(R.id.iv_content);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_upload).getVisibility());
        shown.performClick();
        Intent pager = nextStarted(chat);
        // The image pager gets a single URL built from Common.HOST, "files/" and that server name.
        assertEquals(List.of(Common.HOST + "files/" + item.content.split(";")[0]),
                pager.getStringArrayListExtra("path"));
        ViewPager vp = (ViewPager) controller(ImageViewPagerActivity.class, pager).get().findViewById(R.id.view_pager);
        assertEquals(1, vp.getAdapter().getCount());
    }

    @Test
    public void doctorReplyRaisesNoticeShowsInChatAndIsReadThere() throws Exception {
        account("13800005003", "abc123");
        signIn("13800005003", "abc123");
        start(MainActivity.class);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatService.class.getName(), service.getComponent().getClassName());

        ConsultationDetailActivity chat = start(ConsultationDetailActivity.class);
        say(chat, "宝宝胎动少");
        // The server's session id comes from the "solrelin.new.session" broadcast, as read by
        // sessionId().
        waitFor(() -> sessionId() != null);
        String sessionId = sessionId();
        // A type-1 text reply with an emoji tag is queued on the server for this session.
        server.module(MsgModule.class).addReply(sessionId, 1, "[em_1]建议到医院检查", -1);
        ChatService chatService = Robolectric.buildService(ChatService.class, service).create().get();
        // Creating the service registers it in WYCache, where the app reaches it.
        assertSame(chatService, WYCache.getInstance().chatService);
        // The service's first poll finds the reply and broadcasts "solrelin.new.msg" exactly once.
        waitFor(() -> sent("solrelin.new.msg").size() == 1);

        ListView msgs = (ListView) chat.findViewById(R.id.lv_msg);
        waitFor(() -> msgs.getCount() == 2);
        View reply = msgs.getAdapter().getView(1, null, msgs);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.llayout_left).getVisibility());
        Spanned text = (Spanned) ((TextView) reply.findViewById(R.id.tv_content)).getText();
        // The text keeps its "[em_1]" tag, and a single ImageSpan covers it to draw the emoji.
        assertEquals("[em_1]建议到医院检查", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        // Showing the reply in the open chat marks it read on the server, so the session's unread
        // count falls to 0.
        waitFor(() -> server.module(MsgModule.class).unread(sessionId) == 0);

        // A voice reply, announced at the next poll, plays from the chat.
        server.storeFile("msg/v1.amr", new byte[]{1, 2, 3});
        server.module(MsgModule.class).addReply(sessionId, 3, "msg/v1.amr", 6);
        // The chat saves the voice under the app's default file path with the same file name.
        String local = FilePathUtils.getIntance(chat).getDefaultFilePath() + "/v1.amr";
        // ShadowMediaPlayer needs media info for a data source before it can play it; here it is
        // 6000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Moving the main looper on by 30 seconds lets the service's next poll run and pick up the
        // voice reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> msgs.getCount() == 3);
        assertEquals(2, sent("solrelin.new.msg").size());
        View voice = msgs.getAdapter().getView(2, null, msgs);
        assertTrue(visibleText(voice).contains("6\""));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from here on is recorded, so the count and state checks below
        // can inspect them.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        voice.findViewById(R.id.llayout_record).performClick();
        // The second tap comes before the download finishes, and it still creates a second player.
        voice.findViewById(R.id.llayout_record).performClick(); // again before the download ends
        ImageView record = (ImageView) voice.findViewById(R.id.iv_record);
        // The icon returns to its first frame when playback is over.
        waitFor(() -> shadowOf(record.getDrawable()).getCreatedFromResId() == R.drawable.ic_playvoice_01);
        assertEquals(2, players.size());
        // Two players were created, and the first one has reached END, meaning it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void deleteAsksFirstAndUnsentSessionIsRefused() {
        account("13800005004", "abc123");
        signIn("13800005004", "abc123");
        ConsultationActivity list = start(ConsultationActivity.class);
        say(newChat(list), "第一次咨询");
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        waitFor(() -> rows.getCount() == 1 && ((ConsultationItem) rows.getItemAtPosition(0)).id.length() < 32);
        // With tokens expired, the next session's first text cannot be sent, so its row keeps a
        // 32-character id.
        server.expireTokens();
        say(newChat(list), "没发出去");
        waitFor(() -> rows.getCount() == 2);
        // The newest row comes first, and it is the unsent session.
        assertEquals(32, ((ConsultationItem) rows.getItemAtPosition(0)).id.length());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Confirming deletion of an unsent session shows this refusal toast and leaves both rows
        // in place.
        assertEquals("该消息未发送成功，暂无法删除", waitForToast());
        assertEquals(2, rows.getCount());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is already showing before the delete is answered.
        assertEquals("是否确认删除", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_positive).performClick();
        // another row's dialog opened before the answer: the deleted row is the one that goes
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_del).performClick();
        waitFor(() -> rows.getCount() == 1);
        // The row left is the unsent one, so the confirmed delete removed row 1 and not the row
        // whose dialog opened last.
        assertEquals(32, ((ConsultationItem) rows.getItemAtPosition(0)).id.length());
        // Asking the server directly shows no sessions left for this account.
        assertEquals(0, ((List<?>) new ConsulationManage(list).getSessionList().getData()).size());
    }

    private static ConsultationDetailActivity newChat(ConsultationActivity list) {
        // The action bar's right button starts a new, empty chat from the list.
        list.findViewById(R.id.action_bar_layout_right).performClick();
        return (ConsultationDetailActivity) controller(ConsultationDetailActivity.class, nextStarted(list)).get();
    }

    private static void say(ConsultationDetailActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edt_input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Scans every broadcast recorded since the test began and keeps those with the given action.
     */
    private static List<Intent> sent(String action) {
        List<Intent> l = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                l.add(i);
            }
        }
        return l;
    }

    /** The session id the server gave, as SendThread announced it. */
    private static String sessionId() {
        for (Intent i : sent("solrelin.new.session")) {
            if (i.getStringExtra("sessionId").length() < 32) {
                return i.getStringExtra("sessionId");
            }
        }
        return null;
    }

    /**
     * Sorts a copy, leaving the caller's list untouched. Entries sort as strings, so "1:5120"
     * comes before "2:5120".
     */
    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        Collections.sort(s);
        return s;
    }
}
