/*
 * Tests blood-sugar recording against the test server. The tests cover entering a reading, editing
 * the target ranges, the day-by-period table with its detail page, and the chart pages. Readings
 * are seeded through ProductManage with a time offset and a period index from 0 to 6, and are read
 * back through getListXt. Each reading's status is taken from its period's range type. The
 * statuses seen in these asserts are 0 in range, 1 above and 2 below. The chart tests never read
 * the drawn view directly. They draw it onto an off-screen canvas and inspect the texts that were
 * drawn.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.XtList;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.view.activity.xuetang.XtChartActivity;
import com.solrelin.health.view.activity.xuetang.XtControlActivity;
import com.solrelin.health.view.activity.xuetang.XtFormActivity;
import com.solrelin.health.view.activity.xuetang.XueTangActivity;
import com.solrelin.health.view.activity.xuetang.XuetangDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import standin.server.Handler;
import standin.server.Reply;

/**
 * Blood sugar: entry, ranges, the table with its detail, and the chart pages, on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XueTangMonitorTest extends AppTestBase {
    /**
     * One day in milliseconds, used to offset seeded times and to format yesterday's date.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * These are the chart tabs, with index p selecting period p. They run from period 0
     * (tv_name_xt) to period 6 (tv_n6).
     */
    private static final int[] TABS = {R.id.tv_name_xt, R.id.tv_n1, R.id.tv_n2, R.id.tv_n3, R.id.tv_n4, R.id.tv_n5, R.id.tv_n6};

    /**
     * A fresh ProductManage on the application context. It is used for API calls made outside any
     * activity.
     */
    private static ProductManage manage() {
        return new ProductManage(RuntimeEnvironment.getApplication());
    }

    private static void signedIn(String phone) {
        account(phone, "abc123");
        signIn(phone, "abc123");
    }

    /** A reading daysAgo days and minutesAgo minutes before now. */
    private static void seed(float value, int daysAgo, int minutesAgo, int jcsjd) {
        // Every seeded reading carries the same memo. The detail test reads it back from there.
        XueTang xt = new XueTang();
        xt.setXtValue(value);
        // The offset is daysAgo whole days plus minutesAgo minutes before now. Within one day, a
        // larger minutesAgo puts the reading earlier.
        xt.setXtJcsjStamp(System.currentTimeMillis() - daysAgo * DAY - minutesAgo * 60000L);
        xt.setXtJcsjd(jcsjd);
        xt.setXtMemo("饭后散步");
        assertTrue(manage().addXt(xt).isSucc());
    }

    private static XueTang list() {
        return (XueTang) manage().getListXt().getData();
    }

    /**
     * The statuses are returned in the order that getListXt lists the readings. The asserts show
     * this order to be newest first.
     */
    private static List<Integer> statuses() {
        List<Integer> s = new ArrayList<>();
        for (XtList x : list().getXtList()) {
            s.add(x.getStatus());
        }
        return s;
    }

    /**
     * The helper builds one range for saveXTControl. type is the range type, and start and end are
     * the band's ends.
     */
    private static XueTang range(int type, float start, float end) {
        XueTang xt = new XueTang();
        xt.setType(type);
        xt.setStart(start);
        xt.setEnd(end);
        return xt;
    }

    /**
     * The toast is reset before the click, so that the returned text belongs to this click.
     */
    private static String toastAfterClick(View v) {
        ShadowToast.reset();
        v.performClick();
        return waitForToast();
    }

    /**
     * The screen counts as loaded once no dialog is left showing, meaning the latest dialog is
     * gone or dismissed.
     */
    private static void waitLoaded() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void setText(Activity a, int id, String text) {
        setText(a.getWindow().getDecorView(), id, text);
    }

    private static void setText(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper lets the dialog's result reach the activity before the next step. The
     * date picker's result opens the time picker this way.
     */
    private static void ok(Dialog d) {
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the shown chart page draws: its readings' values, its range's ends, the dates. */
    private static List<String> chartTexts(Activity a) {
        // The looper is idled first, so that chart data posted by a tab click is in place before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
        // The 480×320 size only gives the view somewhere to draw. The test checks the drawn texts,
        // not their positions.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        a.findViewById(R.id.xtcv).draw(canvas);
        ShadowLegacyCanvas sc = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) {
            texts.add(sc.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void readingsAreValidatedAndSavedAndAnImplausibleOneIsRefused() {
        signedIn("13987600001");
        XueTangActivity a = start(XueTangActivity.class);
        // An empty value is refused before saving.
        assertEquals("请输入血糖值", toastAfterClick(a.findViewById(R.id.btn_save)));
        setText(a, R.id.tv_xt_zhi, "5.6");
        // This reading keeps the default period 0 and the current time.
        assertEquals("保存成功", toastAfterClick(a.findViewById(R.id.btn_save)));

        // tv_6 selects period 5, which the saved reading reports as jcsjd 5.
        a.findViewById(R.id.tv_6).performClick();
        a.findViewById(R.id.tv_time).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        ok(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        ok(time);
        String when = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + " 20:30";
        assertEquals(when, text(a, R.id.tv_time));
        setText(a, R.id.tv_xt_zhi, "8.1");
        setText(a, R.id.et_beizhu_detail, "晚饭吃多了");
        assertEquals("保存成功", toastAfterClick(a.findViewById(R.id.btn_save)));

        setText(a, R.id.tv_xt_zhi, "40");
        assertEquals("血糖值不合理，请输入1.1~33.3mmol/L之间的数值", toastAfterClick(a.findViewById(R.id.btn_save)));
        // The server's validate handler is kept, replaced by one that always fails with XT_000002,
        // and then put back. This shows that the app toasts the server's own message and saves
        // nothing.
        Handler validate = server.handler("/api/test/data/validate/xt");
        server.route("/api/test/data/validate/xt", r -> Reply.fail("XT_000002", "请选择检测时间段"));
        assertEquals("请选择检测时间段", toastAfterClick(a.findViewById(R.id.btn_save)));
        server.route("/api/test/data/validate/xt", validate);

        List<XtList> saved = list().getXtList();
        // Only the 5.6 and 8.1 readings were saved, newest first. Neither attempt at 40 was
        // stored.
        assertEquals(2, saved.size());
        assertEquals(5.6f, saved.get(0).getData(), 0);
        assertEquals(0, saved.get(0).getJcsjd());
        assertEquals(8.1f, saved.get(1).getData(), 0);
        assertEquals(5, saved.get(1).getJcsjd());
        assertEquals(when, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(saved.get(1).getDate())));
    }

    @Test
    public void rangesAreReadAndSavedAndChangeTheReadingsStatus() {
        signedIn("13987600002");
        seed(5.6f, 0, 1, 0);
        seed(7.0f, 1, 0, 1);
        // Under the default ranges, 5.6 in period 0 is above 5.3 and 7.0 in period 1 is above 6.7,
        // so both readings get status 1.
        assertEquals(Arrays.asList(1, 1), statuses());

        XtControlActivity c = start(XtControlActivity.class);
        waitLoaded();
        LinearLayout rows = (LinearLayout) c.findViewById(R.id.ll_main);
        // These are the default bands by row. Row 0 is 3.3–5.3, row 1 is 4.4–6.7 and row 2 is
        // 3.3–6.7.
        String[][] defaults = {{"3.3", "5.3"}, {"4.4", "6.7"}, {"3.3", "6.7"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(defaults[i][0], text(rows.getChildAt(i), R.id.left));
            assertEquals(defaults[i][1], text(rows.getChildAt(i), R.id.right));
        }
        // An upper end of 3.0 is below the lower end of 3.3, so the first row is refused.
        setText(rows.getChildAt(0), R.id.right, "3.0");
        assertEquals("请输入正确的空腹及餐前血糖范围", toastAfterClick(c.findViewById(R.id.btn_save)));
        setText(rows.getChildAt(0), R.id.right, "6.0");
        setText(rows.getChildAt(1), R.id.right, "7.5");
        assertEquals("保存成功", toastAfterClick(c.findViewById(R.id.btn_save)));
        // With bands of 3.3–6.0 and 4.4–7.5, both readings now fall in range, so their statuses
        // become 0.
        assertEquals(Arrays.asList(0, 0), statuses());

        XtControlActivity again = start(XtControlActivity.class);
        waitLoaded();
        rows = (LinearLayout) again.findViewById(R.id.ll_main);
        assertEquals("6.0", text(rows.getChildAt(0), R.id.right));
        assertEquals("7.5", text(rows.getChildAt(1), R.id.right));
        // Recover puts the defaults back. The wait is for row 0 to show 5.3 again, and the
        // statuses return to 1.
        assertEquals("保存成功", toastAfterClick(again.findViewById(R.id.btn_recover)));
        waitFor(() -> "5.3".equals(text(((LinearLayout) again.findViewById(R.id.ll_main)).getChildAt(0), R.id.right)));
        assertEquals(Arrays.asList(1, 1), statuses());
    }

    @Test
    public void tableShowsReadingsByDayAndPeriodInTheirColoursAndACellOpensItsDetail() {
        signedIn("13987600003");
        seed(5.0f, 0, 2, 0);
        seed(7.2f, 0, 1, 1);
        seed(3.0f, 1, 2, 0);
        seed(6.0f, 1, 1, 1);
        XtFormActivity f = start(XtFormActivity.class);
        waitLoaded();
        // Two of the four readings are in range, which gives 50%. One reading is low (3.0) and one
        // is high (7.2).
        assertEquals("50%", text(f, R.id.tv_srrate));
        assertEquals("1", text(f, R.id.tv_di));
        assertEquals("2", text(f, R.id.tv_normal));
        assertEquals("1", text(f, R.id.tv_gao));
        ListView lv = (ListView) f.findViewById(R.id.lv_xt_form);
        shadowOf(lv).populateItems();
        // There is one row per day, with today first. Column tv_1 holds period 0 and tv_2 holds
        // period 1.
        assertEquals(2, lv.getAdapter().getCount());
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        View today = lv.getChildAt(0), yesterday = lv.getChildAt(1);
        assertEquals(day.format(new Date()), text(today, R.id.tv_date));
        assertEquals(day.format(new Date(System.currentTimeMillis() - DAY)), text(yesterday, R.id.tv_date));
        // Each reading is coloured by its status. In range is #767676, high (7.2 above 6.7) is
        // #FFCC00 and low (3.0 below 3.3) is #FF0000.
        Object[][] cells = {{today, R.id.tv_1, "5.0", "#767676"}, {today, R.id.tv_2, "7.2", "#FFCC00"},
                {yesterday, R.id.tv_1, "3.0", "#FF0000"}, {yesterday, R.id.tv_2, "6.0", "#767676"}};
        for (Object[] cell : cells) {
            TextView tv = (TextView) ((View) cell[0]).findViewById((Integer) cell[1]);
            assertEquals(cell[2], tv.getText().toString());
            assertEquals(Color.parseColor((String) cell[3]), tv.getCurrentTextColor());
        }
        // Period 2 has no reading today, so its cell stays empty.
        assertEquals("", text(today, R.id.tv_3));

        // Tapping a filled cell opens the detail page for that reading.
        today.findViewById(R.id.tv_2).performClick();
        Intent next = nextStarted(f);
        assertEquals(XuetangDetailActivity.class.getName(), next.getComponent().getClassName());
        XuetangDetailActivity d = controller(XuetangDetailActivity.class, next).get();
        waitFor(() -> text(d, R.id.tv_shuzhi).length() > 0);
        assertEquals("7.2mmol/L", text(d, R.id.tv_shuzhi));
        // Period 1 is shown as 早餐后 with the default type-1 band of 4.4~6.7. 7.2 is above that
        // band.
        assertEquals("早餐后", text(d, R.id.tv_type));
        assertEquals("4.4~6.7mmol/L", text(d, R.id.tv_franges));
        assertEquals("偏高", text(d, R.id.tv_status));
        assertEquals("饭后散步", text(d, R.id.tv_beizhu));
    }

    @Test
    public void tableAndRangesShowWhatTheyLastGotWhileTheServerIsOut() {
        signedIn("13987600004");
        seed(5.0f, 0, 1, 0);
        // Custom bands are saved for all three types, so the offline screens can be told apart
        // from the defaults.
        assertTrue(manage().saveXTControl(Arrays.asList(range(0, 4.0f, 6.0f), range(1, 5.0f, 8.0f), range(2, 4.0f, 7.0f))).isSucc());
        // Each screen is opened once while the server runs, so it has a last answer to fall back
        // on.
        start(XtFormActivity.class);
        waitLoaded();
        start(XtControlActivity.class);
        waitLoaded();
        server.stop();
        server = null;

        XtFormActivity f = start(XtFormActivity.class);
        // After the server stops, the table first toasts and then still fills from what it last
        // got.
        waitForToast();
        ListView lv = (ListView) f.findViewById(R.id.lv_xt_form);
        shadowOf(lv).populateItems();
        assertEquals("5.0", text(lv.getChildAt(0), R.id.tv_1));
        // The one reading, 5.0, lies inside the saved 4.0–6.0 band, so the rate is 100%.
        assertEquals("100%", text(f, R.id.tv_srrate));
        XtControlActivity c = start(XtControlActivity.class);
        // Row 1 shows the saved 8.0 rather than the default 6.7.
        assertEquals("8.0", text(((LinearLayout) c.findViewById(R.id.ll_main)).getChildAt(1), R.id.right));
    }

    @Test
    public void eachChartPageShowsOnlyItsPeriodsReadingsAgainstItsRange() {
        signedIn("13987600005");
        seed(5.0f, 0, 2, 0);
        seed(3.0f, 1, 2, 0);
        seed(7.2f, 0, 1, 1);
        seed(6.0f, 1, 1, 1);
        XtChartActivity ch = start(XtChartActivity.class);
        waitFor(() -> chartTexts(ch).contains("5.0"));
        List<String> texts = chartTexts(ch);
        // Page 0 draws only the period-0 readings (5.0 and 3.0) and the ends of the type-0 band
        // (3.3 and 5.3).
        assertTrue(texts.containsAll(Arrays.asList("5.0", "3.0", "3.3", "5.3")));
        assertFalse(texts.contains("7.2") || texts.contains("6.0"));

        // tv_n1 switches to period 1. Its page draws the 7.2 and 6.0 readings and the 4.4 and 6.7
        // band ends.
        ch.findViewById(R.id.tv_n1).performClick();
        texts = chartTexts(ch);
        assertTrue(texts.containsAll(Arrays.asList("7.2", "6.0", "4.4", "6.7")));
        assertFalse(texts.contains("5.0") || texts.contains("3.0"));
    }

    @Test
    public void pagesTakeTheirOwnPeriodAndTheirTypesSavedRangeElseItsDefault() {
        signedIn("13987600006");
        String[] values = {"10.0", "10.1", "10.2", "10.3", "10.4", "10.5", "10.6"};
        for (int p = 0; p < 7; p++) {
            // Each period p gets its own value, 10.p, seeded 7 − p minutes ago. This way each page
            // has exactly one reading to look for.
            seed(Float.parseFloat(values[p]), 0, 7 - p, p);
        }
        // By period, the even periods 0, 2 and 4 use 3.3–5.3, the odd periods 1, 3 and 5 use
        // 4.4–6.7, and period 6 uses 3.3–6.7.
        String[][] defaults = {{"3.3", "5.3"}, {"4.4", "6.7"}, {"3.3", "5.3"}, {"4.4", "6.7"}, {"3.3", "5.3"},
                {"4.4", "6.7"}, {"3.3", "6.7"}};
        XtChartActivity ch = start(XtChartActivity.class);
        waitFor(() -> chartTexts(ch).contains("10.0"));
        for (int p = 0; p < 7; p++) {
            ch.findViewById(TABS[p]).performClick();
            List<String> texts = chartTexts(ch);
            for (int q = 0; q < 7; q++) {
                // A page shows reading q only when q is its own period.
                assertEquals(p == q, texts.contains(values[q]));
            }
            assertTrue(texts.containsAll(Arrays.asList(defaults[p])));
        }

        // Only types 0 and 1 are saved, with bands of 4.0–6.0 and 5.0–8.0.
        assertTrue(manage().saveXTControl(Arrays.asList(range(0, 4.0f, 6.0f), range(1, 5.0f, 8.0f))).isSucc());
        XtChartActivity saved = start(XtChartActivity.class);
        // The page is ready once it draws both the 10.0 reading and the new 4.0 end.
        waitFor(() -> chartTexts(saved).contains("10.0") && chartTexts(saved).contains("4.0"));
        assertTrue(chartTexts(saved).contains("6.0"));
        saved.findViewById(R.id.tv_n5).performClick();
        // Period 5 is an odd period, so its page takes the saved type-1 band of 5.0–8.0.
        assertTrue(chartTexts(saved).containsAll(Arrays.asList("5.0", "8.0")));
        saved.findViewById(R.id.tv_n6).performClick();
        List<String> noBand = chartTexts(saved);
        assertTrue(noBand.contains("10.6"));
        // Period 6 still draws its reading. After a save that left out type 2, it draws neither
        // 3.3 nor 6.7.
        assertFalse(noBand.contains("3.3") || noBand.contains("6.7"));
    }

    @Test
    public void standInHoldsEachReadingAgainstItsTypesRangeEndsIncluded() {
        signedIn("13987600007");
        seed(5.3f, 0, 5, 0);
        seed(4.4f, 0, 4, 1);
        seed(5.4f, 0, 3, 2);
        seed(3.2f, 0, 2, 4);
        seed(6.8f, 0, 1, 6);
        // In newest-first order the statuses come out as follows. 6.8 in period 6 is above 6.7,
        // giving 1. 3.2 in period 4 is below 3.3, giving 2. 5.4 in period 2 is above 5.3, giving
        // 1. 4.4 in period 1 equals its lower end and 5.3 in period 0 equals its upper end, so
        // both are in range and give 0.
        assertEquals(Arrays.asList(1, 2, 1, 0, 0), statuses());
        XueTang all = list();
        assertEquals(2, all.getNormal());
        assertEquals(2, all.getHigh());
        assertEquals(1, all.getLow());
        // Two of the five readings are in range, so the control rate is 40.
        assertEquals(40, all.getControlRate());
        assertTrue(manage().saveXTControl(Arrays.asList(range(2, 3.0f, 7.0f))).isSucc());
        // A type-2 band of 3.0–7.0 brings only the 6.8 reading into range. The statuses of the
        // other types are left as they were.
        assertEquals(Arrays.asList(0, 2, 1, 0, 0), statuses());
    }
}
