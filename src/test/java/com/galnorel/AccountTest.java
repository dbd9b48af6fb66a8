package com.galnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.galnorel.AppDriver.alert;
import static com.galnorel.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.galnorel.activity.ForgetPasswordActivity;
import com.galnorel.activity.LoginActivity;
import com.galnorel.activity.MainOperationActivity;
import com.galnorel.activity.RegisterActivity;
import com.galnorel.activity.StoveApplication;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBHelper;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StoveServer;

/** Register, forgotten password and login, each run from its screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final StoveServer server = AppDriver.server();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }


    private void untilToast(String text) {
        app.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stops the status polling and lets its last thread run out before the next login. */
    private void endSession() {
        app.close();
        app.idle(1000);
    }

    // ---- register ----

    @Test
    public void registerHandsTheNewUserBackToLogin() {
        LoginActivity login = app.start(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = app.start(RegisterActivity.class, request);
        AppDriver.type(reg, R.id.edt_username, "alice01");
        AppDriver.type(reg, R.id.edt_password, "secret1");
        AppDriver.type(reg, R.id.edt_password2, "secret1");
        AppDriver.type(reg, R.id.edt_contact, "13800000000");
        reg.findViewById(R.id.button_register).performClick();
        app.until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("alice01", text(login, R.id.edt_username));
        assertEquals("secret1", text(login, R.id.edt_password));
    }

    @Test
    public void registerChecksFieldsAndShowsServerError() {
        String[][] cases = {
            // user, password, confirmation, phone, message
            {"", "secret1", "secret1", "13800000000", "用户名不能为空。"},
            {"bob01", "secret1", "secret1", "13800000000", "用户名长度范围错误(6~128 个字符)"},
            {"bobby01", "", "", "13800000000", "密码不能为空！"},
            {"bobby01", "12345", "12345", "13800000000", "密码长度范围错误(6~32 个字符)"},
            {"bobby01", "secret1", "secret2", "13800000000", "两次输入密码不一致！"},
            {"bobby01", "secret1", "secret1", "", "手机号码不能为空"},
            {"bobby01", "secret1", "secret1", "23800000000", "手机号码输入非法！"},
            {"bobby01", "secret1", "secret1", "1380000000", "手机号码输入非法！"},
            {"bobby01", "secret1", "secret1", "1380000000a", "手机号码输入非法！"},
        };
        RegisterActivity reg = app.start(RegisterActivity.class);
        for (String[] c : cases) {
            AppDriver.type(reg, R.id.edt_username, c[0]);
            AppDriver.type(reg, R.id.edt_password, c[1]);
            AppDriver.type(reg, R.id.edt_password2, c[2]);
            AppDriver.type(reg, R.id.edt_contact, c[3]);
            reg.findViewById(R.id.button_register).performClick();
            assertEquals(String.join("|", c), c[4], alert());
        }
        assertFalse(reg.isFinishing());

        app.register("bobby01", "secret1", "13800000000");
        reg = app.start(RegisterActivity.class);
        AppDriver.type(reg, R.id.edt_username, "bobby01");
        AppDriver.type(reg, R.id.edt_password, "other12");
        AppDriver.type(reg, R.id.edt_password2, "other12");
        AppDriver.type(reg, R.id.edt_contact, "13900000000");
        reg.findViewById(R.id.button_register).performClick();
        untilToast("用户名已经存在");
        assertFalse(reg.isFinishing());
    }

    // ---- forgotten password ----

    private ForgetPasswordActivity forgetScreen(String user, String newPassword) {
        LoginActivity login = app.start(LoginActivity.class);
        login.findViewById(R.id.btnForgetPassword).performClick();
        ForgetPasswordActivity screen = (ForgetPasswordActivity) app.nextScreen(login);
        AppDriver.type(screen, R.id.edt_username, user);
        AppDriver.type(screen, R.id.edt_password, newPassword);
        AppDriver.type(screen, R.id.edt_password2, newPassword);
        return screen;
    }

    private String requestCode(ForgetPasswordActivity screen, String user) {
        Button get = (Button) screen.findViewById(R.id.btnGetValidateCode);
        get.performClick();
        untilToast("验证码已发送，请注意查收。");
        assertFalse(get.isEnabled());
        app.until(() -> get.getText().toString().matches("获取验证码\\(8\\ds\\)"));
        return server.validationCode(user);
    }

    @Test
    public void forgottenPasswordResetsWithTheCode() {
        app.register("carol01", "secret1", "13800000000");
        ForgetPasswordActivity screen = forgetScreen("carol01", "newpass1");
        AppDriver.type(screen, R.id.etValidateCode, requestCode(screen, "carol01"));
        screen.findViewById(R.id.btnResetPassword).performClick();
        app.until(screen::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        assertNotNull(app.login("carol01", "newpass1"));
    }

    @Test
    public void forgottenPasswordErrors() {
        ForgetPasswordActivity screen = forgetScreen("nobody01", "newpass1");
        screen.findViewById(R.id.btnGetValidateCode).performClick();
        untilToast("用户不存在");

        app.register("dave001", "secret1", "13800000000");
        screen = forgetScreen("dave001", "newpass1");
        String code = requestCode(screen, "dave001");
        String[][] cases = {{"", "验证码不能为空"}, {"12345", "验证码长度必须为6位"}};
        for (String[] c : cases) {
            AppDriver.type(screen, R.id.etValidateCode, c[0]);
            screen.findViewById(R.id.btnResetPassword).performClick();
            assertEquals(c[1], alert());
        }
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        AppDriver.type(screen, R.id.etValidateCode, wrong);
        screen.findViewById(R.id.btnResetPassword).performClick();
        untilToast("验证码不正确，请重新输入验证码");
        assertFalse(screen.isFinishing());
    }

    // ---- login ----

    @Test
    public void loginErrorsShowTheirMessages() {
        app.register("erin001", "secret1", "13800000000");
        LoginActivity login = app.start(LoginActivity.class);
        String[][] cases = {{"erin001", "wrongpw", "用户名/用户密码不正确"}, {"nobody1", "secret1", "登陆的用户不存在"}};
        for (String[] c : cases) {
            AppDriver.type(login, R.id.edt_username, c[0]);
            AppDriver.type(login, R.id.edt_password, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            untilToast(c[2]);
            assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        }
        assertFalse(login.isFinishing());
        assertEquals(null, app.followStarted(login));

        AppDriver.server().stop(); // the network error comes back on a pool thread
        login.findViewById(R.id.btn_login).performClick();
        untilToast("登录失败，请检查网络后重试。");
    }

    @Test
    public void newAccountGetsItsFirstHouseAndRoom() {
        MainOperationActivity main = app.signUp("frank01", "secret1");
        assertNotNull(main);
        CustDBOperator db = new CustDBOperator(app.context);
        assertTrue(db.isLocalHouseExisted("frank01_myHouse"));
        assertTrue(db.isLocalRoomExisted("frank01_myHouse_room"));
        StoveApplication application = (StoveApplication) app.context;
        assertEquals("frank01_myHouse", application.getHouseName());
        assertEquals("frank01_myHouse_room", application.getRoomName());
    }

    @Test
    public void loginStoresHousesRoomsAndStovesFromTheReply() {
        app.signUp("grace01", "secret1");
        app.addStove("Kitchen", "SN000001");
        server.command("fault SN000001 12");
        // A phone that has not seen this account yet: no local houses (rooms, appliances and
        // stoves go with them).
        new CustDBHelper(app.context).getWritableDatabase().execSQL("delete from houses_table");

        assertNotNull(app.login("grace01", "secret1"));
        CustDBOperator db = new CustDBOperator(app.context);
        assertTrue(db.isLocalHouseExisted("grace01_myHouse"));
        assertTrue(db.isLocalRoomExisted("grace01_myHouse_room"));
        Appliance stove = db.getApplianceInfoByEserials("SN000001", "grace01");
        assertEquals("Kitchen", stove.getName());
        assertEquals(1, stove.getState());
        Stove status = db.getStoveInfoByApplianceId(stove.getApplianceId());
        assertEquals(12, status.getFaultCode());
        assertEquals(30, status.getSmokeATemperature());
        assertEquals(40, status.getSmokeBTemperature());
    }

    @Test
    public void rememberPasswordFillsInAndAutoLoginLogsIn() {
        app.register("heidi01", "secret1", "13800000000");
        // Remember password only: the next start fills in and waits.
        LoginActivity login = app.start(LoginActivity.class);
        AppDriver.type(login, R.id.edt_username, "heidi01");
        AppDriver.type(login, R.id.edt_password, "secret1");
        ((CheckBox) login.findViewById(R.id.chbox_remember_password)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        app.nextScreen(login);
        endSession();

        login = app.start(LoginActivity.class);
        assertEquals("heidi01", text(login, R.id.edt_username));
        assertEquals("secret1", text(login, R.id.edt_password));
        assertFalse(((CheckBox) login.findViewById(R.id.chbox_auto_login)).isChecked());
        app.idle(1500);
        assertEquals(null, app.followStarted(login));

        // With auto-login as well, the next start logs in by itself.
        ((CheckBox) login.findViewById(R.id.chbox_auto_login)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        app.nextScreen(login);
        endSession();

        login = app.start(LoginActivity.class);
        assertEquals("heidi01", text(login, R.id.edt_username));
        assertTrue(app.nextScreen(login) instanceof MainOperationActivity);
        endSession();

        // With no current user name the auto-login logs in as heidi01 and keeps its flags.
        StoveApplication application = (StoveApplication) app.context;
        application.setUserName("");
        assertTrue(app.nextScreen(app.start(LoginActivity.class)) instanceof MainOperationActivity);
        assertEquals("heidi01", application.getUserName());
        assertEquals(1, new CustDBOperator(app.context).getAccount("heidi01").getAutoLogin());
    }
}
