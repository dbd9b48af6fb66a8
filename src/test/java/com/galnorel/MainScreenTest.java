/*
 * Drives the main operation screen end to end against the local stove server through
 * MainScreenSteps; each test first signs up, adds the stove and waits for its first status.
 * Touches on the CustImageButton controls send actions. The buttons' states, the status indicator,
 * the temperatures and the time list then follow the server's later status replies, which the
 * tests steer with server.command. Robolectric shadows expose started intents, toasts, dialogs and
 * registered receivers, and app.until waits for results that arrive asynchronously.
 */
package com.galnorel;

import static com.galnorel.AppDriver.text;
import static com.galnorel.MainScreenSteps.SERIAL;
import static com.galnorel.MainScreenSteps.dialog;
import static com.galnorel.MainScreenSteps.dialogMessage;
import static com.galnorel.MainScreenSteps.pause;
import static com.galnorel.MainScreenSteps.press;
import static com.galnorel.MainScreenSteps.resume;
import static com.galnorel.MainScreenSteps.rowText;
import static com.galnorel.MainScreenSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.activity.DisinfectAndDryingTimeSettingActivity;
import com.galnorel.activity.LoginActivity;
import com.galnorel.activity.MainOperationActivity;
import com.galnorel.activity.SettingActivity;
import com.galnorel.activity.StoveProductActivity;
import com.galnorel.connection.WifiApSwitchActivity;
import com.galnorel.custcontrols.CustImageButton;
import com.galnorel.database.CustDBOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Toast expected when a control is touched while the stove reports fault 3.
     */
    private static final String BLOCKED = "集成灶异常，禁止远程操作，请近端手动重启！";

    /**
     * Each test gets a fresh server and app, and tearDown closes the app and stops the server
     * after every test.
     */
    private final MainScreenSteps steps = new MainScreenSteps();
    private final AppDriver app = steps.app;

    @After
    public void tearDown() {
        steps.close();
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one launch; null
     * means nothing has started since the previous call.
     */
    private Class<?> started(MainOperationActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    /**
     * Loads the class named by the intent's component; a name that does not load fails the test.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts MyBroadcastReceiver registrations on the application; the pause and resume checks
     * expect this count to go from 1 to 0 and back.
     */
    private long statusReceivers(MainOperationActivity main) {
        return shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof MainOperationActivity.MyBroadcastReceiver)
                .count();
    }

    @Test
    public void drawerOpensScreensAndSwitchesUser() throws Exception {
        MainOperationActivity main = steps.withStove();
        CustImageButton power = steps.button(R.id.tglbtn_power);
        // While the drawer is open, the power touch and the device-name tap are both ignored: the
        // state stays 0 and nothing starts.
        steps.drawerButton(true);
        touch(power);
        main.findViewById(R.id.tvDeviceName).performClick();
        assertEquals(0, power.getState());
        assertNull(started(main));

        steps.drawerButton(false);
        // Once the drawer is closed, the touch shows pending state 1 at once and state 2 after a
        // status reply confirms it.
        touch(power);
        assertEquals(1, power.getState());
        app.until(() -> power.getState() == 2);

        ListView items = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Drawer rows by position: 0 product, 1 settings, 2 Wi-Fi switch, 3 switch user, 4 log
        // out. Each started screen is taken off the queue before the next click.
        shadowOf(items).performItemClick(0);
        assertEquals(StoveProductActivity.class, started(main));
        // Pausing must remove the status receiver, and resuming must register it again exactly
        // once.
        pause(main);
        assertEquals(0, statusReceivers(main));
        resume(main);
        assertEquals(1, statusReceivers(main));
        shadowOf(items).performItemClick(1);
        assertEquals(SettingActivity.class, started(main));
        shadowOf(items).performItemClick(2);
        assertEquals(WifiApSwitchActivity.class, started(main));

        shadowOf(items).performItemClick(4);
        assertEquals("您确定要注销当前帐户吗?", dialogMessage());
        // Declining the log-out dialog keeps the screen open and starts nothing, checked after
        // half a second of idling.
        press(AlertDialog.BUTTON_NEGATIVE);
        app.idle(500);
        assertFalse(main.isFinishing());
        assertNull(started(main));

        shadowOf(items).performItemClick(3);
        assertEquals("您确定要退出，更换其它帐号登陆吗?", dialogMessage());
        // Confirming the switch-user dialog finishes the screen, opens LoginActivity with
        // "switch_user" and ends the session on the server.
        press(AlertDialog.BUTTON_POSITIVE);
        app.until(main::isFinishing);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class, classOf(login));
        assertEquals("switch_user", login.getStringExtra("EXTRA_STRING_DATA"));
        assertTrue(steps.loggedOut());
    }

    @Test
    public void statusQueryFillsMainScreenAndFollowsTheStove() throws Exception {
        MainOperationActivity main = steps.withStove();
        ListView times = (ListView) main.findViewById(R.id.lv_dinsfect_drying_time);
        // The server's first status shows no fault, smoke temperatures 30 and 40, both time rows
        // at 00:00 and every control off.
        assertEquals("良好", text(main, R.id.tv_stove_status_indicator));
        assertEquals("30℃", text(main, R.id.tv_left_smoke_ctrl_temperature_1));
        assertEquals("40℃", text(main, R.id.tv_left_smoke_ctrl_temperature_2));
        assertEquals("00:00", rowText(times, 0, R.id.tv_dinsfect_drying_time));
        assertEquals("00:00", rowText(times, 1, R.id.tv_dinsfect_drying_time));
        CustImageButton power = steps.button(R.id.tglbtn_power);
        for (int id : new int[] {R.id.tglbtn_power, R.id.tglbtn_childlock, R.id.tglbtn_cooking,
                R.id.tglbtn_dinsfect, R.id.tglbtn_drying}) {
            assertEquals(0, steps.button(id).getState());
        }

        // Fault 3 blocks remote control: the power touch only shows BLOCKED, and a time row click
        // opens nothing. Fault 5 below shows the same indicator but still lets power through.
        steps.server.command("fault " + SERIAL + " 3");
        app.until(() -> text(main, R.id.tv_stove_status_indicator).equals("故障"));
        touch(power);
        assertEquals(BLOCKED, ShadowToast.getTextOfLatestToast());
        shadowOf(times).performItemClick(0);
        assertNull(started(main));
        // Power is still 0 after the fault clears, so the blocked touch sent nothing.
        steps.server.command("fault " + SERIAL + " 0");
        app.until(() -> text(main, R.id.tv_stove_status_indicator).equals("良好"));
        assertEquals(0, power.getState());
        steps.server.command("fault " + SERIAL + " 5");
        app.until(() -> text(main, R.id.tv_stove_status_indicator).equals("故障"));
        touch(power);
        app.until(() -> power.getState() == 2);

        // Going offline resets power to 0 and the temperature to 0℃, and a touch opens the offline
        // dialog instead of sending.
        steps.server.command("offline " + SERIAL);
        app.until(() -> text(main, R.id.tv_stove_status_indicator).equals("离线"));
        assertEquals(0, power.getState());
        assertEquals("0℃", text(main, R.id.tv_left_smoke_ctrl_temperature_1));
        touch(power);
        assertEquals("设备离线，无法进行操作。", dialogMessage());
        assertEquals(0, power.getState());
        // Coming back online brings back power on and the fault indicator from before.
        steps.server.command("online " + SERIAL);
        app.until(() -> power.getState() == 2);
        assertEquals("故障", text(main, R.id.tv_stove_status_indicator));
    }

    /**
     * Presses the button twice: it shows its pending state at once, ignores the second press, then
     * takes the state the next status reply brings.
     */
    private void operate(CustImageButton button, int pending, int confirmed) {
        // The second touch lands while the first is still pending and must not change the state.
        touch(button);
        touch(button);
        assertEquals(pending, button.getState());
        app.until(() -> button.getState() == confirmed);
    }

    @Test
    public void controlsSendTheirActionsAndFollowTheStatus() throws Exception {
        MainOperationActivity main = steps.withStove();
        CustImageButton power = steps.button(R.id.tglbtn_power);
        CustImageButton lock = steps.button(R.id.tglbtn_childlock);
        CustImageButton cooking = steps.button(R.id.tglbtn_cooking);
        CustImageButton disinfect = steps.button(R.id.tglbtn_dinsfect);
        CustImageButton drying = steps.button(R.id.tglbtn_drying);
        ListView times = (ListView) main.findViewById(R.id.lv_dinsfect_drying_time);
        // Disinfect and drying refuse to start while power is off, and cooking is refused with its
        // own toast while it is off.
        for (CustImageButton needsPower : new CustImageButton[] {disinfect, drying}) {
            ShadowToast.reset();
            touch(needsPower);
            assertEquals("请先打开电源。", ShadowToast.getTextOfLatestToast());
            assertEquals(0, needsPower.getState());
        }
        touch(cooking);
        assertEquals("烹饪未开启，只能在灶具上开启烹饪。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cooking.getState());

        // Button states are 0 off, 1 pending on, 2 on and 3 pending off; each operate asserts the
        // pending value, then waits for the confirmed one.
        operate(power, 1, 2);
        operate(lock, 1, 2);
        operate(lock, 3, 0);
        operate(disinfect, 1, 2);
        // Row 1 shows the disinfect time counting from 01:30; the pattern also accepts a space in
        // place of the colon.
        app.until(() -> rowText(times, 1, R.id.tv_dinsfect_drying_time).matches("01[: ]30"));
        operate(drying, 1, 2);
        // Cooking is turned on only through the server's status; after that, the screen can turn
        // it off.
        steps.server.command("cooking " + SERIAL + " 1");
        app.until(() -> cooking.getState() == 2);
        operate(cooking, 3, 0);
        // Powering off also brings disinfect and drying back to 0.
        operate(power, 3, 0);
        app.until(() -> disinfect.getState() == 0 && drying.getState() == 0);
    }

    /** Opens the max time screen from a row of the main screen's time list. */
    private Activity timeScreen(MainOperationActivity main, int row) {
        // Row 0 of the time list opens the drying time screen and row 1 the disinfect one;
        // followStarted returns the launched screen.
        shadowOf((ListView) main.findViewById(R.id.lv_dinsfect_drying_time)).performItemClick(row);
        return app.followStarted(main);
    }

    /**
     * Clicks a button of the time screen the given number of times, then checks the shown time and
     * the latest toast. Toasts are reset first, so an expected null means the clicks raised none.
     */
    private void click(Activity screen, int id, int times, String shows, String toast) {
        ShadowToast.reset();
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
        assertEquals(shows, text(screen, R.id.tv_time_show));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maxDryingTimeKeepsItsLimitsAndIsSetOnTheStove() throws Exception {
        MainOperationActivity main = steps.withStove();
        Activity screen = timeScreen(main, 0);
        assertTrue(screen instanceof DisinfectAndDryingTimeSettingActivity);
        assertEquals("最大烘干时间", text(screen, R.id.tv_time_type_name));
        assertEquals("01:30", text(screen, R.id.tv_time_show));
        // The limits are 00:30 to 02:00, with minute steps of 10. A step that would pass a limit
        // is refused with a toast and the time is kept, so 01:30 plus one hour and 01:10 minus one
        // hour both stay put, while three minute steps take 01:30 to 02:00.
        click(screen, R.id.imgbtn_hour_adding, 1, "01:30", "已经到最大值");
        click(screen, R.id.imgbtn_minutes_adding, 3, "02:00", null);
        click(screen, R.id.imgbtn_minutes_adding, 1, "02:00", "已经到最大值");
        click(screen, R.id.imgbtn_hour_cutting, 1, "01:00", null);
        click(screen, R.id.imgbtn_minutes_cutting, 3, "00:30", null);
        click(screen, R.id.imgbtn_minutes_cutting, 1, "00:30", "已经到最小值");
        click(screen, R.id.imgbtn_hour_cutting, 1, "00:30", "已经到最小值");
        click(screen, R.id.imgbtn_minutes_adding, 4, "01:10", null);
        click(screen, R.id.imgbtn_hour_cutting, 1, "01:10", "已经到最小值");
        // OK closes the screen at once, and the success toast follows the server's reply.
        screen.findViewById(R.id.btn_mod_time_ok).performClick();
        assertTrue(screen.isFinishing());
        app.until(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening row 0 shows the new drying maximum, while the disinfect maximum keeps 01:30.
        assertEquals("01:10", text(timeScreen(main, 0), R.id.tv_time_show));
        Activity disinfect = timeScreen(main, 1);
        assertEquals("最大消毒时间", text(disinfect, R.id.tv_time_type_name));
        assertEquals("01:30", text(disinfect, R.id.tv_time_show));
        // With power and drying on, row 0 counts from the new 01:10 maximum.
        operate(steps.button(R.id.tglbtn_power), 1, 2);
        operate(steps.button(R.id.tglbtn_drying), 1, 2);
        ListView times = (ListView) main.findViewById(R.id.lv_dinsfect_drying_time);
        app.until(() -> rowText(times, 0, R.id.tv_dinsfect_drying_time).matches("01[: ]10"));

        // With every stored stove row deleted, the disinfect screen still opens at 01:30 and
        // setting it still succeeds.
        new CustDBOperator(app.context).delAllStoveInfo();
        Activity noRow = timeScreen(main, 1);
        assertEquals("01:30", text(noRow, R.id.tv_time_show));
        ShadowToast.reset();
        noRow.findViewById(R.id.btn_mod_time_ok).performClick();
        app.until(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backKeyAsksThenLogsOutAndLeaves() throws Exception {
        MainOperationActivity main = steps.withStove();
        // Back asks first: declining keeps the screen, and confirming finishes it and logs out on
        // the server.
        main.onBackPressed();
        assertEquals("您真的想要退出吗？", dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        app.until(() -> steps.loggedOut());
    }

    @Test
    public void loginOnAnotherPhoneEndsTheSession() throws Exception {
        MainOperationActivity main = steps.withStove();
        // The device list is opened and the main screen paused, as when the list covers it, before
        // the same user logs in from another phone.
        main.findViewById(R.id.tvDeviceName).performClick();
        Activity list = app.followStarted(main);
        pause(main);
        steps.loginFrom("860000000000002");
        // The app stops its periodic status query and shows the session-ended dialog, whose
        // positive button reads as exit.
        app.until(() -> !steps.application.isStartPeriodQuery());
        app.until(() -> dialog() != null && dialog().isShowing());
        assertEquals("您的账号已在其他手机上登录，当前登录已失效。", dialogMessage());
        assertEquals("退出", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Exit finishes the covering list at once; the main screen finishes only when it is
        // resumed.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        resume(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void controlTheServerNeverAnswersFailsThenRollsBack() throws Exception {
        MainOperationActivity main = steps.withStove();
        CustImageButton lock = steps.button(R.id.tglbtn_childlock);
        // With the server stopped, the lock shows pending 1 and a failure toast with code 255
        // right away. It keeps 1 until the app has idled 14 seconds; only then does it roll back
        // to 0 with a timeout toast and a log line.
        steps.server.stop();
        touch(lock);
        assertEquals(1, lock.getState());
        app.until(() -> "操作失败(255)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lock.getState());
        app.idle(14000);
        app.until(() -> lock.getState() == 0);
        assertEquals("服务器响应超时，操作未完成。", ShadowToast.getTextOfLatestToast());
        assertTrue(new LogManager(main, "GalnoRel").readLog().contains("主界面操作，服务器无响应 返回码=255"));
    }
}
