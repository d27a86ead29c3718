/*
 * Calls CustomerManage and UserManage directly against the in-process server after signing in. The
 * tests check both the refusals and that accepted changes show up in a later read or login. Each
 * test uses its own phone numbers, since accounts stay on the server for the whole class.
 */
package com.solrelin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridarix.common.PubConstant;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.api.member.UserManage;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.CustomerModule;

/**
 * The server calls no screen makes: CustomerManage.saveInfo, UserManage.resetPhone,
 * CustomerManage.consumeNotice.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTestBase {
    /**
     * The application context, which these managers take since no screen is involved.
     */
    private final Context ct = RuntimeEnvironment.getApplication();

    private Result keyed() {
        // saveInfo and getInfo receive the key stored at sign-in inside a Result; an empty string
        // goes in when none is stored.
        return new Result(0, null, WYSp.getString("sp.key", ""));
    }

    @Test
    public void saveInfoRefusedForItsIdStoresNothingThenStoresIdRisksAndFirstWeightReadBackByGetInfo() {
        Account a = account("13577010001", "abc123");
        signIn("13577010001", "abc123");
        CustomerManage cm = new CustomerManage(ct);
        Customer c = new Customer();
        // A five-digit id number, which is refused below.
        c.setZjhm("12345");
        c.setYqsg(162);
        c.setYqtz(51.5);
        c.setRiskFactors(new String[] { "3", "7" });
        assertEquals("身份证号码格式不正确", cm.saveInfo(c, true, keyed()).getMsg());
        // The refused save leaves the account's pre-pregnancy height and weight unset.
        assertTrue(a.prePregnancyWeight == null && a.prePregnancyHeight == null);
        // An 18-digit id number, which is accepted.
        c.setZjhm("110105199001011234");
        assertTrue(cm.saveInfo(c, true, keyed()).isSucc());

        Customer back = (Customer) cm.getInfo(keyed(), PubConstant.CUSTOMER_INFO_GET_MY).getData();
        assertEquals("110105199001011234", back.getZjhm());
        // A delta of 0 requires exact equality of the stored numbers.
        assertEquals(162, back.getYqsg(), 0);
        assertEquals(51.5, back.getYqtz(), 0);
        assertArrayEquals(new String[] { "3", "7" }, back.getRiskFactors());

        // A pre-pregnancy weight of 0 counts as missing even though the height is still set.
        c.setYqtz(0);
        Result missing = cm.saveInfo(c, true, keyed());
        assertFalse(missing.isSucc());
        assertEquals("请填写孕前身高和体重", missing.getMsg());
    }

    @Test
    public void resetPhoneNeedsTheNewPhonesCaptchaThenOnlyTheNewPhoneSignsIn() {
        account("13577010002", "abc123");
        signIn("13577010002", "abc123");
        UserManage um = new UserManage(ct);
        User u = new User();
        u.setUsername("13577010003");
        assertTrue(um.sendYZCode(u).isSucc());
        u.setOldPhone("13577010002");
        u.setPassword("abc123");
        String code = server.lastCaptcha("13577010003");
        // Keeps the first five characters and adds a last one that differs from the real code's
        // last character, so for a six-character code this captcha is wrong only in its last
        // place.
        u.setCaptcha(code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"));
        Result wrong = um.resetPhone(u);
        assertFalse(wrong.isSucc());
        assertEquals("验证码错误", wrong.getMsg());

        u.setCaptcha(code);
        assertTrue(um.resetPhone(u).isSucc());
        // The same password now works with the new phone.
        signIn("13577010003", "abc123");
        User old = new User();
        old.setUsername("13577010002");
        old.setPassword("abc123");
        old.setTimestamp(System.currentTimeMillis());
        // The old phone is no longer an account at all.
        assertEquals("账号不存在", um.login(old).getMsg());
    }

    @Test
    public void consumeNoticeHandsBackTheNoticeTextToSignedInUsersOnly() {
        account("13577010004", "abc123");
        signIn("13577010004", "abc123");
        CustomerManage cm = new CustomerManage(ct);
        Result r = cm.consumeNotice(PubConstant.CONSUME_VIDEO_NOTICE);
        assertEquals(server.module(CustomerModule.class).videoNotice, r.getData());

        // With the token cleared, the same call is refused.
        WYSp.putString("sp.token", "");
        Result refused = cm.consumeNotice(PubConstant.CONSUME_VIDEO_NOTICE);
        assertFalse(refused.isSucc());
        assertEquals("请先登录", refused.getMsg());
    }
}
