/*
 * Tests the start screen's version query and the upgrade download. The app reaches a server named
 * in the stove.server property: a StoveServer, a closed port, or a bare HttpServer that answers
 * 500. For the upgrade, the download goes through the http.proxy properties, which point at the
 * StoveServer and serve a copy of the build's resources.ap_. The file is written to a fixed
 * external-storage path and then offered for install. Notification 1000 carries both progress and
 * the result. UpgradeService is also run directly to test its own download and completion notice.
 */
package com.galnorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galnorel.activity.LoginActivity;
import com.galnorel.activity.StartupActivity;
import com.galnorel.global.Global;
import com.galnorel.upgrade.UpgradeService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.StoveServer;

/** Start (version query, login screen, failure with Restart) and the upgrade download. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The copied APK files live here and are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppDriver app = new AppDriver();
    /**
     * This stays null in tests that never assign it, and teardown then skips the stop.
     */
    private StoveServer server;

    @After
    public void tearDown() {
        // Proxy settings are JVM-wide System properties. Clearing them keeps later tests in the
        // same JVM from routing HTTP through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    private StartupActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return app.start(StartupActivity.class, launcher);
    }

    @Test
    public void versionQueryThenLoginScreen() {
        server = AppDriver.server();
        StartupActivity screen = launch();
        assertTrue(app.nextScreen(screen) instanceof LoginActivity);
        // The start screen finishes itself once it has started the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverDownShowsFailureAndRestartQueriesAgain() {
        AppDriver.server().stop(); // the app now points at a closed port
        StartupActivity screen = launch();
        TextView tip = screen.findViewById(R.id.tv_tip_content);
        View restart = screen.findViewById(R.id.btn_restart);
        // The failure shows asynchronously, so the test waits for Restart to appear before reading
        // the tip.
        app.until(() -> restart.getVisibility() == View.VISIBLE);
        assertTrue(tip.getText().toString().startsWith("启动失败"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_exit).getVisibility());

        // A new server is running before Restart is pressed, so the repeated query succeeds.
        // Restart hides itself at once.
        server = AppDriver.server();
        restart.performClick();
        assertEquals(View.INVISIBLE, restart.getVisibility());
        assertTrue(app.nextScreen(screen) instanceof LoginActivity);
    }

    @Test
    public void serverErrorShowsFailureEachRestart() throws Exception {
        // Port 0 binds any free loopback port. Every request gets status 500 with no body, since a
        // length of -1 means no body.
        HttpServer err = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        err.createContext("/", x -> {
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        err.start();
        System.setProperty("stove.server", "127.0.0.1:" + err.getAddress().getPort());
        try {
            StartupActivity screen = launch();
            View restart = screen.findViewById(R.id.btn_restart);
            for (int i = 0; i < 3; i++) { // one more than the two connections the pool keeps per server
                if (i > 0) {
                    restart.performClick();
                }
                app.until(() -> restart.getVisibility() == View.VISIBLE);
                // Every round shows the same text with the status code, so a pooled connection
                // gives the same result as a new one.
                assertEquals("启动失败(500),请稍后重试！", AppDriver.text(screen, R.id.tv_tip_content));
            }
        } finally {
            // The server is stopped in finally so a failed assertion cannot leave it bound. A
            // delay of 0 stops it without waiting.
            err.stop(0);
        }
    }

    // ---- upgrade ----

    /** The stand-in offers version 2 and serves apk through the proxy properties. */
    private void upgradeServer(File apk) {
        server = new StoveServer(0, 2, apk);
        server.start();
        // The app reaches this server by its port, and the proxy settings send the download to the
        // same port whatever host its URL names.
        System.setProperty("stove.server", "127.0.0.1:" + server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Storage is reported as mounted so the download can write. One test overrides this
        // afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private File apkOfThisApp() throws Exception {
        File apk = tmp.newFile("served.apk");
        // REPLACE_EXISTING is needed because newFile has already created the empty target.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    private static File downloaded() {
        // The app always downloads to external storage, then Global.DOWNLOAD_DIR, then
        // GalnoRel.apk, so tests read and stub that exact path.
        return new File(new File(Environment.getExternalStorageDirectory(), Global.DOWNLOAD_DIR), "GalnoRel.apk");
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n, String key) {
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    private boolean failureNotified() {
        Notification n = notification(1000);
        // Notification 1000 also carries progress and success, so a failure is told apart only by
        // its text.
        return n != null && "下载失败。".equals(text(n, Notification.EXTRA_TEXT));
    }

    /** The start screen's failure text with Restart and Exit, and the failure notification. */
    private void assertDownloadFailureShown(StartupActivity screen) {
        View restart = screen.findViewById(R.id.btn_restart);
        app.until(() -> restart.getVisibility() == View.VISIBLE);
        assertEquals("下载出现错误！", AppDriver.text(screen, R.id.tv_tip_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_exit).getVisibility());
        assertTrue(failureNotified());
    }

    private static String latestDialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // This is null until an alert has been shown.
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }

    /** Clicks "update now" on the version dialog the start screen shows. */
    private StartupActivity acceptUpgrade() {
        StartupActivity screen = launch();
        // The test waits until the latest alert is the version dialog before pressing its positive
        // button.
        app.until(() -> "版本升级".equals(latestDialogTitle()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void upgradeDownloadsChecksAndOffersInstall() throws Exception {
        File apk = apkOfThisApp();
        upgradeServer(apk);
        // With GET_SIGNATURES Robolectric's parser returns null for any file here: collecting
        // certificates opens the APK through StrictJarFile, whose FileDescriptor access needs
        // java.io opened to the test JVM. Its parse of the same file without signatures
        // (com.galnorel, version 1) stands in for it at the download path.
        PackageManager pm = app.context.getPackageManager();
        shadowOf(pm).setPackageArchiveInfo(downloaded().getPath(), pm.getPackageArchiveInfo(apk.getPath(), 0));

        StartupActivity screen = acceptUpgrade();
        app.until(() -> "下载完成！".equals(latestDialogTitle()));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        // The downloaded file must equal the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded().toPath()));
        assertEquals("GalnoRel.apk下载完成", text(notification(1000), Notification.EXTRA_TITLE));
        // A finished download sets Global.canLogin.
        assertTrue(Global.canLogin);

        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(0);
        // Confirming the install dialog starts a view intent for the downloaded file with the
        // package-archive type.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(downloaded()), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void upgradeDropsAFileThatIsNotThisApp() throws Exception {
        File junk = tmp.newFile("junk.apk");
        // 4096 zero bytes, which is not a package of this app.
        Files.write(junk.toPath(), new byte[4096]);
        upgradeServer(junk);

        StartupActivity screen = acceptUpgrade();
        app.until(this::failureNotified);
        assertFalse(downloaded().exists());
        // Further idling gives a late install offer time to appear before the test asserts there
        // is none.
        app.idle(300);
        assertFalse("下载完成！".equals(latestDialogTitle())); // no install offer
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void upgradeWithoutStorageReportsTheError() throws Exception {
        upgradeServer(apkOfThisApp());
        // This overrides the mounted state that upgradeServer set, so the write fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertDownloadFailureShown(acceptUpgrade());
    }

    @Test
    public void upgradeDownloadErrorIsReported() {
        upgradeServer(null); // the download answers 404
        assertDownloadFailureShown(acceptUpgrade());

        // The service is then run on its own with the app name as titleId. startCommand passes
        // flags 0 and start id 1.
        Intent start = new Intent(app.context, UpgradeService.class).putExtra("titleId", R.string.app_name);
        UpgradeService service = Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1).get();
        // The service stops itself when the download ends, and a failed download must also have
        // been notified.
        app.until(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(failureNotified());
    }

    @Test
    public void upgradeServiceDownloadsAndNotifies() throws Exception {
        File apk = apkOfThisApp();
        upgradeServer(apk);
        // Resetting the flag lets the final assertion show that the service itself sets it.
        Global.canLogin = false;
        Intent start = new Intent(app.context, UpgradeService.class).putExtra("titleId", R.string.app_name);
        // The service is only created here, so onStartCommand can be called directly and its
        // return value checked.
        UpgradeService service = Robolectric.buildService(UpgradeService.class, start).create().get();
        // a download the system kills comes back with this intent, not a null one
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
        assertNotNull(notification(1000)); // the progress notification

        app.until(() -> shadowOf(service).isStoppedBySelf());
        Notification done = notification(1000);
        assertEquals("下载完成,点击安装。", text(done, Notification.EXTRA_TEXT));
        // Tapping the completion notification starts the same view intent for the downloaded file.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(downloaded()), install.getData());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded().toPath()));
        assertTrue(Global.canLogin);
    }
}
