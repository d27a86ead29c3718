package com.solrelin.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bridarix.common.Common;
import com.solrelin.health.view.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The app's start (README): the server stand-in on port 8098 (or -Dport), then the launcher
 * activity under Robolectric; prints the visible text of the screen it shows. Not one of the
 * tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8098));
        Common.HOST = server.baseUrl();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + welcome.getClass().getSimpleName() + " on " + Common.HOST);
        System.out.println(AppTestBase.visibleText(welcome.getWindow().getDecorView()));
        server.stop();
    }
}
