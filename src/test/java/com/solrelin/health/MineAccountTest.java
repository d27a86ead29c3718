/*
 * Tests the My Account screens and the server's balance rules. UI tests go from AccountActivity
 * into ToUpActivity or WithdrawActivity, wait for toasts and reopen the account screen to see the
 * new balance and records. Manager tests call PayMentManage, CustomerManage and UserManage
 * directly with the stored session key. The card number is "8800" followed by cusId. Balance
 * changes come only from recharges the server marks paid and from accepted withdrawals.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.api.member.PayMentManage;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Bank;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.PayMent;
import com.solrelin.health.model.Result;
import com.solrelin.health.view.activity.AccountActivity;
import com.solrelin.health.view.activity.ToUpActivity;
import com.solrelin.health.view.activity.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.CardModule;

/**
 * 我的账户: card and records, recharge through WeChat pay, withdrawal; the stand-in's balance rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest extends AppTestBase {

    private static Account signedIn(String phone) {
        Account a = account(phone, "abc123");
        signIn(phone, "abc123");
        return a;
    }

    /**
     * Waits until both the balance text and the records list are loaded, so callers can read them
     * straight away.
     */
    static AccountActivity openAccount() {
        AccountActivity account = start(AccountActivity.class);
        waitFor(() -> ((TextView) account.findViewById(R.id.tv_money)).length() > 0
                && ((ListView) account.findViewById(R.id.lv_list)).getAdapter() != null);
        return account;
    }

    /**
     * Builds the row view fresh from the adapter and returns its visible text. The tests match
     * this text as type, status, time and amount lines.
     */
    static String row(ListView lv, int i) {
        return visibleText(lv.getAdapter().getView(i, null, lv));
    }

    static Result recharge(Account a, String money) {
        PayMent pay = new PayMent();
        pay.setNum("8800" + a.cusId);
        pay.setMoney(money);
        pay.setDetail("2");
        return new PayMentManage(RuntimeEnvironment.getApplication()).recharge(pay, new Result(0, key()));
    }

    private static Result cash(Account a, String money, String captcha) {
        Bank bank = new Bank();
        bank.setNum("8800" + a.cusId);
        bank.setMoney(money);
        bank.setBank("招商银行");
        bank.setBankCard("6225880000000001");
        bank.setCaptcha(captcha);
        return new PayMentManage(RuntimeEnvironment.getApplication()).askForCardCash(bank, new Result(0, key()));
    }

    private static String key() {
        return WYSp.getString("sp.key", "");
    }

    /**
     * Opens the withdraw screen from the account screen and requests a captcha. Toasts are then
     * reset, so the next waitForToast sees only the submit result.
     */
    private static WithdrawActivity openWithdraw(AccountActivity account) {
        account.findViewById(R.id.tv_withdraw).performClick();
        WithdrawActivity w = controller(WithdrawActivity.class, nextStarted(account)).get();
        w.findViewById(R.id.tv_get_yzm).performClick();
        assertEquals("验证码已发送", waitForToast());
        ShadowToast.reset();
        return w;
    }

    private static void fill(WithdrawActivity w, String money, String captcha) {
        ((EditText) w.findViewById(R.id.edt_money)).setText(money);
        ((EditText) w.findViewById(R.id.edt_bank)).setText("招商银行");
        ((EditText) w.findViewById(R.id.edt_number)).setText("6225880000000001");
        ((EditText) w.findViewById(R.id.edt_yzm)).setText(captcha);
        w.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void rechargeGoesToWeChatPayWhichAnswersUnpaid() {
        Account a = signedIn("13712340001");
        // Installs a WeChat package entry, so the recharge goes on to WeChat pay instead of
        // stopping earlier.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        AccountActivity account = openAccount();
        assertEquals("8800" + a.cusId, ((TextView) account.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("￥ 0.00", ((TextView) account.findViewById(R.id.tv_money)).getText().toString());
        account.findViewById(R.id.tv_to_up).performClick();
        ToUpActivity toUp = controller(ToUpActivity.class, nextStarted(account)).get();
        ((EditText) toUp.findViewById(R.id.edt_money)).setText("100");
        toUp.findViewById(R.id.btn_pay).performClick();
        // The payment answers as unpaid, so the screen stays open and the balance stays 0.
        assertEquals("支付失败", waitForToast());
        assertFalse(toUp.isFinishing());
        assertEquals(0, a.balance);

        ListView lv = (ListView) openAccount().findViewById(R.id.lv_list);
        assertEquals(1, lv.getAdapter().getCount());
        // The unpaid recharge is still listed, as a pending record.
        assertTrue(row(lv, 0).matches("充值\n待审核\n.*\n￥ 100.00\n"));
    }

    @Test
    public void withdrawalTakesMoneyOffBalanceAndAccountListsBothRecords() {
        Account a = signedIn("13712340002");
        recharge(a, "100");
        server.module(CardModule.class).markRechargePaid(a);

        AccountActivity account = openAccount();
        assertEquals("￥ 100.00", ((TextView) account.findViewById(R.id.tv_money)).getText().toString());
        WithdrawActivity w = openWithdraw(account);
        assertEquals("可提现余额：￥ 100.00", ((TextView) w.findViewById(R.id.tv_money)).getText().toString());
        // The captcha the server sent to this phone is used. 100 minus 30 leaves 70 once the
        // screen closes.
        fill(w, "30", server.lastCaptcha(a.phone));
        assertEquals("提现申请已提交", waitForToast());
        assertTrue(w.isFinishing());

        account = openAccount();
        assertEquals("￥ 70.00", ((TextView) account.findViewById(R.id.tv_money)).getText().toString());
        ListView lv = (ListView) account.findViewById(R.id.lv_list);
        assertEquals(2, lv.getAdapter().getCount());
        // The newest record comes first: the pending withdrawal, then the completed recharge.
        assertTrue(row(lv, 0).matches("提现\n待审核\n.*\n￥ 30.00\n"));
        assertTrue(row(lv, 1).matches("充值\n已完成\n.*\n￥ 100.00\n"));
    }

    @Test
    public void emptyAmountAndAmountAboveBalanceShowTheirMessages() {
        Account a = signedIn("13712340003");
        recharge(a, "100");
        server.module(CardModule.class).markRechargePaid(a);
        WithdrawActivity w = openWithdraw(openAccount());
        fill(w, "", server.lastCaptcha(a.phone));
        assertEquals("请输入提现金额", waitForToast());

        ShadowToast.reset();
        // 101 is more than the balance of 100. The request is refused, the screen stays open and
        // the balance is unchanged.
        fill(w, "101", server.lastCaptcha(a.phone));
        assertEquals("余额不足", waitForToast());
        assertFalse(w.isFinishing());
        assertEquals(100, a.balance);
    }

    @Test
    public void balanceStartsAtZeroAndMovesOnlyWithPaidRechargesAndWithdrawals() {
        Account a = signedIn("13712340004");
        CustomerManage cm = new CustomerManage(RuntimeEnvironment.getApplication());
        assertEquals(0, ((Customer) cm.getCard(new Result(0, key())).getData()).getBlance());

        PayMent pay = (PayMent) recharge(a, "50").getData();
        // A recharge returns WeChat pay data holding a prepayid but does not change the balance.
        // An amount of 0 is refused.
        assertTrue(pay.getPayInfo().contains("\"prepayid\""));
        assertEquals(0, a.balance);
        assertEquals("金额不正确", recharge(a, "0").getMsg());
        // Marking the recharge paid returns the credited amount and raises the card balance to 50.
        assertEquals(50, server.module(CardModule.class).markRechargePaid(a));
        assertEquals(50, ((Customer) cm.getCard(new Result(0, key())).getData()).getBlance());

        new UserManage(RuntimeEnvironment.getApplication()).getCardCaptcha();
        String code = server.lastCaptcha(a.phone);
        // The wrong captcha is chosen so that it can never equal the real one.
        assertEquals("验证码错误", cash(a, "10", "000000".equals(code) ? "111111" : "000000").getMsg());
        assertEquals("余额不足", cash(a, "51", code).getMsg());
        assertTrue(cash(a, "50", code).isSucc());
        assertEquals(0, a.balance);
        // After one accepted withdrawal the same captcha is refused, so each code works for only
        // one withdrawal.
        assertEquals("验证码错误", cash(a, "1", code).getMsg());
    }
}
