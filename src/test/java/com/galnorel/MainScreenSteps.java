package com.galnorel;

import static com.galnorel.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.activity.MainOperationActivity;
import com.galnorel.activity.StoveApplication;
import com.galnorel.custcontrols.CustImageButton;
import com.galnorel.global.MessageStream;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StoveServer;

/** Steps shared by the MainScreen and Device tests: a phone logged in against the stand-in. */
class MainScreenSteps {
    static final String USER = "alice01";
    static final String PASSWORD = "pw123456";
    static final String STOVE = "厨房灶";
    static final String SERIAL = "SN0001";

    final StoveServer server = AppDriver.server();
    final AppDriver app = new AppDriver();
    final StoveApplication application = (StoveApplication) app.context;
    MainOperationActivity main;

    void close() {
        app.close();
        server.stop();
    }

    /** Signs up, adds the stove, makes it current as the device list does, waits for its status. */
    MainOperationActivity withStove() throws Exception {
        main = app.signUp(USER, PASSWORD);
        app.addStove(STOVE, SERIAL);
        application.setCurrentStoveName(CommStringUtils.strToUtf8(STOVE));
        app.until(() -> text(main, R.id.tvDeviceName).equals(STOVE));
        return main;
    }

    CustImageButton button(int id) {
        return (CustImageButton) main.findViewById(id);
    }

    /** CustImageButton acts on the touch going down, as a finger does. */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Text of a row of a list, from the row view the adapter made. */
    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Presses the main screen's drawer button, then runs the looper and draws frames, as the phone
     * does, until the drawer's slide has ended open or closed.
     */
    void drawerButton(boolean opens) {
        main.findViewById(R.id.imgbtn_drawer_control).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        app.until(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return main.isDrawerOpen() == opens;
        });
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Presses a button of the latest dialog (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone pauses a screen that another screen covers, and resumes it when it comes back. */
    static void pause(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
    }

    static void resume(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "test"));
    }

    /** POSTs one frame to the stand-in as another client would, and returns the reply's body. */
    String post(InfoElementBuilder frame) {
        try {
            URL url = new URL("http://127.0.0.1:" + server.port() + "/APP");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(frame.getStringElement().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).substring(32);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs the user in as the phone with this IMEI would; the reply lists the user's stoves. */
    String loginFrom(String imei) {
        InfoElementBuilder login = new InfoElementBuilder(MessageStream.MSG_CODE_LOGIN);
        login.addElement(IEParseBase.MSG_TAG_ACCESS_ID, USER);
        login.addElement(IEParseBase.MSG_TAG_ACCESS_PW, PASSWORD);
        login.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);
        String reply = post(login);
        assertEquals("001300010", reply.substring(0, 9));
        return reply;
    }

    /** True once the server has no session for this phone: its status query then gets error 9. */
    boolean loggedOut() {
        InfoElementBuilder query = new InfoElementBuilder(MessageStream.MSG_CODE_QUERY);
        query.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, AppDriver.IMEI);
        query.addElement(IEParseBase.MSG_TAG_ACCESS_ID, USER);
        return post(query).startsWith("001300019");
    }
}
