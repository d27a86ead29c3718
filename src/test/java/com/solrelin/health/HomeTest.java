/*
 * Tests the Home tab of MainActivity and the HealthMonitorActivity hub. home creates and signs in
 * an account, starts MainActivity and waits until the cache holds the pregnancy week, which the
 * tab shows. Tests then read view text, send the app's broadcasts to drive refreshes and the
 * message dot, and check the next started intent after each click. The hub test stores readings
 * through ProductManage first, so the hub has counts to show.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridarix.common.Common;
import com.selbetor.pw.R;
import com.solrelin.health.api.member.ProductManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.XueTang;
import com.solrelin.health.model.Xueya;
import com.solrelin.health.view.activity.ConsultationActivity;
import com.solrelin.health.view.activity.HealthMonitorActivity;
import com.solrelin.health.view.activity.InterviewActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.SelectServiceActivity;
import com.solrelin.health.view.activity.WebActivity;
import com.solrelin.health.view.activity.monitor.NewXueyaActivity;
import com.solrelin.health.view.activity.monitor.TaidongActivity;
import com.solrelin.health.view.activity.monitor.WeightMonitorActivity;
import com.solrelin.health.view.activity.xuetang.XueTangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/**
 * The Home tab and the health-monitor hub.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    private MainActivity home(String phone) {
        account(phone, "abc123");
        signIn(phone, "abc123");
        MainActivity main = start(MainActivity.class);
        // The Home tab's week label is filled from this cache value, so tests begin only once it
        // is loaded.
        waitFor(() -> !WYCache.getInstance().getFetusWeek().isEmpty());
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsWeekCheckupAndTipsAndRefreshesOnUpdate() {
        MainActivity main = home("13700000001");
        View home = main.findViewById(R.id.tempHomeLayout);
        assertEquals(View.VISIBLE, home.getVisibility());
        WYCache cache = WYCache.getInstance();
        // The week text is set asynchronously, so it is polled. The checkup date, prompt and
        // content must match the cache.
        waitFor(() -> text(home, R.id.yunzhou_time).equals("孕20周+0天"));
        assertEquals("下次产检：" + cache.getTestDate(), text(home, R.id.tv_chanjian_time));
        assertTrue(!cache.getTestDate().isEmpty());
        assertEquals(cache.getTestPrompt(), text(home, R.id.tv_check_tips));
        assertTrue(text(home, R.id.tv_info).contains(cache.getTestContent()));

        // Changing the cached week alone is not enough. The data.update broadcast is what makes
        // the tab reload it.
        cache.setFetusWeek("21");
        main.sendBroadcast(new Intent("solrelin.data.update"));
        waitFor(() -> text(home, R.id.yunzhou_time).startsWith("孕21周"));
    }

    @Test
    public void carouselShowsStandInItemsAndPagesOnByItselfOnlyWhileOnTheWindow() throws Exception {
        MainActivity main = home("13700000002");
        View vp = main.findViewById(R.id.tempHomeLayout).findViewById(R.id.vp);
        int screen = main.getResources().getDisplayMetrics().heightPixels;
        // The carousel height is 715/1920 of the screen height, using integer division. For
        // example, a 1280-pixel screen gives 1280*715/1920 = 476.
        assertEquals(screen * 715 / 1920, vp.getLayoutParams().height);
        ViewPager pager = find((ViewGroup) vp, ViewPager.class);
        // The adapter is set once the two items have loaded. The first title is shown, the picture
        // loads, and the pager then moves to item 1 by itself.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        TextView title = (TextView) ((ViewGroup) vp).getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("孕期营养：每天一杯牛奶", title.getText().toString());
        ImageView picture = find(pager, ImageView.class);
        waitFor(() -> picture.getDrawable() != null);
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("胎心监护：在家也能做", title.getText().toString());

        // Detaching the carousel from the window must stop the automatic paging.
        ViewGroup parent = (ViewGroup) vp.getParent();
        parent.removeView(vp);
        // Runs the main looper's due tasks every 50 ms for 5.5 s, so any pending page change would
        // have run.
        for (long end = System.currentTimeMillis() + 5500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getCurrentItem());
        parent.addView(vp);
        // Reattaching resumes paging. With two items, the next page after 1 is 0.
        waitFor(() -> pager.getCurrentItem() == 0);
    }

    @Test
    public void newMessageShowsDotAndReadOrOpeningConsultationHidesIt() {
        MainActivity main = home("13700000003");
        View dot = main.findViewById(R.id.tv_dot);
        assertEquals(View.GONE, dot.getVisibility());
        main.sendBroadcast(new Intent("solrelin.new.msg"));
        // new.msg shows the dot and read.msg hides it. Both changes arrive asynchronously, so each
        // is polled.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        main.sendBroadcast(new Intent("solrelin.read.msg"));
        waitFor(() -> dot.getVisibility() == View.GONE);
        main.sendBroadcast(new Intent("solrelin.new.msg"));
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.llayout_consultation).performClick();
        // Opening consultation hides the dot at once, with no wait, and starts
        // ConsultationActivity.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(ConsultationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void openingHomeSetsPushAliasUntilItSucceededOnce() {
        home("13700000004");
        // The first Home visit sets the push alias to the phone number and stores jpush.successed.
        assertEquals("13700000004", JPushInterface.alias());
        assertTrue(WYSp.getBoolean("jpush.successed", false));
        // After the alias is cleared, starting MainActivity again leaves it null, because the
        // stored flag stops it from being set again.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), null, null);
        start(MainActivity.class);
        assertEquals(null, JPushInterface.alias());
    }

    @Test
    public void buttonsOpenTheirScreensAndHubCountsRecordsAndChecksTheService() {
        MainActivity main = home("13700000005");
        int[] buttons = {R.id.llayout_consultation, R.id.llayout_interview, R.id.llayout_registration,
                R.id.llayout_monitoring};
        Class<?>[] screens = {ConsultationActivity.class, InterviewActivity.class, SelectServiceActivity.class,
                HealthMonitorActivity.class};
        // buttons[i] must open screens[i], so the two arrays must be kept in the same order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        SelectServiceActivity service = start(SelectServiceActivity.class);
        assertEquals(Common.HOST + "page/oprt/index.html#/index",
                shadowOf((android.webkit.WebView) service.findViewById(R.id.webview)).getLastLoadedUrl());

        ProductManage pm = new ProductManage(RuntimeEnvironment.getApplication());
        Xueya xy = new Xueya();
        // One blood-pressure reading and two glucose readings are stored in the past. The hub then
        // shows 1, 2 and 0 for weight.
        xy.setXyJcsjStamp(System.currentTimeMillis() - 60000);
        xy.setXyGy(120);
        xy.setXyDy(80);
        xy.setXyMb(72);
        assertTrue(pm.addXy(xy).isSucc());
        for (int i = 1; i <= 2; i++) {
            XueTang xt = new XueTang();
            xt.setXtValue(5.0f);
            xt.setXtJcsjStamp(System.currentTimeMillis() - i * 3600000L);
            xt.setXtJcsjd(i);
            assertTrue(pm.addXt(xt).isSucc());
        }
        HealthMonitorActivity hub = start(HealthMonitorActivity.class);
        waitFor(() -> text(hub.getWindow().getDecorView(), R.id.tv_xuetang).equals("已检测 2 次"));
        assertEquals("已检测 1 次", text(hub.getWindow().getDecorView(), R.id.tv_xueya));
        assertEquals("已检测 0 次", text(hub.getWindow().getDecorView(), R.id.tv_weight));

        int[] entries = {R.id.llayout_weight, R.id.llayout_taidong, R.id.llayout_xueya, R.id.llayout_xuetang};
        Class<?>[] tests = {WeightMonitorActivity.class, TaidongActivity.class, NewXueyaActivity.class,
                XueTangActivity.class};
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            assertEquals(tests[i].getName(), nextStarted(hub).getComponent().getClassName());
        }
        // Both fetal entries open WebActivity on the same service page instead of a native screen.
        for (int fetal : new int[]{R.id.llayout_taijian, R.id.llayout_taixin}) {
            hub.findViewById(fetal).performClick();
            Intent web = nextStarted(hub);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(Common.HOST + "page/oprt/index.html#/index", web.getStringExtra("url"));
        }
    }

    /**
     * Depth-first search that checks each child before its descendants. Returns the first view of
     * type cls, or null if none is found.
     */
    private static <T extends View> T find(ViewGroup g, Class<T> cls) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (cls.isInstance(c)) {
                return cls.cast(c);
            }
            if (c instanceof ViewGroup) {
                T t = find((ViewGroup) c, cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
