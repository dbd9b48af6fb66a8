/*
 * Shows the app's operation log, read through LogManager, and keeps it current. A FileObserver on
 * the log file posts updateLogRunnable to the main-thread handler whenever the file is modified.
 * That runnable reloads the text, scrolls to the end and enables the clear button only when the
 * file is non-empty. The clear button asks for confirmation before emptying the log.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;

public class LogActivity extends BaseActivity {

    private static final String TAG = "LogActivity";

    private Context mContext = null;

    private LogManager logManager = null;

    private ListView lvLogs;

    private TextView tvSize;

    private TextView tvLogs;

    private Button btnClear;

    private FileObserver fileObserver = null;

    private Handler mHandler = new Handler();

    private ScrollView svContent;

    /**
     * Always run on the main thread through mHandler because it touches views; it is posted at
     * start-up, on each file modification and after clearing.
     */
    private Runnable updateLogRunnable = new Runnable() {

        @Override
        public void run() {
            readLogFromFile();
            if (logManager.getFileSize() > 0) {
                btnClear.setEnabled(true);
            } else {
                btnClear.setEnabled(false);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_operation_log);
        mContext = this;
        initViews();
    }

    private void initViews() {
        logManager = new LogManager(this, getResources().getString(R.string.app_name));
        // Watches getFilesDir()/<app name> for MODIFY events only. onEvent runs on the observer's
        // own thread, which is why it posts the runnable instead of updating views directly.
        fileObserver = new FileObserver(getFilesDir() + "/" + getResources().getString(R.string.app_name),
                FileObserver.MODIFY) {

            @Override
            public void onEvent(int event, String path) {
                if (event == FileObserver.MODIFY) {
                    mHandler.post(updateLogRunnable);
                }
            }
        };
        fileObserver.startWatching();
        tvLogs = (TextView) findViewById(R.id.tvLogs);
        svContent = (ScrollView) findViewById(R.id.svContent);
        tvSize = (TextView) findViewById(R.id.tvSize);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                adb.setTitle("清除Log");
                adb.setMessage("您确定要清除所有的操作日志吗?");
                adb.setIcon(R.drawable.img_error_icon);
                adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logManager.clear();
                        // Refreshes straight away after clearing instead of waiting for a file
                        // event.
                        mHandler.post(updateLogRunnable);
                    }
                });
                adb.setNegativeButton(android.R.string.cancel, null);
                adb.create();
                adb.show();
            }
        });
        mHandler.post(updateLogRunnable);
    }

    /**
     * Posts the scroll so it runs after the new text has been laid out and measured. The offset is
     * the content height minus the viewport height, clamped at 0. For example, text 1200 px tall
     * in an 800 px view scrolls to 400, while text 500 px tall stays at 0.
     */
    public static void scrollToBottom(final View scroll, final View inner) {

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Any exception while reading is only logged, which leaves the previous text and size on
     * screen.
     */
    private void readLogFromFile() {
        try {
            String strLog = logManager.readLog();
            tvLogs.setText(strLog);
            scrollToBottom(svContent, tvLogs);
            tvSize.setText("Log大小:" + String.valueOf(logManager.getFileSize()) + "字节");
        } catch (Exception e) {
            Log.d(TAG, "readLogFromFile, " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops watching so that file changes no longer post updates after the activity is
        // destroyed.
        fileObserver.stopWatching();
        super.onDestroy();
    }
}
