/*
 * Drives sign-up, risk-factor selection and password reset through their screens, and checks the
 * accounts the test server ends up holding. Step one takes phone, captcha and password, then
 * starts step two with a User extra. Step two takes name, birthday, due date or gestational week,
 * emergency phone and risk factors, then registers and opens the main screen. stepTwo opens step
 * two directly with a chosen captcha, so its checks can run without step one.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridarix.util.MD5Util;
import com.bridarix.view.widget.wheelview.WheelView;
import com.selbetor.pw.R;
import com.selbetor.pw.view.activity.newTemp.RegisterActivity;
import com.selbetor.pw.view.activity.newTemp.RegisterFinishedActivity;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.model.User;
import com.solrelin.health.view.activity.ForgetPwdActivity;
import com.solrelin.health.view.activity.MainActivity;
import com.solrelin.health.view.activity.newTemp.NewLoginActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;

/**
 * Sign-up in two steps from the sign-in link, the risk-factor grid, and password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTestBase {

    @Test
    public void signUpFromSignInLinkByDueDateReachesMainScreen() {
        NewLoginActivity login = start(NewLoginActivity.class);
        login.findViewById(R.id.tv_regist).performClick();
        RegisterActivity one = controller(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).get();
        type(one, R.id.edt_phone_number, "13900000001");
        one.findViewById(R.id.tv_get_yzm).performClick();
        // Asking for a captcha shows a dialog naming the phone, and its appearance is what the
        // test waits for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("13900000001"));
        // One second later the resend button has counted down from 60 and stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView getYzm = (TextView) one.findViewById(R.id.tv_get_yzm);
        assertEquals("59秒后重发", getYzm.getText().toString());
        assertFalse(getYzm.isEnabled());
        // lastCaptcha reads back the captcha the server issued for this phone.
        type(one, R.id.edt_yzm, server.lastCaptcha("13900000001"));
        type(one, R.id.edt_password, "abc123");
        one.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(one).getNextStartedActivity();
        assertTrue(one.isFinishing());

        RegisterFinishedActivity two = controller(RegisterFinishedActivity.class, next).get();
        grid(two);
        type(two, R.id.et_name, "王芳");
        // 28 February exists every year, so the birthday needs no leap-year care.
        pickDate(two, R.id.tv_select_birthday, LocalDate.of(LocalDate.now().getYear() - 28, 2, 28));
        LocalDate due = LocalDate.now().plusDays(140);
        pickDate(two, R.id.tv_select_ychdate, due);
        assertEquals(due.toString(), text(two, R.id.tv_select_ychdate));
        type(two, R.id.hosPhoneEt, "13900000099");
        two.findViewById(R.id.btn_register).performClick();
        Intent main = nextStarted(two);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("注册成功", waitForToast());

        Account a = server.state().byPhone("13900000001");
        // The stored hash is MD5 of the phone and password joined, not of the password alone.
        assertEquals(MD5Util.encode("13900000001abc123"), a.passwordHash);
        assertEquals("王芳", a.name);
        assertEquals(LocalDate.now().getYear() - 28 + "-02-28", a.birthday);
        assertEquals("13900000099", a.emergencyPhone);
        // The grid was never touched, so its default row 无 is what gets sent, as 99.
        assertEquals(Arrays.asList("99"), a.riskFactors);
        controller(MainActivity.class, main);
        // Creating MainActivity leads to the update broadcast. Only after it is the cached week
        // read: (280 - 140) / 7 = 20.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "solrelin.data.update".equals(i.getAction())));
        assertEquals("20", WYCache.getInstance().getFetusWeek());
    }

    @Test
    public void stepTwoByGestationalWeekSendsWeekAndChosenRisks() {
        RegisterFinishedActivity two = stepTwo("13900000002", server.state().issueCaptcha("13900000002"));
        GridView grid = grid(two);
        // Rows 2 and 3 replace the default 无 and are sent as 2 and 3.
        tap(grid, 2);
        tap(grid, 3);
        type(two, R.id.et_name, "Lina");
        pickDate(two, R.id.tv_select_birthday, LocalDate.of(1995, 6, 1));
        // The last-period link switches to gestational week: the label becomes 孕周: and the
        // due-date picker is hidden.
        two.findViewById(R.id.tv_last_yuejin).performClick();
        assertEquals("孕周:", text(two, R.id.tv_yuchange_date));
        assertEquals(View.GONE, two.findViewById(R.id.tv_select_ychdate).getVisibility());
        two.findViewById(R.id.ll_yunzhou).performClick();
        // Week wheel index 23 shows as 24 weeks, and day wheel index 3 as 3 days.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.round_number)).setCurrentItem(23);
        ((WheelView) picker.findViewById(R.id.decimal_number)).setCurrentItem(3);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals("24", text(two, R.id.tv_zhou));
        assertEquals("3", text(two, R.id.tv_day));
        type(two, R.id.hosPhoneEt, "13900000098");
        two.findViewById(R.id.btn_register).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(two).getComponent().getClassName());

        Account a = server.state().byPhone("13900000002");
        // The due date follows from the week: 280 - (24 × 7 + 3) = 109 days from today.
        assertEquals(LocalDate.now().plusDays(280 - 24 * 7 - 3), a.dueDate);
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), new HashSet<>(a.riskFactors));
    }

    @Test
    public void riskFactorNoneIsExclusiveAndComesBackWhenNothingElseIsChosen() {
        GridView grid = grid(stepTwo("13900000003", "000000"));
        // Ten risk factors, with 无 first and checked by default.
        assertEquals(10, grid.getChildCount());
        assertEquals("无", ((TextView) row(grid, 0).findViewById(R.id.tv_name)).getText().toString());
        assertChecked(grid, 0);
        tap(grid, 2);
        tap(grid, 3);
        assertChecked(grid, 2, 3);
        // Tapping 无 clears every other choice. Tapping it again leaves it checked rather than
        // emptying the grid.
        tap(grid, 0);
        assertChecked(grid, 0);
        tap(grid, 0);
        assertChecked(grid, 0);
        // Selecting and then unselecting 5 leaves nothing chosen, so 无 is checked again.
        tap(grid, 5);
        tap(grid, 5);
        assertChecked(grid, 0);
    }

    @Test
    public void stepOneRefusalsShowTheirToasts() {
        account("13900000004", "abc123");
        RegisterActivity one = start(RegisterActivity.class);
        // The cases come in the order the screen checks them: empty phone, seven-digit phone, no
        // captcha, no password and a five-character password.
        String[][] cases = {
                {"", "", "", "请输入手机号码"},
                {"1390000", "", "", "请输入正确的手机号码"},
                {"13900000005", "", "abc123", "请输入验证码"},
                {"13900000005", "123456", "", "请输入密码"},
                {"13900000005", "123456", "abc12", "密码要求由6-16位数字或字母组成"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(one, R.id.edt_phone_number, c[0]);
            type(one, R.id.edt_yzm, c[1]);
            type(one, R.id.edt_password, c[2]);
            one.findViewById(R.id.btn_next).performClick();
            assertEquals(c[3], waitForToast());
        }
        // None of the refusals left step one.
        assertEquals(null, shadowOf(one).getNextStartedActivity());

        ShadowToast.reset();
        type(one, R.id.edt_phone_number, "13900000004");
        one.findViewById(R.id.tv_get_yzm).performClick();
        // A captcha request for a registered phone is refused: the button stays enabled, no
        // countdown starts and no captcha is issued.
        assertEquals("该手机号已注册", waitForToast());
        assertTrue(one.findViewById(R.id.tv_get_yzm).isEnabled());
        assertEquals(null, server.lastCaptcha("13900000004"));
    }

    @Test
    public void stepTwoRefusalsShowTheirToastsAndWrongCaptchaTheServerMessage() {
        // A real captcha is issued, but step two is opened with 000000. Every screen check can
        // then pass and only the server refuses.
        server.state().issueCaptcha("13900000006");
        RegisterFinishedActivity two = stepTwo("13900000006", "000000");
        grid(two);
        assertEquals("请输入芳名", register(two));
        type(two, R.id.et_name, "王芳");
        assertEquals("请输入你的生日", register(two));
        pickDate(two, R.id.tv_select_birthday, LocalDate.of(1995, 6, 1));
        assertEquals("请输入宝宝来临的日子", register(two));
        two.findViewById(R.id.tv_last_yuejin).performClick();
        assertEquals("请输入孕周", register(two));
        // The second click returns to due-date mode for the remaining checks.
        two.findViewById(R.id.tv_last_yuejin).performClick();
        pickDate(two, R.id.tv_select_ychdate, LocalDate.now().plusDays(100));
        assertEquals("请输入紧急联系人电话", register(two));
        type(two, R.id.hosPhoneEt, "13900000006");
        // The emergency phone may not equal the user's own phone.
        assertEquals("丈夫手机号码不能与用户手机号相同", register(two));
        type(two, R.id.hosPhoneEt, "13900000097");
        assertEquals("验证码错误", register(two));
        // The server's refusal created no account, and the screen started nothing.
        assertEquals(null, server.state().byPhone("13900000006"));
        assertEquals(null, shadowOf(two).getNextStartedActivity());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneSignsIn() {
        account("13900000007", "old123");
        NewLoginActivity login = start(NewLoginActivity.class);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity reset = controller(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).get();
        type(reset, R.id.et_phone, "13900000007");
        reset.findViewById(R.id.tv_yzm).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Same captcha flow as sign-up, on the reset screen.
        type(reset, R.id.et_yzm, server.lastCaptcha("13900000007"));
        type(reset, R.id.edt_password, "new456");
        reset.findViewById(R.id.btn_confirm).performClick();
        assertEquals("密码重置成功", waitForToast());
        assertTrue(reset.isFinishing());

        ShadowToast.reset();
        type(login, R.id.edt_user, "13900000007");
        type(login, R.id.edt_password, "old123");
        login.findViewById(R.id.btn_login).performClick();
        // The old password no longer signs in after the reset.
        assertEquals("密码错误", waitForToast());
        type(login, R.id.edt_password, "new456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void standInTakesACaptchaOnceForItsOwnPhoneAndRefusesUnknownOrTakenPhones() {
        account("13900000008", "abc123");
        UserManage um = new UserManage(RuntimeEnvironment.getApplication());
        User u = user("13900000008", "new456", server.state().issueCaptcha("13900000009"));
        // A captcha issued for another phone is refused for this one.
        assertEquals("验证码错误", um.resetPwd(u).getMsg());
        u.setCaptcha(server.state().issueCaptcha("13900000008"));
        assertTrue(um.resetPwd(u).isSucc());
        // A captcha works only once, so reusing it for a second reset is refused.
        assertEquals("验证码错误", um.resetPwd(u).getMsg());
        assertEquals("账号不存在", um.resetPwd(user("13900000010", "abc123", "000000")).getMsg());

        User taken = user("13900000008", "abc123", server.state().issueCaptcha("13900000008"));
        taken.setCusName("王芳");
        taken.setDueDate("2030-01-01");
        // Finishing registration for a phone that already has an account is refused, even with a
        // valid captcha.
        assertEquals("该手机号已注册", um.finishRegister(taken, "孕周").getMsg());
    }

    private static User user(String phone, String pwd, String captcha) {
        User u = new User();
        u.setUsername(phone);
        u.setPassword(pwd);
        u.setCaptcha(captcha);
        return u;
    }

    /**
     * Opens step two directly with the User it expects under the extra user, always with password
     * abc123.
     */
    private static RegisterFinishedActivity stepTwo(String phone, String captcha) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterFinishedActivity.class);
        i.putExtra("user", user(phone, "abc123", captcha));
        return controller(RegisterFinishedActivity.class, i).get();
    }

    /** The risk-factor grid once the stand-in's list fills it. */
    private static GridView grid(Activity a) {
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // The grid fills from a list loaded asynchronously, so this waits for its first child.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    private static View row(GridView grid, int position) {
        return grid.getChildAt(position);
    }

    /** Taps a row and lets the grid redraw, as it does before the next tap. */
    private static void tap(GridView grid, int position) {
        row(grid, position).performClick();
        // Idling the main looper lets the grid redraw its check boxes before the next tap or
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertChecked(GridView grid, Integer... rows) {
        // Compares the exact set of checked rows, so an extra checked row fails just as a missing
        // one does.
        HashSet<Integer> checked = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((CheckBox) row(grid, i).findViewById(R.id.cb)).isChecked()) {
                checked.add(i);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(rows)), checked);
    }

    static void pickDate(Activity a, int viewId, LocalDate d) {
        a.findViewById(viewId).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) dlg.findViewById(R.id.year);
        // The year wheel is taken to open at the current year, so its first year is found from the
        // opening index. For example, opened at index 50 the first year is this year - 50, and
        // this year - 28 is then index 22.
        int firstYear = LocalDate.now().getYear() - (year.getCurrentItem());
        year.setCurrentItem(d.getYear() - firstYear);
        ((WheelView) dlg.findViewById(R.id.month)).setCurrentItem(d.getMonthValue() - 1);
        ((WheelView) dlg.findViewById(R.id.day)).setCurrentItem(d.getDayOfMonth() - 1);
        // The month and day wheels are zero-based, so 28 February is set as indexes 1 and 27.
        dlg.findViewById(R.id.btn_datetime_sure).performClick();
        // The field shows the chosen date in the same yyyy-mm-dd form as LocalDate.toString.
        assertEquals(d.toString(), text(a, viewId));
    }

    private static String register(Activity two) {
        // The reset keeps an earlier toast from being returned for this click.
        ShadowToast.reset();
        two.findViewById(R.id.btn_register).performClick();
        return waitForToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
