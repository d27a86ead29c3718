/*
 * Drives the weight-monitoring screens and the server API through a signed-in account. The first
 * test goes through the app as a user would. It makes the pre-pregnancy entry, saves measurements
 * on the monitor screen, and then checks the records list and the chart. The second test calls
 * ProductManage directly and checks the gain, status and graph bands that the test server works
 * out from the pre-pregnancy BMI. The private helpers drive the wheel-picker dialogs. Each helper
 * opens a dialog from its view and then confirms it.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridarix.view.widget.wheelview.WheelView;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Weight;
import com.solrelin.health.model.WeightGraph;
import com.solrelin.health.view.activity.monitor.WeightActivity;
import com.solrelin.health.view.activity.monitor.WeightChartActivity;
import com.solrelin.health.view.widget.WeightChartView;
import com.solrelin.health.view.activity.monitor.WeightMonitorActivity;
import com.solrelin.health.view.activity.monitor.WeightRecordActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Weight: the pre-pregnancy entry, measurements, records and chart, and the stand-in's gain rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest extends AppTestBase {

    /** Picks round.decimal on the number picker the view opens. */
    private static void pickNumber(Activity a, int viewId, int first, int round, int decimal) {
        // The wheel item index is the value minus the wheel's first value. For example, the weight
        // wheel starts at 20, so 50 kg is index 30. The decimal wheel's index is the digit itself.
        a.findViewById(viewId).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((WheelView) dlg.findViewById(R.id.round_number)).setCurrentItem(round - first);
        ((WheelView) dlg.findViewById(R.id.decimal_number)).setCurrentItem(decimal);
        dlg.findViewById(R.id.btn_datetime_sure).performClick();
    }

    /**
     * The year wheel is taken to open on the current year, so it is moved by the difference in
     * years. Month and day are set as zero-based indexes.
     */
    private static void pickDate(Activity a, LocalDate d) {
        a.findViewById(R.id.tv_date).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) dlg.findViewById(R.id.year);
        year.setCurrentItem(year.getCurrentItem() - LocalDate.now().getYear() + d.getYear());
        ((WheelView) dlg.findViewById(R.id.month)).setCurrentItem(d.getMonthValue() - 1);
        ((WheelView) dlg.findViewById(R.id.day)).setCurrentItem(d.getDayOfMonth() - 1);
        dlg.findViewById(R.id.btn_datetime_sure).performClick();
    }

    private static void measure(WeightMonitorActivity m, LocalDate d, int kg, int decimal) {
        pickDate(m, d);
        pickNumber(m, R.id.tv_weight, 20, kg, decimal);
        // The toast is cleared before saving, so that waitForToast can only return the toast
        // raised by this save.
        ShadowToast.reset();
        m.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void firstEntryThenMeasurementsShowInRecordsAndChart() {
        account("13907070001", "abc123");
        signIn("13907070001", "abc123");
        WeightMonitorActivity m = start(WeightMonitorActivity.class);
        // The account has no pre-pregnancy entry yet, so opening the monitor starts the entry
        // screen first.
        Intent first = nextStarted(m);
        assertEquals(WeightActivity.class.getName(), first.getComponent().getClassName());
        WeightActivity w = controller(WeightActivity.class, first).get();
        // The pre-pregnancy entry is 50 kg at 160 cm. The later gains are measured against this 50
        // kg.
        pickNumber(w, R.id.tv_weight, 20, 50, 0);
        pickNumber(w, R.id.tv_height, 60, 160, 0);
        w.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", waitForToast());
        assertTrue(w.isFinishing());

        LocalDate today = LocalDate.now(), weekAgo = today.minusDays(7);
        measure(m, weekAgo, 51, 0);
        assertEquals("保存成功", waitForToast());
        measure(m, today, 53, 5);
        assertEquals("保存成功", waitForToast());
        // This is a second reading for today. The monitor still shows 53.5 and reports the day as
        // already measured, so 54 is not taken. The gain shown is 53.5 − 50 = 3.5 kg, at week 20.
        measure(m, today, 54, 0);
        waitFor(() -> visibleText(m.findViewById(R.id.tv_info)).length() > 0);
        assertEquals("53.5\n该日已测量：孕20周，增重3.5kg\n",
                visibleText(m.findViewById(R.id.tv_weight)) + visibleText(m.findViewById(R.id.tv_info)));

        m.findViewById(R.id.llayout_record).performClick();
        WeightRecordActivity records = controller(WeightRecordActivity.class, shadowOf(m).getNextStartedActivity()).get();
        ListView lv = (ListView) records.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 2);
        // The rows run newest first: week 20 today with 3.5, then week 19 a week ago with 51 − 50
        // = 1.0. Only the older row shows its arrow.
        assertEquals("20周\n" + today + "\n53.5\n3.5\n", visibleText(lv.getChildAt(0)));
        assertEquals("19周\n" + weekAgo + "\n51.0\n1.0\n", visibleText(lv.getChildAt(1)));
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.iv_arrow).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.iv_arrow).getVisibility());

        m.findViewById(R.id.ll_charview).performClick();
        WeightChartActivity chart = controller(WeightChartActivity.class, shadowOf(m).getNextStartedActivity()).get();
        waitFor(() -> visibleText(chart.findViewById(R.id.tv_bmi)).length() > 0);
        // 50 / 1.6² ≈ 19.5 lies in the 18.5~24.0 band, so the recommended gain shown for the whole
        // pregnancy is 8.0~14.0 kg.
        assertEquals("孕前BMI 18.5~24.0，孕期推荐增重 8.0~14.0kg\n", visibleText(chart.findViewById(R.id.tv_bmi)));
        WeightGraph g = ((WeightChartView) ((ViewGroup) chart.findViewById(R.id.ll_charview)).getChildAt(0)).getGraph();
        assertEquals(2, g.getOwner().size());
        // The owner series holds the two saved readings in date order, as week and gain pairs.
        assertEquals("19.0 1.0 20.0 3.5", g.getOwner().get(0).getGestationalWeek() + " " + g.getOwner().get(0).getHeigherVal()
                + " " + g.getOwner().get(1).getGestationalWeek() + " " + g.getOwner().get(1).getHeigherVal());
    }

    /**
     * The helper builds a measurement with only its date and weight set.
     */
    private static Weight weight(LocalDate d, double kg) {
        Weight w = new Weight();
        w.setTestDate(d.toString());
        w.setWeight(kg);
        return w;
    }

    @Test
    public void standInWorksOutGainAndStatusAgainstTheGuideForTheBmi() {
        account("13907070002", "abc123");
        signIn("13907070002", "abc123");
        ProductManage pm = new ProductManage(RuntimeEnvironment.getApplication());
        LocalDate today = LocalDate.now();
        // Adding a reading before any pre-pregnancy entry fails with WEI_000003.
        assertEquals("WEI_000003", pm.addWeight(weight(today, 50)).getResultCode());
        Weight first = new Weight();
        first.setPregestationalWeight("45.0");
        first.setPregestationalHeight("160.0");
        assertTrue(pm.firstAdd(first).isSucc());

        // BMI 17.6: 0 to 2 kg by week 12, then up to 11 to 16 kg at week 40
        assertTrue(pm.addWeight(weight(today.minusWeeks(12), 47.5)).isSucc());
        assertTrue(pm.addWeight(weight(today.minusWeeks(4), 48)).isSucc());
        assertTrue(pm.addWeight(weight(today, 48)).isSucc());
        // A second reading on a day that already has one fails with WEI_000001. A reading dated
        // tomorrow fails with SYS_000001.
        assertEquals("WEI_000001", pm.addWeight(weight(today, 49)).getResultCode());
        assertEquals("SYS_000001", pm.addWeight(weight(today.plusDays(1), 49)).getResultCode());
        StringBuilder sb = new StringBuilder();
        for (Weight w : (List<Weight>) pm.getWeightList().getData()) {
            sb.append(w.getGestationalWeek()).append(' ').append(w.getHeigherVal()).append(' ').append(w.getHeigherStatus()).append(';');
        }
        // The list runs newest first. The gains are 48 − 45 = 3.0 at weeks 20 and 16, and 47.5 −
        // 45 = 2.5 at week 8. Only the week-8 gain exceeds the 2 kg cap for the first 12 weeks,
        // and it gets status 1.
        assertEquals("20 3.0 2;16 3.0 0;8 2.5 1;", sb.toString());

        // The lookup takes epoch milliseconds at the start of a day. A day with a reading gives
        // WEI_000001 and that reading. Yesterday has no reading, so the data comes back null.
        Result had = pm.isWeightChecked(today.minusWeeks(4).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        assertEquals("WEI_000001", had.getResultCode());
        assertEquals(48.0, ((Weight) had.getData()).getTestWeight(), 0);
        assertNull(pm.isWeightChecked(System.currentTimeMillis() - 86400000L).getData());

        WeightGraph g = (WeightGraph) pm.getWeightListGraph().getData();
        // A BMI of 17.6 falls below 18.5, so the server picks the [0, 18.5] band and a gain of 11
        // to 16 kg by the last point. Point 1 of the max curve is the 2 kg cap at week 12.
        assertEquals("[0.0, 18.5] [11.0, 16.0]", g.getBmiArea() + " " + g.getGrowthArea());
        assertEquals(16f, g.getMax().get(2).getHeigherVal(), 0);
        assertEquals(2f, g.getMax().get(1).getHeigherVal(), 0);
        assertEquals(11f, g.getMin().get(2).getHeigherVal(), 0);
    }
}
