/*
 * Tests the screens that send hotspot name and password for the current stove to the StoveServer,
 * whose wifiAp(serial) holds what it received, or null. It also tests the phone's own hotspot
 * toggle on the shadow WifiManager. withStove signs up, adds a stove and makes it current before
 * the main screen starts. Screens open from the quick-menu popup or the drawer, and replies are
 * awaited through the alert text. The refusal paths cover a stove taken offline by a server
 * command, an empty password that ends on the 10 s timeout, and the offline state blocking the
 * quick menu. The last test checks that destroyed screens raise no alert when their timeout
 * passes.
 */
package com.galnorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.galnorel.AppDriver.alert;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.activity.MainOperationActivity;
import com.galnorel.activity.StoveApplication;
import com.galnorel.activity.WifiApParamSettingDialog;
import com.galnorel.connection.WifiApParamActivity;
import com.galnorel.connection.WifiApSettingActivity;
import com.galnorel.connection.WifiApSwitchActivity;
import com.galnorel.database.CustDBOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.StoveServer;

/** Hotspot parameters sent to the stove, the combined hotspot screen and the phone's hotspot. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * The same serial adds the stove and reads back what the server received.
     */
    private static final String SERIAL = "SN0001";
    private static final String OK = "修改 Wifi热点参数成功!";

    private final StoveServer server = AppDriver.server();
    private final AppDriver app = new AppDriver();
    private final WifiManager wifi = (WifiManager) app.context.getSystemService(Context.WIFI_SERVICE);

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    /** Signs up, adds a stove and makes it current, as the device list does; returns the main screen. */
    private MainOperationActivity withStove(String user) throws Exception {
        app.signUp(user, "pass01");
        app.addStove("灶一", SERIAL);
        ((StoveApplication) app.context).setCurrentStoveName(CommStringUtils.strToUtf8("灶一"));
        return app.start(MainOperationActivity.class);
    }

    private Activity quickMenuWifiAp(MainOperationActivity main) {
        // More in the container fragment opens a popup, and the latest popup window's content
        // holds the hotspot entry.
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.btnMore).performClick();
        shadowOf((Application) app.context).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnWifiAPParam).performClick();
        // This is null when nothing was started, which the offline check relies on.
        return app.followStarted(main);
    }

    private Activity drawer(MainOperationActivity main, int item) {
        ListView list = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(null, item, item);
        return app.followStarted(main);
    }

    private void send(Activity screen, String ssid, String password) {
        AppDriver.type(screen, R.id.wifi_ap_ssid, ssid);
        AppDriver.type(screen, R.id.wifi_ap_password, password);
        screen.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sendsHotspotParametersFromTheQuickMenu() throws Exception {
        Activity screen = quickMenuWifiAp(withStove("wifiuser1"));
        assertTrue(screen instanceof WifiApParamActivity);

        send(screen, "热点AB", "secret88");
        app.until(() -> OK.equals(alert()));
        // The non-ASCII SSID arrives in its strToUtf8 form, while the ASCII password arrives as
        // typed.
        assertArrayEquals(new String[] {CommStringUtils.strToUtf8("热点AB"), "secret88"}, server.wifiAp(SERIAL));
        // The send button is enabled again once the reply comes.
        assertTrue(screen.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void refusedEmptyAndOfflineSends() throws Exception {
        MainOperationActivity main = withStove("wifiuser2");
        Activity screen = quickMenuWifiAp(main);

        // The stove drops off the server while the screen is open: the server refuses.
        server.command("offline " + SERIAL);
        send(screen, "home", "secret88");
        app.until(() -> "修改 Wifi热点参数失败!".equals(alert()));
        // A refused send leaves nothing recorded for the serial.
        assertNull(server.wifiAp(SERIAL));

        // An empty password sends nothing; the wait ends on the 10 s timeout.
        send(screen, "home", "");
        // The latest dialog is the progress dialog, and Send stays disabled while it shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
        // Idling 9000 ms brings the clock close to the 10 s timeout, and until covers the rest.
        app.idle(9000);
        app.until(() -> "服务器响应超时，请稍后重试!".equals(alert()));
        assertFalse(progress.isShowing());
        assertTrue(screen.findViewById(R.id.btn_send).isEnabled());
        assertNull(server.wifiAp(SERIAL));

        // By now the status query has told the app the stove is offline: the quick menu refuses.
        CustDBOperator db = new CustDBOperator(app.context);
        StoveApplication stoveApp = (StoveApplication) app.context;
        // The test waits for the stored stove state to reach 0, then idles briefly before opening
        // the quick menu.
        app.until(() -> db.getApplianceInfoByName2(stoveApp.getCurrentStoveName(), stoveApp.getUserName()).getState() == 0);
        app.idle(200);
        assertNull(quickMenuWifiAp(main));
        assertEquals("设备离线，请先打开Wifi热点，待设备上线后再进行操作。", alert());
    }

    @Test
    public void combinedScreenSwitchesAndSends() throws Exception {
        // The screen with no logic of its own opens with the parameter fields.
        Activity dialog = app.start(WifiApParamSettingDialog.class);
        assertTrue(dialog.findViewById(R.id.wifi_ap_ssid).isShown());

        withStove("wifiuser3");
        // A hotspot configuration is set first so the screen has one to read and replace.
        wifi.setWifiApConfiguration(new WifiConfiguration()); // the phone's hotspot settings
        WifiApSettingActivity screen = app.start(WifiApSettingActivity.class);
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tglbtn_wifi_ap_switch);
        View tip = screen.findViewById(R.id.tv_wifi_init_tip);
        View params = screen.findViewById(R.id.wifi_ap_parameter);
        assertFalse(toggle.isChecked()); // isWifiApEnabled is false here
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.INVISIBLE, params.getVisibility());

        // Turning the toggle on swaps the tip for the fields, turns Wi-Fi off and writes the
        // hotspot SSID.
        toggle.performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertEquals(View.VISIBLE, params.getVisibility());
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Homeconsole", wifi.getWifiApConfiguration().SSID);

        send(screen, "kitchen", "secret99");
        app.until(() -> OK.equals(alert()));
        // An ASCII SSID arrives exactly as typed.
        assertArrayEquals(new String[] {"kitchen", "secret99"}, server.wifiAp(SERIAL));

        // Turning the toggle off shows the tip again and turns Wi-Fi back on.
        toggle.performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void phoneHotspotFromTheDrawer() throws Exception {
        WifiConfiguration open = new WifiConfiguration(); // the phone's hotspot settings: open
        // The open key management is set so the test can see the screen replace it with WPA2.
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.setWifiApConfiguration(open);
        // Drawer item 2 opens the phone-hotspot screen.
        Activity screen = drawer(app.signUp("wifiuser4", "pass01"), 2);
        assertTrue(screen instanceof WifiApSwitchActivity);
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tglbtn_wifi_ap_switch);
        TextView tip = (TextView) screen.findViewById(R.id.tv_wifi_init_tip);
        assertFalse(toggle.isChecked()); // isWifiApEnabled is false here
        assertEquals(screen.getString(R.string.wifi_ap_open_tip), tip.getText().toString());
        assertTrue(wifi.isWifiEnabled());

        // The log is cleared so only entries from this click are searched.
        ShadowLog.clear();
        toggle.performClick();
        assertEquals(screen.getString(R.string.wifi_ap_close_tip), tip.getText().toString());
        assertFalse(wifi.isWifiEnabled()); // Wi-Fi goes off for the hotspot
        WifiConfiguration config = wifi.getWifiApConfiguration();
        assertEquals("Homeconsole", config.SSID);
        assertEquals("Admin123", config.preSharedKey);
        // BitSet prints its set bits, so "{n}" with n the WPA2_PSK index means that bit is the
        // only one set.
        assertEquals("{" + WifiConfiguration.KeyMgmt.WPA2_PSK + "}", config.allowedKeyManagement.toString());
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
        // setWifiApEnabled does not exist at sdk 35: the code stops at that call and logs.
        assertTrue(ShadowLog.getLogsForTag("WifiAp").stream()
                .anyMatch(l -> l.msg.contains("setWifiApEnabled-8") && l.msg.contains("NoSuchMethodException")));

        // Left and opened again: the hotspot is on, and the new screen turns it off.
        screen = app.start(WifiApSwitchActivity.class);
        toggle = (ToggleButton) screen.findViewById(R.id.tglbtn_wifi_ap_switch);
        tip = (TextView) screen.findViewById(R.id.tv_wifi_init_tip);
        // The toggle is checked by hand first, so the click switches the hotspot off as it would
        // on a screen that found it on.
        toggle.setChecked(true);
        toggle.performClick();
        assertEquals(screen.getString(R.string.wifi_ap_open_tip), tip.getText().toString());
        assertTrue(wifi.isWifiEnabled()); // the saved Wi-Fi state comes back
    }

    @Test
    public void closedScreensShowNoLateAlert() throws Exception {
        withStove("wifiuser5");
        // The screens are built directly, so their full lifecycle can be driven below.
        var param = Robolectric.buildActivity(WifiApParamActivity.class).setup();
        var setting = Robolectric.buildActivity(WifiApSettingActivity.class).setup();
        send(param.get(), "home", ""); // sends nothing: only the timeout is pending
        send(setting.get(), "home", "");
        // Both screens are cancelled and destroyed while the timeout is still pending.
        param.get().findViewById(R.id.btn_cancel).performClick();
        setting.get().findViewById(R.id.btn_cancel).performClick();
        param.pause().stop().destroy();
        setting.pause().stop().destroy();
        // The latest alert is remembered, and after 10.5 s of idling the same dialog must still be
        // the latest.
        var last = ShadowAlertDialog.getLatestAlertDialog();
        app.idle(10500);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
