/*
 * Drives video interviews against the StandInServer: the doctor list, the price dialog, a call on
 * InterviewConnectActivity and the charge that follows it, and also the price and pay calls made
 * directly through DoctorManage. signedIn sets an account's balance before signing in, and
 * priceDialog opens the dialog for the first doctor, who is online. confirmAndConnect follows that
 * dialog into a call and waits until the call is connected. Balances are kept on the server's
 * Account objects, so tests change them in the middle of a call and read them back to check what
 * was charged.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.DoctorManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Doctor;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Video;
import com.solrelin.health.view.activity.AccountActivity;
import com.solrelin.health.view.activity.InterviewActivity;
import com.solrelin.health.view.activity.InterviewConnectActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.CardModule;

/**
 * Video interviews: the doctor list, the price dialog, a call and its charge; the price and charge
 * rules (30 yuan a call for 10 minutes, then 5 yuan for every 5 minutes started).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewTest extends AppTestBase {

    private static Account signedIn(String phone, long balance) {
        Account a = account(phone, "abc123");
        // The balance is set on the server's account before sign-in.
        a.balance = balance;
        signIn(phone, "abc123");
        return a;
    }

    private static ListView doctorList() {
        ListView lv = (ListView) start(InterviewActivity.class).findViewById(R.id.lv);
        // The list fills from a request, so the test waits for all three rows that the tests read.
        waitFor(() -> lv.getChildCount() == 3);
        return lv;
    }

    /** Taps the first (online) doctor's camera and returns the price dialog. */
    private static Dialog priceDialog() {
        doctorList().getChildAt(0).findViewById(R.id.iv_camera).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the price dialog and opens the call screen it starts. */
    private static InterviewConnectActivity confirmAndConnect(Dialog dlg) {
        dlg.findViewById(R.id.btn_positive).performClick();
        // Reads the started intent from the application's shadow, and the next check makes sure it
        // is the call screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterviewConnectActivity.class.getName(), next.getComponent().getClassName());
        InterviewConnectActivity call = controller(InterviewConnectActivity.class, next).get();
        // The call connects asynchronously, and the in-call status appears only once the call is
        // up.
        waitFor(() -> status(call).equals("通话中"));
        return call;
    }

    private static String status(InterviewConnectActivity call) {
        return ((TextView) call.findViewById(R.id.tv_status)).getText().toString();
    }

    private static Video price(DoctorManage dm, String docId) {
        Doctor d = new Doctor();
        d.setId(docId);
        Result r = dm.resumeVideoPrice(d, new Result(10047, null, WYSp.getString("sp.key", "")));
        // The Video is the second item in the result's list, and a failed price check returns
        // null.
        return r.isSucc() ? (Video) ((List<?>) r.getData()).get(1) : null;
    }

    private static Result pay(DoctorManage dm, Video v, int minutes) {
        Doctor d = new Doctor();
        d.setId("101");
        d.setEquipment("600101");
        // Bills the given minutes against the session id from an earlier price check, and a
        // session can be paid only once.
        return dm.pay(d, new Result(10048, WYSp.getString("sp.key", "")), minutes, v.getSvId());
    }

    @Test
    public void doctorListShowsOnlineAndOfflineDoctorsOfflineGreyWithoutCallButton() {
        signedIn("13900000001", 0);
        ListView lv = doctorList();
        View online = lv.getChildAt(0), offline = lv.getChildAt(2);
        assertEquals("王丽\n在线\n主任医师\n产科\n", visibleText(online));
        assertEquals("刘芳\n离线\n主治医师\n产科\n", visibleText(offline));
        // Offline rows are grey and their camera has no listener, so no call can start from them.
        assertEquals(Color.parseColor("#999999"), ((TextView) offline.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertFalse(offline.findViewById(R.id.iv_camera).hasOnClickListeners());
        assertTrue(online.findViewById(R.id.iv_camera).hasOnClickListeners());
        ImageView head = (ImageView) online.findViewById(R.id.iv_head);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void withoutBalancePriceDialogSaysSoAndOffersOnlyCancel() {
        signedIn("13900000002", 0);
        Dialog dlg = priceDialog();
        String msg = ((TextView) dlg.findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(msg, msg.contains("收费标准为30元/次；每次视讯的时间不得超过10分钟；超过部分按每5分钟5元计费"));
        // A zero balance cannot cover the 30-yuan base charge, so the dialog hides confirm and
        // leaves only cancel.
        assertTrue(msg, msg.endsWith("您当前的帐户余额为：0元\r\n不足以支付基础花费"));
        assertEquals(View.GONE, dlg.findViewById(R.id.btn_positive).getVisibility());
        assertEquals("取消", ((TextView) dlg.findViewById(R.id.btn_negative)).getText().toString());
    }

    @Test
    public void withBalanceConfirmConnectsAndHangingUpChargesTheMinutesUsed() {
        Account a = signedIn("13900000003", 0);
        MineAccountTest.recharge(a, "100");
        // Marks the 100-yuan recharge as paid on the server, so the balance is 100 before the
        // call.
        server.module(CardModule.class).markRechargePaid(a);
        InterviewConnectActivity call = confirmAndConnect(priceDialog());
        waitFor(() -> visibleText(call.getWindow().getDecorView()).contains("在线时间：周一至周五 9:00-17:00"));
        // Eleven minutes twenty seconds of looper time, which the call screen then reports as 12
        // minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11 * 60 + 20));
        call.findViewById(R.id.endcall_btn).performClick();
        waitFor(call::isFinishing);
        assertEquals("通话结束，时长12分钟", status(call));
        // 12 minutes: 30 for the first 10, 5 for the 5 started after them.
        assertEquals(65, a.balance);
        AccountActivity account = MineAccountTest.openAccount();
        assertEquals("￥ 65.00", ((TextView) account.findViewById(R.id.tv_money)).getText().toString());
        ListView records = (ListView) account.findViewById(R.id.lv_list);
        // Records come newest first: the 35-yuan charge, then the 100-yuan recharge.
        assertEquals(2, records.getAdapter().getCount());
        assertTrue(MineAccountTest.row(records, 0).matches("消费\n已完成\n.*\n￥ 35.00\n"));
        assertTrue(MineAccountTest.row(records, 1).matches("充值\n已完成\n.*\n￥ 100.00\n"));
    }

    @Test
    public void callEndsWhenAllowedMinutesRunOutAndPaysAfterSigningInAgain() {
        Account a = signedIn("13900000004", 47);
        InterviewConnectActivity call = confirmAndConnect(priceDialog());
        // Expiring the token in the middle of the call makes the final payment sign in again
        // before the charge is made.
        server.expireTokens();
        // 47 yuan pay for 25 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(24));
        // 30 yuan cover the first 10 minutes, and the remaining 17 buy three 5-minute blocks. That
        // spends 45 and cuts the call at 25 minutes, so at 24 it is still running and 2 yuan are
        // left.
        assertEquals("通话中", status(call));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(call::isFinishing);
        assertEquals("通话结束，时长25分钟", status(call));
        assertEquals(2, a.balance);
    }

    @Test
    public void refusedPayShowsServerMessageAndStillEndsTheConsultation() {
        Account a = signedIn("13900000005", 30);
        InterviewConnectActivity call = confirmAndConnect(priceDialog());
        // Lowering the balance after the call connects makes the final charge of 30 for 3 minutes
        // fail.
        a.balance = 10;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        call.onBackPressed();
        waitFor(call::isFinishing);
        assertEquals("余额不足", waitForToast());
        assertEquals(10, a.balance);
        // The session was closed even though the payment was refused, so ending it again reports
        // that it has already ended.
        assertEquals("该视讯已结束", new DoctorManage(call).endVideo(call.getIntent().getStringExtra("id")).getMsg());
    }

    @Test
    public void priceAllowsMinutesTheBalancePaysForAndRefusesOfflineDoctors() {
        Account a = signedIn("13900000006", 29);
        DoctorManage dm = new DoctorManage(RuntimeEnvironment.getApplication());
        Video v = price(dm, "101");
        // 29 is below the 30-yuan base, so the price check allows 0 minutes and gives no session
        // id.
        assertFalse(v.isOk());
        assertEquals(0, v.getKysc());
        assertEquals("", v.getSvId());
        a.balance = 30;
        v = price(dm, "102");
        assertTrue(v.isOk());
        // A balance of 30 buys exactly the first 10 minutes.
        assertEquals(10, v.getKysc());
        assertEquals("30", v.getKhye());
        a.balance = 44;
        // 44 covers the 30 base plus two 5-yuan blocks, which makes 20 minutes; the 4 left over
        // buys no further block.
        assertEquals(20, price(dm, "101").getKysc());
        Doctor offline = new Doctor();
        offline.setId("103");
        assertEquals("医生不在线", dm.resumeVideoPrice(offline, new Result(10047, null, WYSp.getString("sp.key", ""))).getMsg());
    }

    @Test
    public void payChargesByTheRulesOnceAndRefusesBeyondTheBalance() {
        Account a = signedIn("13900000007", 100);
        DoctorManage dm = new DoctorManage(RuntimeEnvironment.getApplication());
        Video v = price(dm, "101");
        assertTrue(pay(dm, v, 10).isSucc());
        assertEquals(70, a.balance);
        // Paying the same session again is refused, and the balance stays at 70.
        assertEquals("该视讯已支付", pay(dm, v, 10).getMsg());
        assertTrue(pay(dm, price(dm, "101"), 16).isSucc());
        // 16 minutes cost the 30 base plus two started blocks (minutes 11–15 and 16), 40 in all,
        // which leaves 30.
        assertEquals(30, a.balance);
        Video last = price(dm, "101");
        // 11 minutes would cost 35, more than the 30 left, so the payment is refused and nothing
        // is taken.
        assertEquals("余额不足", pay(dm, last, 11).getMsg());
        assertEquals(30, a.balance);
        assertTrue(dm.endVideo(last.getSvId()).isSucc());
        // A session that has ended can no longer be paid.
        assertEquals("该视讯已结束", pay(dm, last, 1).getMsg());
        assertEquals(30, a.balance);
    }
}
