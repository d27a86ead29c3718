/*
 * Checks the app's start-up against the server field inherited from AppTestBase: the hand-off from
 * welcome to guide and its one-time flag, sign-in and its validation toasts, token renewal, the
 * news WebView's error and retry, the login hash, and how the Http client handles failures and
 * retries. A sign-in test first creates an account on the server and signs in, through the real
 * screen or signIn. It then builds MainActivity and waits on updates(), the count of the app's
 * data-update broadcasts, as the sign that user info has loaded. The last two tests also use a raw
 * HttpURLConnection or a local ServerSocket to see what is actually sent.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bridarix.PWYApp;
import com.bridarix.cache.PWYSp;
import com.bridarix.common.Common;
import com.bridarix.common.PubConstant;
import com.bridarix.net.Http;
import com.selbetor.pw.R;
import com.bridarix.util.MD5Util;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.User;
import com.solrelin.health.view.activity.GuideActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.newTemp.NewLoginActivity;
import com.solrelin.health.view.activity.WelcomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;

/**
 * The app's start: welcome, guide, sign-in, and the main screen's user info.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFoundationTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideWhosePagesAdvanceAndLaterLaunchSkipsIt() {
        Activity welcome = start(WelcomeActivity.class);
        // Three seconds of looper time let the welcome screen start the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = controller(GuideActivity.class, next).get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The guide pager turns on its own, and four seconds of looper time move it from page 0 to
        // page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        guide.findViewById(R.id.iv_tiyan).performClick();
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Leaving the guide records it as shown, so the next launch of the guide goes straight to
        // sign-in and finishes itself.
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
        // Exactly one update broadcast shows that user info loaded once; the name and fetal week
        // then come from the server's account.
        waitFor(() -> updates() == 1);
        assertEquals("李娜", WYCache.getInstance().getCusName());
        assertEquals("20", WYCache.getInstance().getFetusWeek());
    }

    @Test
    public void badPhoneShowsOwnToastAndWrongPasswordShowsServerMessage() {
        account("13800000002", "abc123");
        NewLoginActivity login = start(NewLoginActivity.class);
        // With the phone field empty, the check happens on the device and no request is needed for
        // the toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", waitForToast());
        ((EditText) login.findViewById(R.id.edt_user)).setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号码", waitForToast());

        // Clears the earlier toasts so that waitForToast returns the server's message and not the
        // last local one.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_user)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码错误", waitForToast());
        // A refused sign-in starts no screen and leaves the login activity open.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void expiredTokenSignsInAgainAndUserInfoArrives() {
        account("13800000003", "abc123");
        signIn("13800000003", "abc123");
        // Kept so the test can show that the token changes after the server expires it.
        String firstToken = WYSp.getString("sp.token", "");
        ActivityController<MainActivity> main = controller(MainActivity.class, new Intent());
        waitFor(() -> updates() == 1);

        // Expiring the tokens and clearing the loading flag set up a resume whose reload has to
        // sign in again. The second update, a new token and the flag back at true show that it
        // did.
        server.expireTokens();
        PWYApp.getInstance().putLoading(false);
        main.pause().resume();
        waitFor(() -> updates() == 2);
        assertTrue(!firstToken.equals(WYSp.getString("sp.token", "")));
        assertTrue(PWYApp.getInstance().getLoading());
    }

    @Test
    public void newsTabLoadsInformationPageAndRetriesAfterFailure() throws Exception {
        account("13800000004", "abc123");
        signIn("13800000004", "abc123");
        MainActivity main = controller(MainActivity.class, new Intent()).get();
        WebView web = (WebView) main.findViewById(R.id.webview);
        // The news tab loads this page from the server, and the direct request checks that the
        // server really serves it.
        String url = Common.HOST + "page/information/index/index.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());

        // Simulates a failed load with error code -2, after which the screen shows its retry
        // button and replaces the page with a javascript: URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        View retry = main.findViewById(R.id.online_error_btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        retry.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Once a page starts loading again, the retry button is taken out of the view tree, so the
        // lookup returns null.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(null, main.findViewById(R.id.online_error_btn_retry));
    }

    @Test
    public void loginDecodesTokenAndHashIsBoundToTimestamp() {
        Account a = account("13800000005", "abc123");
        signIn("13800000005", "abc123");
        // Sign-in stores the customer id and the session key that the server issued for the stored
        // token.
        assertEquals(a.cusId, WYSp.getString("cusId", ""));
        assertEquals(server.state().session(WYSp.getString("sp.token", "")).key, WYSp.getString("sp.key", ""));

        User replay = new User();
        replay.setUsername("13800000005");
        replay.setPassword("abc123");
        // The client hashes with whatever timestamp the User carries, so a login with timestamp 1
        // still succeeds.
        replay.setTimestamp(1L);
        UserManage um = new UserManage(RuntimeEnvironment.getApplication());
        assertTrue(um.login(replay).isSucc());
        // The hash is built for timestamp 1 but timestamp 2 is sent, and the server rejects that
        // mismatch with code USER_000004.
        String body = "{\"phone\":\"13800000005\",\"password\":\""
                + MD5Util.encode(MD5Util.encode("13800000005abc123") + 1L) + "\",\"timestamp\":2}";
        assertEquals("USER_000004", post("/api/customer/account/login", body));
    }

    @Test
    public void failedStatusesSaveNoFileAndFreeTheirConnectionsAndARetriedGetSendsItsEncodedUrlAgain() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // A missing file answers with a failed status; downloadFile returns false and leaves no
        // file behind.
        assertFalse(Http.downloadFile(Common.HOST + "files/missing.png", file.getPath()));
        assertFalse(file.exists());
        // 301 failed requests in a row must each still come back as 404, which checks that failed
        // responses do not hold on to the connections later requests need.
        for (int i = 0; i < 301; i++) {
            assertEquals(404, Http.request(Common.HOST + "none", Http.HTTP_TYPE.get, null, null, null, null).code);
        }

        // The first four connections close unanswered, so the client's own retries fail and Http tries again.
        ServerSocket listener = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try {
                // Connections 0 to 3 are read and then closed with no reply; from the fifth
                // connection on, the request line is echoed back as the body.
                for (int i = 0; ; i++) {
                    try (Socket s = listener.accept()) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        if (i >= 4) {
                            s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + line.length()
                                    + "\r\nConnection: close\r\n\r\n" + line).getBytes());
                        }
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.start();
        Http.Result r = Http.request("http://127.0.0.1:" + listener.getLocalPort() + "/x", Http.HTTP_TYPE.get, null,
                null, Collections.singletonMap("q", "王 芳&1"), null);
        // Closing the listener makes accept throw, which ends the thread's endless loop through
        // the catch.
        listener.close();
        // The echoed request line shows that the retry that got through sent the encoded query:
        // the space became + and the & became %26.
        assertEquals("GET /x?q=%E7%8E%8B+%E8%8A%B3%261 HTTP/1.1", r.msg);
    }

    /**
     * Posts a raw JSON body to the server without going through the app's client, and returns the
     * reply's code field, or an empty string if the reply has none.
     */
    private static String post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Common.HOST + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
            return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).optString("code");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts every broadcast the application has sent with the app's data-update action; tests
     * wait on this count to know when user info has been loaded.
     */
    private static long updates() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "solrelin.data.update".equals(i.getAction())).count();
    }
}
