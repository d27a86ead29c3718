package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.bridarix.cache.PWYSp;
import com.bridarix.common.PubConstant;
import com.selbetor.pw.R;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.view.activity.GuideActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.NewLoginActivity;
import com.solrelin.health.view.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: welcome, guide, sign-in, and the main screen's user info.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFoundationTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideWhosePagesAdvanceAndLaterLaunchSkipsIt() {
        Activity welcome = start(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = controller(GuideActivity.class, next).get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        guide.findViewById(R.id.iv_tiyan).performClick();
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        assertTrue(PWYSp.getBoolean(PubConstant.SP_GUIDE_SHOWED, false));
        Activity again = start(GuideActivity.class);
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInReachesMainScreenWhichLoadsUserInfoOnce() {
        account("13800000001", "abc123");
        NewLoginActivity login = start(NewLoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        controller(MainActivity.class, next);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "solrelin.data.update".equals(i.getAction())));
        assertEquals("李娜", WYCache.getInstance().getCusName());
        assertEquals("20", WYCache.getInstance().getFetusWeek());
    }

    @Test
    public void badPhoneShowsOwnToastAndWrongPasswordShowsServerMessage() {
        account("13800000002", "abc123");
        NewLoginActivity login = start(NewLoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", waitForToast());
        ((EditText) login.findViewById(R.id.edt_user)).setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号码", waitForToast());

        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_user)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码错误", waitForToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }
}
