/*
 * Launches the app against a StandInServer and prints what each screen shows, for reading by hand
 * rather than for checking. start sets Common.HOST to the server's base URL before the welcome
 * activity is built, so the screens' requests reach that server, and then prints the welcome
 * screen. tour goes from welcome through the guide and two sign-ups to every screen the home,
 * monitoring and more tabs open, printing each. click, open and show share the main Robolectric
 * looper: a click empties the queue of started intents, fires the view, builds the screen it
 * started and idles it before printing.
 */
package com.solrelin.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.bridarix.common.Common;
import com.bridarix.view.widget.wheelview.WheelView;
import com.selbetor.pw.R;
import com.solrelin.health.view.activity.HealthMonitorActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.WelcomeActivity;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The app's start (README): the server stand-in on port 8098 (or -Dport), then the launcher
 * activity under Robolectric; prints the visible text of the screen it shows. With #tour it goes
 * on from the launcher through sign-up to every screen the app's buttons open, printing each.
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property port, and falls back to 8098 when that property
        // is unset or is not a number.
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8098));
        // Set before any activity is built, so the screens' requests go to this server and show
        // can print the host in use.
        Common.HOST = server.baseUrl();
        show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        server.stop();
    }

    @Test
    public void tour() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8098));
        Common.HOST = server.baseUrl();
        Activity welcome = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // Welcome moves on to the guide only after a delay, so three seconds of looper time are
        // needed before its start intent exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity guide = open(shadowOf(welcome).getNextStartedActivity());
        Activity login = click(guide, R.id.iv_tiyan);
        Activity two = signUpStepOne(server, login, "13912345678");
        SignupTest.type(two, R.id.et_name, "王芳");
        // A due date 140 days ahead puts the pregnancy at week 20 (280 − 140 = 140 days, or 20
        // weeks), which is the text the home tab is waited on for below.
        SignupTest.pickDate(two, R.id.tv_select_birthday, LocalDate.of(1996, 3, 1));
        SignupTest.pickDate(two, R.id.tv_select_ychdate, LocalDate.now().plusDays(140));
        SignupTest.type(two, R.id.hosPhoneEt, "13912345679");
        MainActivity main = (MainActivity) click(two, R.id.btn_register);
        // Registration returns before the home tab has the user's info, and waiting for the week
        // text keeps show from printing an empty tab.
        AppTestBase.waitFor(() -> AppTestBase.visibleText(main.findViewById(R.id.tempHomeLayout)).contains("孕20周"));
        show(main);
        // Each id opens a screen from the home tab, and click prints it; main stays the screen
        // that is clicked next.
        for (int id : new int[]{R.id.llayout_consultation, R.id.llayout_interview, R.id.llayout_registration}) {
            click(main, id);
        }
        HealthMonitorActivity hub = (HealthMonitorActivity) click(main, R.id.llayout_monitoring);
        for (int id : new int[]{R.id.llayout_weight, R.id.llayout_taidong, R.id.llayout_taijian, R.id.llayout_taixin,
                R.id.llayout_xueya, R.id.llayout_xuetang}) {
            click(hub, id);
        }
        // Switching to the more tab loads the profile, and waiting for the new name makes sure it
        // has arrived before printing.
        main.findViewById(R.id.rl_more).performClick();
        AppTestBase.waitFor(() -> AppTestBase.visibleText(main.findViewById(R.id.tempMoreLayout)).contains("王芳"));
        show(main);
        for (int id : new int[]{R.id.rl_head, R.id.llayout_report, R.id.llayout_account, R.id.llayout_order,
                R.id.llayout_pingce, R.id.llayout_tucao, R.id.llayout_manual, R.id.llayout_solrelin}) {
            click(main, id);
        }
        // 退出登录, then a second account signed up by gestational week (24+3) shows its own info
        Activity two2 = signUpStepOne(server, click(main, R.id.btn_logout), "13912345670");
        SignupTest.type(two2, R.id.et_name, "陈静");
        SignupTest.pickDate(two2, R.id.tv_select_birthday, LocalDate.of(1994, 5, 1));
        // These clicks switch the form from the last-period date to the gestational week, whose
        // picker then becomes the latest dialog.
        two2.findViewById(R.id.tv_last_yuejin).performClick();
        two2.findViewById(R.id.ll_yunzhou).performClick();
        // Item 23 on the first wheel and item 3 on the second give the 24 weeks + 3 days that the
        // home tab is later waited on for.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.round_number)).setCurrentItem(23);
        ((WheelView) picker.findViewById(R.id.decimal_number)).setCurrentItem(3);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        SignupTest.type(two2, R.id.hosPhoneEt, "13912345671");
        MainActivity main2 = (MainActivity) click(two2, R.id.btn_register);
        AppTestBase.waitFor(() -> AppTestBase.visibleText(main2.findViewById(R.id.tempHomeLayout)).contains("孕24周+3天"));
        show(main2);
        main2.findViewById(R.id.rl_more).performClick();
        AppTestBase.waitFor(() -> AppTestBase.visibleText(main2.findViewById(R.id.tempMoreLayout)).contains("陈静"));
        show(main2);
        server.stop();
    }

    /** From the sign-in screen: the sign-up link, the phone with the captcha from the stand-in's log; returns step two. */
    private static Activity signUpStepOne(StandInServer server, Activity login, String phone) {
        Activity one = click(login, R.id.tv_regist);
        SignupTest.type(one, R.id.edt_phone_number, phone);
        one.findViewById(R.id.tv_get_yzm).performClick();
        // The captcha is only known once the server has logged it for this phone, so it is polled
        // for before it is typed.
        AppTestBase.waitFor(() -> server.lastCaptcha(phone) != null);
        SignupTest.type(one, R.id.edt_yzm, server.lastCaptcha(phone));
        SignupTest.type(one, R.id.edt_password, "abc123");
        Activity two = click(one, R.id.btn_next);
        // Step two fills its grid from a request, and an empty grid means the screen is not ready
        // to be typed into.
        AppTestBase.waitFor(() -> ((GridView) two.findViewById(R.id.gridview)).getChildCount() > 0);
        return two;
    }

    /** Clicks the view and opens the screen it starts, once its requests have answered. */
    private static Activity click(Activity from, int id) {
        // Emptying the queue first means AppTestBase.nextStarted reads the screen started by this
        // click and not an older one.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens opened on their own before (the first weight entry) are left out
        }
        from.findViewById(id).performClick();
        return open(AppTestBase.nextStarted(from));
    }

    private static Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(classOf(intent), intent)
                .setup().get();
        // One second of looper time lets the new screen's start-up requests answer before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return show(a);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Rebuilds the activity class from the intent's component name, and an unknown name
            // becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity a) {
        // Runs posted UI work first, so the printed text is the finished layout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + a.getClass().getSimpleName() + " on " + Common.HOST);
        System.out.println(AppTestBase.visibleText(a.getWindow().getDecorView()));
        View web = a.findViewById(R.id.webview);
        // Only a screen whose view under that id is a WebView prints the page URL; a null or
        // another view type skips it.
        if (web instanceof WebView) {
            System.out.println("[page] " + shadowOf((WebView) web).getLastLoadedUrl());
        }
        return a;
    }
}
