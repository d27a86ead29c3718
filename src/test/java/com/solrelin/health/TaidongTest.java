/*
 * Tests fetal-movement counting from end to end: sessions of taps on TaidongActivity are saved and
 * then read back from the records screen, the local history and the server. session starts a count
 * and taps, end saves it and checks the confirmation toast, and records opens the records screen
 * and returns its text. todayRow predicts that text from the current hour. The last test posts
 * sessions directly through ProductManage and checks how the server groups them by week, day and
 * time of day.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Taidong;
import com.solrelin.health.model.TdData;
import com.solrelin.health.view.activity.monitor.TaidongActivity;
import com.solrelin.health.view.activity.monitor.TaidongHisActivity;
import com.solrelin.health.view.activity.monitor.TdRecordActivity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Fetal movement: counting sessions, their records and history, and the stand-in's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class TaidongTest extends AppTestBase {

    private static void session(TaidongActivity a, int taps) {
        a.findViewById(R.id.btn_start_jc).performClick();
        // Taps only count once the session has started and enabled the record button.
        waitFor(() -> a.findViewById(R.id.record_td).isEnabled());
        for (int i = 0; i < taps; i++) {
            a.findViewById(R.id.record_td).performClick();
        }
    }

    private static void end(TaidongActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("胎动已保存", waitForToast());
    }

    /** Today's row of the records: date, morning, noon, evening, 12 hours ("/" for none). */
    private static String todayRow(int count) {
        String[] slots = {"/", "/", "/"};
        int hour = LocalDateTime.now().getHour();
        // The slot is chosen from the current hour: before 12 is morning, 12 to 17 is noon and 18
        // or later is evening. At 14:00 a count of 3 gives "/", "3", "/".
        slots[hour < 12 ? 0 : hour < 18 ? 1 : 2] = count + "";
        // The 12-hour figure is four times the count, so 3 taps give 12.
        return LocalDate.now() + "\n" + String.join("\n", slots) + "\n" + count * 4 + "\n";
    }

    private static String records(TaidongActivity a) {
        a.findViewById(R.id.llayout_record).performClick();
        TdRecordActivity records = controller(TdRecordActivity.class, shadowOf(a).getNextStartedActivity()).get();
        waitFor(() -> !visibleText(records.findViewById(R.id.ll_all)).isEmpty());
        return visibleText(records.findViewById(R.id.ll_all));
    }

    @Test
    public void sessionsOfTapsAreSavedAndAddUpInTheirTimeOfDay() {
        account("13907270001", "abc123");
        signIn("13907270001", "abc123");
        TaidongActivity a = start(TaidongActivity.class);
        session(a, 3);
        assertEquals("3", visibleText(a.findViewById(R.id.tv_td_times)).trim());
        end(a);
        assertEquals("孕20周\n" + todayRow(3), records(a));
        session(a, 2);
        end(a);
        // The second session adds to the first in the same slot, so 3 taps and then 2 show as 5,
        // with 20 for 12 hours.
        assertEquals("孕20周\n" + todayRow(5), records(a));
    }

    @Test
    public void startingWhileOneRunsResumesItsCount() {
        account("13907270002", "abc123");
        signIn("13907270002", "abc123");
        ActivityController<TaidongActivity> first = controller(TaidongActivity.class, null);
        session(first.get(), 2);
        // Destroying the screen in the middle of a session leaves the count running, and the next
        // start resumes it rather than starting from zero.
        first.pause().stop().destroy();

        TaidongActivity again = start(TaidongActivity.class);
        again.findViewById(R.id.btn_start_jc).performClick();
        assertEquals("继续上次的胎动计数", waitForToast());
        assertEquals("2", visibleText(again.findViewById(R.id.tv_td_times)).trim());
        again.findViewById(R.id.record_td).performClick();
        end(again);
        assertEquals("孕20周\n" + todayRow(3), records(again));

        TaidongHisActivity his = start(TaidongHisActivity.class);
        ListView lv = (ListView) his.findViewById(R.id.lv);
        // The local history holds the one saved session, and the cloud button then replaces it
        // with the server's view of today.
        assertEquals(1, lv.getCount());
        assertTrue(visibleText(lv).contains("\n3\n"));
        his.findViewById(R.id.tv_cloud).performClick();
        waitFor(() -> visibleText(lv).contains(todayRow(3)));
    }

    private static Taidong td(LocalDateTime start, int moves) {
        Taidong td = new Taidong();
        td.setTdJckssjStamp(start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // Each session ends exactly one hour (3600000 ms) after it starts.
        td.setTdJcjssjStamp(td.getTdJckssjStamp() + 3600000);
        td.setTdTdsj(moves + "");
        return td;
    }

    private static String day(TdData d) {
        return d.getTestDate() + " " + d.getMorningTimes() + "/" + d.getNooningTimes() + "/" + d.getEveningTimes() + " "
                + d.getAllDayTimes();
    }

    @Test
    public void standInCountsSessionsByTimeOfDayDayAndWeek() {
        account("13907270003", "abc123");
        signIn("13907270003", "abc123");
        ProductManage pm = new ProductManage(RuntimeEnvironment.getApplication());
        LocalDateTime yesterday = LocalDate.now().minusDays(1).atStartOfDay(), before = yesterday.minusDays(7);
        for (Taidong td : new Taidong[]{td(yesterday.withHour(8), 3), td(yesterday.withHour(9), 2),
                td(yesterday.withHour(13), 4), td(yesterday.withHour(19), 1), td(before.withHour(10), 6)}) {
            assertTrue(pm.addTd(td).isSucc());
        }
        // Weeks come back newest first, and each holds its days.
        List<Taidong> weeks = (List<Taidong>) pm.getTdList().getData();
        assertEquals(2, weeks.size());
        assertEquals(19, weeks.get(0).getGestationalWeek());
        assertEquals(yesterday.toLocalDate() + " 5/4/1 40", day(weeks.get(0).getTdData().get(0)));
        assertEquals(18, weeks.get(1).getGestationalWeek());
        assertEquals(before.toLocalDate() + " 6/0/0 24", day(weeks.get(1).getTdData().get(0)));
    }
}
