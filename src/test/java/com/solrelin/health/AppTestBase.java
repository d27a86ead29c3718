/*
 * Shared setup for the Robolectric tests: before each test the app's host points at one in-process
 * server kept for the whole class, and the app's cache and database helper are cleared. After each
 * test it waits until no app request thread or main-looper task is left. Helpers create accounts
 * on the server, sign in through the app's own UserManage and start screens. They also pump the
 * main looper while background requests run, until a condition holds or 30 seconds pass.
 */
package com.solrelin.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridarix.cache.PWYDbHelper;
import com.bridarix.common.Common;
import com.bridarix.util.MD5Util;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.User;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.StandInServer;

/**
 * Starts the server stand-in in-process, points the app at it, and waits for the app's requests.
 */
public abstract class AppTestBase {
    /**
     * Static, so every test in one class shares the same server and its accounts; the first test
     * creates it and it is stopped after the class.
     */
    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        // Set before every test, because a later class starts a new server whose address can
        // differ.
        Common.HOST = server.baseUrl();
        WYCache.getInstance().clear();
        // Clearing the static INSTANCE by reflection makes the next use build a new helper instead
        // of reusing the previous test's one.
        Field db = PWYDbHelper.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
    }

    /**
     * Lets the requests and uploads that a test leaves running end within it, so that no late
     * answer, toast or broadcast lands in the next test or meets a stopped stand-in.
     */
    @After
    public void letBackgroundWorkEnd() {
        // Fails with "timed out" if this state is not reached within 30 seconds.
        waitFor(() -> !requestRunning() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean requestRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Any frame from the Http class, from a class whose name starts with CommonAsyncTask
            // (its inner classes included) or from the upload package counts as a running request,
            // on whatever thread it appears.
            for (StackTraceElement f : t.getValue()) {
                String c = f.getClassName();
                if (c.equals("com.bridarix.net.Http") || c.startsWith("com.solrelin.health.task.CommonAsyncTask")
                        || c.startsWith("com.solrelin.health.upload.")) {
                    return true;
                }
            }
        }
        return false;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** An account on the stand-in, due in 140 days (week 20). */
    protected static Account account(String phone, String password) {
        // The server keeps the MD5 of the phone followed by the password, not the password itself.
        Account a = server.state().createAccount(phone, MD5Util.encode(phone + password));
        a.name = "李娜";
        // 140 days before the due date of a 280-day term is week 20.
        a.dueDate = LocalDate.now().plusDays(140);
        return a;
    }

    /** Runs the main looper until the condition holds, while requests run on their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Running the main looper's pending tasks lets answers posted by background threads
            // reach the screen; the 20 ms sleep gives those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass, so tasks posted just as the condition turned true also run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for the screen to start another and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call waits for a new
        // start.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Reads the toast's custom view, so this works only for toasts that carry a tvToast text
        // view; an earlier toast from the same test also satisfies the wait.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.selbetor.pw.R.id.tvToast))
                .getText().toString();
    }

    /** Signs in through the app's own login, as NewLoginActivity does, and keeps the account. */
    protected static void signIn(String phone, String password) {
        User u = new User();
        u.setUsername(phone);
        u.setPassword(password);
        u.setTimestamp(System.currentTimeMillis());
        // The login runs on the test thread and throws when the server refuses it.
        if (!new UserManage(RuntimeEnvironment.getApplication()).login(u).isSucc()) {
            throw new AssertionError("sign-in refused");
        }
        WYSp.putString("sp.accout", phone);
        WYSp.putString("sp.password", password);
    }

    /** The visible text of a view tree, one line a text. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden or gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Text wins over hint; an empty field with a hint shows that hint in square brackets.
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            } else if (h != null && h.length() > 0) {
                sb.append('[').append(h).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
