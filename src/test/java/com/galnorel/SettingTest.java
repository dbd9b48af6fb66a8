/*
 * Robolectric tests drive the settings screen through AppDriver against a StoveServer, and check
 * each result in three places: the checkbox on screen, the account row read back through
 * CustDBOperator, and the StoveApplication held by the driver. A preference is clicked by finding
 * its position in the screen's root adapter. The password dialog is filled and confirmed in one
 * helper, and the outcome is awaited through the alert text with app.until. Field initializers run
 * in order, so each test's server is running before its AppDriver is built.
 */
package com.galnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnorel.AppDriver.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.activity.LoginActivity;
import com.galnorel.activity.MainOperationActivity;
import com.galnorel.activity.SettingActivity;
import com.galnorel.activity.StoveApplication;
import com.galnorel.database.Account;
import com.galnorel.database.CustDBOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StoveServer;

/** Settings: the auto-login and remember-password flags, and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final StoveServer server = AppDriver.server();
    private final AppDriver app = new AppDriver();
    /**
     * The context is cast once so tests can read the remembered password and the remember flag
     * after each action.
     */
    private final StoveApplication stoveApp = (StoveApplication) app.context;

    @After
    public void tearDown() {
        // This still runs after tests that already closed the app or stopped the server
        // themselves.
        app.close();
        server.stop();
    }

    private SettingActivity openSettings() {
        SettingActivity screen = app.start(SettingActivity.class);
        app.idle(0); // the preference list is bound on the looper
        return screen;
    }

    private void click(SettingActivity screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListView list = screen.getListView();
        // The search compares by identity against findPreference, because the adapter holds the
        // same Preference objects. A key with no matching item fails the test instead of passing
        // without a click.
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == screen.findPreference(key)) {
                // Position and id are both i and the view is null, so the list's item-click
                // listener takes the same route as a tap on that row.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private Account account(String user) throws Exception {
        // A new operator is built on each call, so every assertion reads the row as it is now. The
        // user name goes through strToUtf8 before the lookup.
        return new CustDBOperator(app.context).getAccount(CommStringUtils.strToUtf8(user));
    }

    /** Opens the change dialog, fills it and presses OK; returns the dialog. */
    private AlertDialog changePassword(SettingActivity screen, String old, String pw, String confirm) {
        click(screen, "change_password");
        // The click has just shown the dialog, so the latest alert dialog is the one whose fields
        // are filled next.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText(pw);
        ((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText(confirm);
        // The dialog is returned so callers can check whether validation kept it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Whether the request's progress dialog still shows. */
    private static boolean spinning() {
        // Every shown dialog is scanned, not only the latest, because an alert shown after the
        // request would hide the progress dialog from getLatestDialog.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void changesThePasswordFromTheDrawer() throws Exception {
        MainOperationActivity main = app.signUp("setuser1", "pass01");
        ListView drawer = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 1, 1); // 设置
        // This yields the activity that the drawer click started from main.
        Activity next = app.followStarted(main);
        assertTrue(next instanceof SettingActivity);
        app.idle(0);

        changePassword((SettingActivity) next, "pass01", "pass02", "pass02");
        // Once the success alert shows, both the in-memory password and the stored account must
        // hold the new one.
        app.until(() -> "密码修改成功。".equals(alert()));
        assertEquals("pass02", stoveApp.getPassword());
        assertEquals("pass02", account("setuser1").getPassword());

        // A fresh login with the new password shows that the server accepted the change, not only
        // the phone.
        app.close();
        assertTrue(app.login("setuser1", "pass02") instanceof MainOperationActivity);
    }

    @Test
    public void showsAndStoresTheLoginFlags() throws Exception {
        // No account stored for the current user yet: the screen opens with both flags off.
        assertFalse(((CheckBoxPreference) openSettings().findPreference("auto_login")).isChecked());
        // Registering does not log in, so the login below is what stores the account with its
        // flags.
        app.register("setuser2", "pass01", "13800000000");
        LoginActivity login = app.start(LoginActivity.class);
        AppDriver.type(login, R.id.edt_username, "setuser2");
        AppDriver.type(login, R.id.edt_password, "pass01");
        login.findViewById(R.id.chbox_auto_login).performClick(); // also ticks remember password
        login.findViewById(R.id.btn_login).performClick();
        // The login has to finish and move on before settings open, or the account row with the
        // flags would not exist yet.
        app.nextScreen(login);

        SettingActivity screen = openSettings();
        CheckBoxPreference auto = (CheckBoxPreference) screen.findPreference("auto_login");
        CheckBoxPreference remember = (CheckBoxPreference) screen.findPreference("rember_password");
        assertTrue(auto.isChecked());
        assertTrue(remember.isChecked());

        click(screen, "rember_password"); // off: auto-login goes off too
        assertFalse(remember.isChecked());
        assertFalse(auto.isChecked());
        // The stored flags are ints, 0 for off and 1 for on.
        assertEquals(0, account("setuser2").getSavePassword());
        assertEquals(0, account("setuser2").getAutoLogin());
        assertFalse(stoveApp.IsRememberPassword());

        click(screen, "rember_password"); // on: auto-login stays off
        assertTrue(remember.isChecked());
        assertFalse(auto.isChecked());
        assertEquals(1, account("setuser2").getSavePassword());
        assertEquals(0, account("setuser2").getAutoLogin());
        assertTrue(stoveApp.IsRememberPassword());

        // Remember password is switched off first, so the next click shows auto-login turning it
        // back on rather than finding it already on.
        click(screen, "rember_password");
        click(screen, "auto_login"); // on: remember password comes on too
        assertTrue(auto.isChecked());
        assertTrue(remember.isChecked());
        assertEquals(1, account("setuser2").getSavePassword());
        assertEquals(1, account("setuser2").getAutoLogin());

        // The flags come back from the account when the screen opens again.
        click(screen, "auto_login");
        // A new activity reads the flags from the account. After auto-login went off, remember
        // password is still on.
        SettingActivity again = openSettings();
        assertFalse(((CheckBoxPreference) again.findPreference("auto_login")).isChecked());
        assertTrue(((CheckBoxPreference) again.findPreference("rember_password")).isChecked());
    }

    @Test
    public void passwordChecksRefusalAndNetworkError() throws Exception {
        app.signUp("setuser3", "pass01");
        // The password was changed on another phone: this one still holds the old one.
        stoveApp.setPassword("stale01");
        SettingActivity screen = openSettings();

        // Each row holds the old, new and confirm inputs and the alert it should give. The
        // wrong-old-password row is checked against the password the app holds (stale01), not the
        // one the server holds.
        String[][] cases = {
            {"", "pass02", "pass02", "请输入旧密码！"},
            {"wrong01", "pass02", "pass02", "旧密码输入错误！"},
            {"stale01", "stale01", "stale01", "新密码不能跟旧密码一样！"},
            {"stale01", "pass02", "pass03", "两次输入密码不一致！"},
        };
        for (String[] c : cases) {
            // The same screen is reused, and each click opens a fresh dialog.
            AlertDialog dialog = changePassword(screen, c[0], c[1], c[2]);
            assertEquals(c[3], alert());
            assertTrue(dialog.isShowing()); // nothing sent, the dialog stays
        }

        // The old password matches the app's copy but not the server's, so the server refuses. The
        // app keeps stale01, and the progress dialog must be gone.
        changePassword(screen, "stale01", "pass02", "pass02");
        app.until(() -> "密码修改失败。".equals(alert()));
        assertEquals("stale01", stoveApp.getPassword());
        assertFalse(spinning());

        // With the server gone the failure shows on the UI thread.
        app.close();
        // The app is closed and the server stopped, so this request fails in transport rather than
        // being refused.
        server.stop();
        changePassword(screen, "stale01", "pass02", "pass02");
        app.until(() -> "修改密码失败！".equals(alert()));
        assertEquals("stale01", stoveApp.getPassword());
        assertFalse(spinning());

        app.phone(""); // no IMEI: nothing is sent
        changePassword(screen, "stale01", "pass02", "pass02");
        // This refusal appears as a toast, not an alert, and no progress dialog is left showing.
        assertEquals("设备号为空，修改密码失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());
    }
}
