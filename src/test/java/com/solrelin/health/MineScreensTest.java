package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.view.activity.FeedbackActivity;
import com.solrelin.health.view.activity.PersonalActivity;
import com.solrelin.health.view.activity.WebActivity;
import com.solrelin.health.util.ActivitySwitcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.CustomerModule;
import standin.server.Order;

/**
 * The Mine tab's screens: personal info, head picture, feedback, orders page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void personalInfoShowsAndSavesOwnHusbandAndCheckupInfo() {
        Account acc = account("13577000001", "abc123");
        signIn("13577000001", "abc123");
        PersonalActivity p = start(PersonalActivity.class);
        waitFor(() -> text(p, R.id.edt_name).equals("李娜"));
        assertEquals("预产期：" + acc.dueDate, text(p, R.id.tv_yuchange_date));
        assertEquals("手机号：13577000001", text(p, R.id.tv_sjh));

        type(p, R.id.edt_name, "李娜娜");
        type(p, R.id.edt_zjhm, "11010519900101123X");
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", waitForToast());
        assertEquals("李娜娜", acc.name);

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
        waitFor(() -> text(again, R.id.edt_hycs).equals("2"));
        waitFor(() -> text(again, R.id.edt_zf_xm).equals("王强"));
        assertEquals("178", text(again, R.id.edt_zf_sg));
        assertEquals("李娜娜", text(again, R.id.edt_name));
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
        type(p, R.id.edt_zf_zjhm, "12345");
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("身份证号码格式不正确", waitForToast());
        PersonalActivity again = start(PersonalActivity.class);
        waitFor(() -> text(again, R.id.edt_name).equals("李娜"));
        assertEquals("", text(again, R.id.edt_zf_xm));
    }

    @Test
    public void pickedHeadPictureIsUploadedKeptAndAnnounced() throws Exception {
        Account acc = account("13577000003", "abc123");
        signIn("13577000003", "abc123");
        PersonalActivity p = start(PersonalActivity.class);
        p.findViewById(R.id.rl_head).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals("头像修改成功", waitForToast());
        assertTrue(acc.cusZpSmall.startsWith("header/"));
        assertTrue(Arrays.equals(png.toByteArray(), server.state().file(acc.cusZpSmall)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "solrelin.data.headportrait.save".equals(i.getAction())));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsAdvice() {
        Account acc = account("13577000004", "abc123");
        signIn("13577000004", "abc123");
        FeedbackActivity f = start(FeedbackActivity.class);
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的意见", waitForToast());
        ShadowToast.reset();
        type(f, R.id.edt_feedback, "胎心监护的曲线希望能放大看");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("提交成功，谢谢您的意见", waitForToast());
        assertTrue(f.isFinishing());
        assertEquals(Arrays.asList("胎心监护的曲线希望能放大看"),
                server.module(CustomerModule.class).advices(acc.cusId));
    }

    @Test
    public void ordersPageListsTheSignedInUsersOrdersFromTheTokenTheWebScreenSends() throws Exception {
        Account acc = account("13577000005", "abc123");
        Account other = account("13577000006", "abc123");
        Order paid = new Order("9001", "service", "胎心监护服务（1个月）", 198);
        paid.paid = true;
        acc.orders.add(paid);
        acc.orders.add(new Order("9002", "report", "胎监报告判读", 30));
        other.orders.add(new Order("9003", "report", "别人的订单", 30));
        signIn("13577000005", "abc123");

        Activity host = start(FeedbackActivity.class);
        ActivitySwitcher.getINSTANCE().gotoWebActivity(host, null, server.baseUrl() + "page/oprt/index.html#/myorder");
        WebActivity web = controller(WebActivity.class, shadowOf(host).getNextStartedActivity()).get();
        WebView wv = (WebView) web.findViewById(R.id.webview);
        String url = shadowOf(wv).getLastLoadedUrl();
        String auth = shadowOf(wv).getLastAdditionalHttpHeaders().get("Authorization");
        assertTrue(url.endsWith("page/oprt/index.html#/myorder"));

        String page = fetch(url.substring(0, url.indexOf('#')), auth);
        assertTrue(page.contains("胎心监护服务（1个月） ￥198 已支付"));
        assertTrue(page.contains("胎监报告判读 ￥30 待支付"));
        assertFalse(page.contains("别人的订单"));
        assertTrue(fetch(url.substring(0, url.indexOf('#')), null).contains("请先登录"));
    }

    private static String fetch(String url, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
