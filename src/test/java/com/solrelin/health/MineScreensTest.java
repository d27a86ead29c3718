/*
 * Exercises the Mine tab of the main screen and the screens its rows open, signed in against the
 * test server. It covers account details, the version dot, sign-out, personal info, head picture,
 * feedback, the orders web page, fetal monitoring reports and an opened push notification. Tests
 * set up accounts and server state, drive the views directly, then check both what the screens
 * show and what the server stored. mineTab and started open the tab and read which activity a
 * click started. post sets up report data over HTTP with the saved token, and fetch reads the
 * orders page the way the web view would.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.common.PubConstant;
import com.selbetor.pw.R;
import com.solrelin.health.api.engine.JPushEngine;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Report;
import com.solrelin.health.view.activity.AccountActivity;
import com.solrelin.health.view.activity.ContactUsActivity;
import com.solrelin.health.view.activity.FeedbackActivity;
import com.solrelin.health.view.activity.HighRiskAssessmentActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.ManualActivity;
import com.solrelin.health.view.activity.newTemp.NewLoginActivity;
import com.solrelin.health.view.activity.PersonalActivity;
import com.solrelin.health.view.activity.ReportActivity;
import com.solrelin.health.view.activity.WebActivity;
import com.solrelin.health.view.activity.taxin.TaijianReportDetailActivity;
import com.solrelin.health.view.adapter.ReportAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import standin.server.Account;
import standin.server.CustomerModule;
import standin.server.FetalModule;
import standin.server.Order;

/**
 * The Mine tab and its screens: the user, rows, version dot, sign-out, personal info, head picture,
 * feedback, orders page, reports, push.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest extends AppTestBase {

    /** The main screen after sign-in, on the Mine tab once it shows the account. */
    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.rl_more).performClick();
        // Name and due date arrive asynchronously after the tab opens. Waiting for both keeps
        // later reads from seeing empty views.
        waitFor(() -> text(main, R.id.tv_name).length() > 0 && text(main, R.id.tv_yuchanqi).length() > 0);
        return main;
    }

    /**
     * Clicks a view and returns the class of the activity it started. Robolectric's
     * getNextStartedActivity removes that intent from its queue, so each call reads only what its
     * own click started.
     */
    private static String started(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mineTabShowsTheUserAndItsRowsOpenTheirScreens() {
        Account acc = account("13577000007", "abc123");
        signIn("13577000007", "abc123");
        MainActivity main = mineTab();
        assertTrue(main.findViewById(R.id.tempMoreLayout).isShown());
        assertEquals("李娜", text(main, R.id.tv_name));
        // The two numbers fit a 280-day term: 20 weeks is 140 days gone, leaving the 140 days
        // checked below.
        assertEquals("20周", text(main, R.id.tv_yunzhou));
        assertEquals(acc.dueDate.toString(), text(main, R.id.tv_yuchanqi));
        assertEquals("宝宝还有140天就来了哦~~", text(main, R.id.tv_info));
        // The server's version matches the app's 1.0 here, so the new-version dot stays hidden.
        assertFalse(main.findViewById(R.id.dot).isShown());

        assertEquals(PersonalActivity.class.getName(), started(main, R.id.rl_head));
        assertEquals(ReportActivity.class.getName(), started(main, R.id.llayout_report));
        assertEquals(AccountActivity.class.getName(), started(main, R.id.llayout_account));
        assertEquals(HighRiskAssessmentActivity.class.getName(), started(main, R.id.llayout_pingce));
        assertEquals(FeedbackActivity.class.getName(), started(main, R.id.llayout_tucao));
        assertEquals(ManualActivity.class.getName(), started(main, R.id.llayout_manual));
        assertEquals(ContactUsActivity.class.getName(), started(main, R.id.llayout_solrelin));
        // These screens are opened directly to check their static text, since the clicks above
        // only proved which class each row starts.
        assertTrue(visibleText(start(ManualActivity.class).getWindow().getDecorView()).contains("使用手册\n1. 资讯"));
        assertTrue(visibleText(start(ContactUsActivity.class).getWindow().getDecorView()).contains("当前版本：1.0"));
    }

    @Test
    public void newerVersionOnTheServerShowsTheDot() {
        account("13577000008", "abc123");
        signIn("13577000008", "abc123");
        // A server version above the app's 1.0 makes the tab show the dot once the version check
        // returns.
        server.module(CustomerModule.class).androidVersion = "1.1";
        MainActivity main = mineTab();
        waitFor(() -> main.findViewById(R.id.dot).isShown());
        // Puts the version back to 1.0, the value under which the first test expects no dot.
        server.module(CustomerModule.class).androidVersion = "1.0";
    }

    @Test
    public void signOutClearsPasswordAndPushAliasAndAnotherAccountSignsInWithItsOwnInfo() {
        account("13577000009", "abc123");
        Account other = account("13577000010", "abc123");
        other.name = "王芳";
        // 70 days left means 280 - 70 = 210 days gone. That shows as 孕30周 on the home tab and 30周
        // on the Mine tab.
        other.dueDate = LocalDate.now().plusDays(70);
        signIn("13577000009", "abc123");
        // Sets the push alias directly, so sign-out has both an alias and its flag to clear.
        JPushEngine.getInstance().setAlias(RuntimeEnvironment.getApplication(), "13577000009");
        assertTrue(WYSp.getBoolean(PubConstant.IS_ALIAS_SUCCESSED, false));
        MainActivity main = mineTab();
        assertEquals(NewLoginActivity.class.getName(), started(main, R.id.btn_logout));
        assertTrue(main.isFinishing());
        // Sign-out blanks the saved password rather than removing it, and clears both the push
        // alias and the alias flag.
        assertEquals("", WYSp.getString("sp.password", null));
        assertEquals("", JPushInterface.alias());
        assertFalse(WYSp.getBoolean(PubConstant.IS_ALIAS_SUCCESSED, true));

        NewLoginActivity login = start(NewLoginActivity.class);
        type(login, R.id.edt_user, "13577000010");
        type(login, R.id.edt_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity second = controller(MainActivity.class, nextStarted(login)).get();
        // The home tab is waited on first because it shows the second account's own week before
        // the Mine tab is opened.
        waitFor(() -> text(second.findViewById(R.id.tempHomeLayout), R.id.yunzhou_time).startsWith("孕30周"));
        second.findViewById(R.id.rl_more).performClick();
        waitFor(() -> text(second, R.id.tv_name).equals("王芳"));
        assertEquals("30周", text(second, R.id.tv_yunzhou));
        assertEquals(other.dueDate.toString(), text(second, R.id.tv_yuchanqi));
        // Signing in through the form sets the alias again, now to the second phone.
        assertEquals("13577000010", JPushInterface.alias());
    }

    /** A fetal monitoring recording sent for a reading on the stand-in: sound, paid order, request. */
    private static String sentForReading(Account acc) throws Exception {
        long now = System.currentTimeMillis();
        JSONArray data = new JSONArray().put(new JSONObject().put("time", now).put("fhr1", 140).put("toco", 10));
        // A one-sample recording spanning the last minute; the answer's data is the new
        // recording's id.
        String rec = post("test/data/add/tj", new JSONObject().put("cusId", acc.cusId)
                .put("tjJckssjStamp", now - 60000).put("tjJcjssjStamp", now).put("data", data));
        // A one-byte sound file is stored and linked to the recording before the order and reading
        // request are made for it.
        server.storeFile("s.wav", new byte[] { 1 });
        post("test/data/txy/save/tj", new JSONObject().put("id", rec).put("txy", "s.wav"));
        String order = post("oprt/order/save", new JSONObject().put("type", 2).put("fmonId", rec));
        // The order is marked paid on the server module itself, since the reading request names
        // both the recording and the order.
        server.module(FetalModule.class).markPaid(order);
        post("test/analysis/iWant", new JSONObject().put("fmonId", rec).put("orderId", order));
        return rec;
    }

    private static String post(String path, JSONObject body) throws Exception {
        // The URL is the base plus api/ plus the path. It sends the token saved at sign-in, so the
        // caller must already be signed in.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + WYSp.getString("sp.token", ""));
        // setDoOutput makes HttpURLConnection send the JSON body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Any answer without success true fails the test, with the whole answer as the message.
        assertTrue(answer.toString(), answer.getBoolean("success"));
        // optString gives an empty string when the answer carries no data.
        return answer.optString("data");
    }

    @Test
    public void reportsListShowsReadAndWaitingReportsAndARowOpensItsReport() throws Exception {
        Account acc = account("13577000010", "abc123");
        signIn("13577000010", "abc123");
        String first = sentForReading(acc);
        sentForReading(acc);
        // Only the first recording gets a report result; the second stays waiting.
        server.module(FetalModule.class).completeReport(first, 1, "胎心基线正常，反应型");
        // The waiting report is index 1 in the server's list but row 0 on screen, which the click
        // below relies on.
        String waiting = FetalModule.reports(acc).get(1).reportId;

        MainActivity main = mineTab();
        main.findViewById(R.id.llayout_report).performClick();
        ReportActivity reports = controller(ReportActivity.class, shadowOf(main).getNextStartedActivity()).get();
        ListView lv = (ListView) reports.findViewById(R.id.lv_list);
        // The list loads asynchronously, so the rows are counted only once both are there.
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals("", text(lv.getChildAt(0), R.id.tv_result));
        assertEquals("结果：NST正常", text(lv.getChildAt(1), R.id.tv_result));
        Report odd = new Report();
        odd.setStatus(0);
        // Row 1 is passed in as the recycled view. A report with status 0 must blank its 结果 text
        // rather than keep the earlier value.
        assertEquals("", text(new ReportAdapter(reports, Arrays.asList(odd)).getView(0, lv.getChildAt(1), lv), R.id.tv_result));
        lv.getChildAt(0).findViewById(R.id.ll_main).performClick();
        Intent detail = shadowOf(reports).getNextStartedActivity();
        assertEquals(TaijianReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(waiting, detail.getStringExtra("reportId"));
    }

    @Test
    public void openedReportNotificationIsReportedAndOpensTheReport() {
        // A notification-opened broadcast in the JPush format, carrying id 57 and a report key and
        // id in its extra JSON. This test needs no sign-in.
        Intent open = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        open.putExtra("cn.jpush.android.NOTIFICATION_ID", 57);
        open.putExtra("cn.jpush.android.EXTRA", "{\"key\":\"report_analyse\",\"report_id\":\"9201\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(open);
        // Idling the main looper runs the receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The opened notification's id is reported back to the push library as text.
        assertTrue(JPushInterface.opened().contains("57"));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaijianReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9201", detail.getStringExtra("reportId"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A view's text; on the main screen, the Mine tab's. */
    private static String text(Activity a, int id) {
        // On the main screen the Mine tab's layout is searched first, since other tabs hold views
        // with the same ids. Other activities have no such layout and fall back to the whole
        // window.
        View tab = a.findViewById(R.id.tempMoreLayout);
        return ((TextView) (tab != null ? tab : a.getWindow().getDecorView()).findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void personalInfoShowsAndSavesOwnHusbandAndCheckupInfo() {
        Account acc = account("13577000001", "abc123");
        signIn("13577000001", "abc123");
        PersonalActivity p = start(PersonalActivity.class);
        // Personal info loads asynchronously, so typing waits until the saved name is shown.
        waitFor(() -> text(p, R.id.edt_name).equals("李娜"));
        assertEquals("预产期：" + acc.dueDate, text(p, R.id.tv_yuchange_date));
        assertEquals("手机号：13577000001", text(p, R.id.tv_sjh));

        type(p, R.id.edt_name, "李娜娜");
        type(p, R.id.edt_zjhm, "11010519900101123X");
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", waitForToast());
        // The save reaches the server's account object at once.
        assertEquals("李娜娜", acc.name);

        // Each tab is saved on its own. ShadowToast.reset before each later save keeps the wait
        // from matching the previous 保存成功.
        p.findViewById(R.id.tv_zfxx).performClick();
        assertTrue(p.findViewById(R.id.llayout_zfxx).isShown());
        type(p, R.id.edt_zf_xm, "王强");
        type(p, R.id.edt_zf_sg, "178");
        ShadowToast.reset();
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", waitForToast());

        p.findViewById(R.id.tv_cccjxx).performClick();
        type(p, R.id.edt_hycs, "2");
        ShadowToast.reset();
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", waitForToast());

        PersonalActivity again = start(PersonalActivity.class);
        // A new screen reloads all three tabs, and each one is waited for separately.
        waitFor(() -> text(again, R.id.edt_hycs).equals("2"));
        waitFor(() -> text(again, R.id.edt_zf_xm).equals("王强"));
        assertEquals("178", text(again, R.id.edt_zf_sg));
        // the three tabs' infos come back in any order
        waitFor(() -> text(again, R.id.edt_name).equals("李娜娜"));
        assertEquals("11010519900101123X", text(again, R.id.edt_zjhm));
    }

    @Test
    public void badIdNumberShowsServerMessageAndKeepsOldInfo() {
        account("13577000002", "abc123");
        signIn("13577000002", "abc123");
        PersonalActivity p = start(PersonalActivity.class);
        waitFor(() -> text(p, R.id.edt_name).equals("李娜"));
        p.findViewById(R.id.tv_zfxx).performClick();
        type(p, R.id.edt_zf_xm, "王强");
        // The server refuses a five-digit husband ID number, and its message is shown as the
        // toast.
        type(p, R.id.edt_zf_zjhm, "12345");
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("身份证号码格式不正确", waitForToast());
        PersonalActivity again = start(PersonalActivity.class);
        waitFor(() -> text(again, R.id.edt_name).equals("李娜"));
        // The refused save stored nothing, so the husband's name comes back empty.
        assertEquals("", text(again, R.id.edt_zf_xm));
    }

    @Test
    public void pickedHeadPictureIsUploadedKeptAndAnnounced() throws Exception {
        Account acc = account("13577000003", "abc123");
        signIn("13577000003", "abc123");
        PersonalActivity p = start(PersonalActivity.class);
        p.findViewById(R.id.rl_head).performClick();
        // The head row starts a picker for a result with ACTION_PICK, and the test answers that
        // request itself.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is served from a registered content URI and returned as the picked image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals("头像修改成功", waitForToast());
        assertTrue(acc.cusZpSmall.startsWith("header/"));
        // The file stored under the new header/ path holds exactly the bytes of the picked PNG.
        assertTrue(Arrays.equals(png.toByteArray(), server.state().file(acc.cusZpSmall)));
        // The save is also announced by a broadcast that other screens can listen for.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "solrelin.data.headportrait.save".equals(i.getAction())));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsAdvice() {
        Account acc = account("13577000004", "abc123");
        signIn("13577000004", "abc123");
        FeedbackActivity f = start(FeedbackActivity.class);
        // An empty submit is refused before anything is sent.
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的意见", waitForToast());
        ShadowToast.reset();
        type(f, R.id.edt_feedback, "胎心监护的曲线希望能放大看");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("提交成功，谢谢您的意见", waitForToast());
        assertTrue(f.isFinishing());
        // Exactly one advice is stored for this account.
        assertEquals(Arrays.asList("胎心监护的曲线希望能放大看"),
                server.module(CustomerModule.class).advices(acc.cusId));
    }

    @Test
    public void ordersPageListsTheSignedInUsersOrdersFromTheTokenTheWebScreenSends() throws Exception {
        Account acc = account("13577000005", "abc123");
        Account other = account("13577000006", "abc123");
        // Sets up one paid and one unpaid order for the user, plus another account's order that
        // the page must not show.
        Order paid = new Order("9001", "service", "胎心监护服务（1个月）", 198);
        paid.paid = true;
        acc.orders.add(paid);
        acc.orders.add(new Order("9002", "report", "胎监报告判读", 30));
        other.orders.add(new Order("9003", "report", "别人的订单", 30));
        signIn("13577000005", "abc123");

        MainActivity main = mineTab();
        main.findViewById(R.id.llayout_order).performClick();
        WebActivity web = controller(WebActivity.class, shadowOf(main).getNextStartedActivity()).get();
        WebView wv = (WebView) web.findViewById(R.id.webview);
        // The web screen loads the page with the token as an Authorization header. Both are read
        // back from the shadow WebView.
        String url = shadowOf(wv).getLastLoadedUrl();
        String auth = shadowOf(wv).getLastAdditionalHttpHeaders().get("Authorization");
        assertTrue(url.endsWith("page/oprt/index.html#/myorder"));

        // The part after # is cut off before fetching, since a URL fragment is never sent in an
        // HTTP request.
        String page = fetch(url.substring(0, url.indexOf('#')), auth);
        assertTrue(page.contains("胎心监护服务（1个月） ￥198 已支付"));
        assertTrue(page.contains("胎监报告判读 ￥30 待支付"));
        assertFalse(page.contains("别人的订单"));
        // A catalogue entry shown alongside the user's own orders.
        assertTrue(page.contains("胎心监护服务（3个月） ￥300"));
        // Without the header, the page asks the user to sign in.
        assertTrue(fetch(url.substring(0, url.indexOf('#')), null).contains("请先登录"));
    }

    private static String fetch(String url, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null auth sends the request with no Authorization header.
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
