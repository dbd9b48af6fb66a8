/*
 * Checks the profile screens against the local server: UserInfoViewActivity shows the profile and
 * opens UserInfoEditActivity, whose confirm button validates age, email and phone before sending.
 * A saved edit closes the editor and lands in the local account row and on the server; a fresh
 * login then shows the same values.
 */
package com.galnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.galnorel.AppDriver.alert;
import static com.galnorel.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.activity.UserInfoEditActivity;
import com.galnorel.activity.UserInfoViewActivity;
import com.galnorel.database.Account;
import com.galnorel.database.CustDBOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StoveServer;

/** The profile: view, edit, the input checks and the server's copy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A new server and app are made for each test and closed in tearDown, so each test signs up
     * its own user.
     */
    private final StoveServer server = AppDriver.server();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }


    /**
     * Clicks edit and follows the started screen, which the cast requires to be
     * UserInfoEditActivity.
     */
    private UserInfoEditActivity openEditor(UserInfoViewActivity view) {
        view.findViewById(R.id.btnEdit).performClick();
        return (UserInfoEditActivity) app.followStarted(view);
    }

    /**
     * Replaces the three checked fields and presses confirm without waiting, because a valid entry
     * is answered only later.
     */
    private static void fill(Activity edit, String age, String email, String phone) {
        AppDriver.type(edit, R.id.et_append_myinfo_age, age);
        AppDriver.type(edit, R.id.et_append_myinfo_email, email);
        AppDriver.type(edit, R.id.et_append_myinfo_phone, phone);
        edit.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * The values editsTheProfile saves, with the spinner positions 2 and 5 shown as their labels.
     */
    private static void assertShows(UserInfoViewActivity view) {
        assertEquals("profuser1", text(view, R.id.et_append_myinfo_account));
        assertEquals("张三", text(view, R.id.et_append_myinfo_name));
        assertEquals("女", text(view, R.id.spn_append_myinfo_sex));
        assertEquals("30", text(view, R.id.et_append_myinfo_age));
        assertEquals("狮子座", text(view, R.id.spn_append_myinfo_star));
        assertEquals("厨师", text(view, R.id.et_append_myinfo_job));
        assertEquals("Acme", text(view, R.id.et_append_myinfo_company));
        assertEquals("zs@example.com", text(view, R.id.et_append_myinfo_email));
        assertEquals("13900000001", text(view, R.id.et_append_myinfo_phone));
    }

    @Test
    public void editsTheProfile() throws Exception {
        app.signUp("profuser1", "pass01");
        UserInfoViewActivity view = app.start(UserInfoViewActivity.class);
        assertEquals("profuser1", text(view, R.id.et_append_myinfo_account));
        assertEquals("13800000000", text(view, R.id.et_append_myinfo_phone)); // from the register

        UserInfoEditActivity edit = openEditor(view);
        assertEquals("profuser1", text(edit, R.id.tv_append_myinfo_account));
        AppDriver.type(edit, R.id.et_append_myinfo_name, "张三");
        ((Spinner) edit.findViewById(R.id.spn_append_myinfo_sex)).setSelection(2);
        ((Spinner) edit.findViewById(R.id.spn_append_myinfo_star)).setSelection(5);
        AppDriver.type(edit, R.id.et_append_myinfo_job, "厨师");
        AppDriver.type(edit, R.id.et_append_myinfo_company, "Acme");
        fill(edit, "30", "zs@example.com", "13900000001");
        // The editor closes once the save is done, and then the success toast is shown.
        app.until(edit::isFinishing);
        assertEquals("用户信息修改成功!", ShadowToast.getTextOfLatestToast());
        // Robolectric does not pass an activity's result back by itself, so the editor's result
        // code and intent are handed to the view, which then shows the new values.
        shadowOf(view).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertShows(view);

        // The server kept it: a new login brings the same profile.
        app.close();
        // After close, this login must bring the profile back from the server's reply.
        app.login("profuser1", "pass01");
        assertShows(app.start(UserInfoViewActivity.class));
    }

    @Test
    public void checksAgeEmailAndPhone() throws Exception {
        app.signUp("profuser2", "pass01");
        UserInfoEditActivity edit = openEditor(app.start(UserInfoViewActivity.class));

        // Each row holds age, email, phone and the expected alert. Age is checked first (1 to
        // 256), then email, by length (6 to 32) before format, so the 33-character address fails
        // on length. Phone is checked last: ten digits fail, and so does a leading 2. An empty
        // email or phone passes once the age is valid.
        String[][] cases = {
            {"", "", "", "年龄输入有误(1~256)"},
            {"0", "", "", "年龄输入有误(1~256)"},
            {"257", "", "", "年龄输入有误(1~256)"},
            {"1", "a@b.c", "", "电子邮件长度范围错误(6~32 个字符)"},
            {"1", "abcdefghij@abcdefghij.abcdefghijk", "", "电子邮件长度范围错误(6~32 个字符)"},
            {"1", "zs@@example.com", "", "邮箱地址输入非法！"},
            {"256", "nomail", "", "邮箱地址输入非法！"},
            {"256", "", "1390000000", "手机号码输入非法！"},
            {"256", "", "23900000001", "手机号码输入非法！"},
        };
        for (String[] c : cases) {
            fill(edit, c[0], c[1], c[2]);
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], alert());
        }
        // The idle gives a send time to close the editor before the test asserts that it is still
        // open.
        app.idle(300);
        assertFalse(edit.isFinishing()); // none of these was sent

        // The limits themselves pass: age 256 goes out (in hex) and a six-character email.
        fill(edit, "256", "a@b.cd", "");
        app.until(edit::isFinishing);
        // The local account row is looked up by the strToUtf8 form of the name and holds the saved
        // values, with the empty phone as an empty contact.
        Account account = new CustDBOperator(app.context).getAccount(CommStringUtils.strToUtf8("profuser2"));
        assertEquals(256, account.getAge());
        assertEquals("a@b.cd", account.getEmail());
        assertEquals("", account.getContact());
        app.close();
        // A fresh login shows the age as 256, as the server kept it.
        app.login("profuser2", "pass01");
        assertEquals("256", text(app.start(UserInfoViewActivity.class), R.id.et_append_myinfo_age));
    }
}
