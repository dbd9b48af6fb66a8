/*
 * Startup screen that asks the server for the latest package version, compares it with the local
 * one, and then either moves on to the login screen or offers to download and install an update.
 * Control passes through one main-thread Handler. onCreate posts a query after 500 ms, and the
 * network callback httpOpResultFeedBack posts the reply. processVersionAck then stores the server
 * version in Global and posts a check, and checkVersion either posts the login step or shows an
 * upgrade dialog. The download runs in upgradeAsyncTask, which shares the progress dialog, target
 * file and notification fields with the Handler and reports its outcome back through it.
 */
package com.galnorel.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.galnorel.R;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.QueryVersionAckMessageProc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Implementing IHttpOpResult lets SendMsgToServer pass this activity as the object that receives
 * the server reply.
 */
@TargetApi(16)
public class StartupActivity extends Activity implements View.OnClickListener, IHttpOpResult {
	Button button;
	Context context;
	private final String TAG = "StartupActivity";

	private StoveApplication mStoveApplication;
	// 识别请求的状态值
	private final int MSG_QUERY_LATEST_VERSION_NO_FROM_SERVER = 1;
	private final int MSG_LATEST_VERSION_ACK = 2;
	private final int MSG_CHECK_VERSION_NO = 3;
	private final int MSG_SHOW_LOGIN_ACTIVITY = 4;
	private final int MSG_DOWNLOAD_COMPLETE = 5;
	private final int MSG_DOWNLOAD_FAILED = 6;
	private final int MSG_SHOW_MAIN_OPER_ACTIVITY_FOR_TEST = 7;
	
	/**
	 * Size of the download read buffer (512 bytes), so each loop pass writes at most 512 bytes and
	 * runs the progress check once per chunk.
	 */
	private final int DOWNLOAD_SIZE = 1024 / 2 ;
	
	/**
	 * The tip text shows startup or error state; the two buttons stay hidden until a query or
	 * download fails, and onClick handles both.
	 */
	TextView tvStartupTip;
	Button btnRestart;
	Button btnExit;

	// 下载对话框
	private ProgressDialog progressDialog;
	// 应用名称
	private int titleId = R.string.app_name;

	/**
	 * Target directory and file of the download, set in onPreExecute only when external storage is
	 * mounted, and read by doInBackground, the install dialog and MSG_DOWNLOAD_COMPLETE.
	 */
	private File upgradeDir = null;
	private File upgradeFile = null;
	/**
	 * A single notification ID is reused, so the progress, completed and failed notices replace
	 * one another instead of stacking.
	 */
	private final int notificationId = 1000;
	private NotificationManager upgradeNotificationManager = null;
	private Notification upgradeNotification = null;
	private Intent upgradeIntent = null;
	private PendingIntent upgradePendingIntent = null;

	/**
	 * Cleared in onStop, after which onRestart finishes this activity, so coming back to it once
	 * it has been hidden closes it instead of showing the startup screen again.
	 */
	private boolean mIsFirstStartup = true;
	/**
	 * Set by the download thread while it runs and read by checkVersion on the main thread to
	 * block a second download; it is reset after doInBackground ends, whether or not the download
	 * succeeded.
	 */
	private boolean isDownloading = false;

	/**
	 * Created on the main thread, so every step below runs on the UI thread, including those
	 * posted from the download thread and from the network callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;

			switch (msgId) {
			case MSG_QUERY_LATEST_VERSION_NO_FROM_SERVER:
				queryVersionNo();
				break;

			case MSG_LATEST_VERSION_ACK:
				// The bundle carries the whole response string, not just its body, because
				// processVersionAck parses the message code again.
				String newMsgBody = msg.getData().getString(Global.KEY_MSG_BODY);
				processVersionAck(newMsgBody);
				break;

			case MSG_CHECK_VERSION_NO:
				checkVersion();
				break;

			case MSG_SHOW_LOGIN_ACTIVITY:
				LauchLogingAcitiy();
				StartupActivity.this.finish();
				break;

			case MSG_DOWNLOAD_COMPLETE:
				// Global.canLogin was cleared when the upgrade dialog appeared and is set back
				// here before the install prompt.
				Global.canLogin = true;
				Uri uri = Uri.fromFile(upgradeFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// The pending intent is replaced with one that opens the package installer on the
				// downloaded file, so tapping the notice starts the install.
				upgradePendingIntent = PendingIntent.getActivity(StartupActivity.this,
						0, installIntent, 0);
				upgradeNotification.defaults = Notification.DEFAULT_SOUND;
				upgradeNotification.setLatestEventInfo(StartupActivity.this,
						"GalnoRel.apk下载完成", "下载完成,点击安装。",
						upgradePendingIntent);
				upgradeNotificationManager.notify(notificationId,
						upgradeNotification);
				// The progress notice was cancelled at the end of the download loop; the notify
				// above posts the completed notice under the same ID, and the dialog offers the
				// install at once.
				installNewPackage();
				
				break;

			case MSG_DOWNLOAD_FAILED:
				// Reuses the notification and pending intent built in onPreExecute. The progress
				// dialog is closed here because the exception path in doInBackground skips its own
				// dismiss call.
				upgradeNotification.setLatestEventInfo(StartupActivity.this,
						"Smart stove", "下载失败。",
						upgradePendingIntent);
				upgradeNotificationManager.notify(notificationId, upgradeNotification);
				progressDialog.dismiss();
				tvStartupTip.setText("下载出现错误！");
				btnRestart.setVisibility(View.VISIBLE);
				btnExit.setVisibility(View.VISIBLE);
				break;
				
			case MSG_SHOW_MAIN_OPER_ACTIVITY_FOR_TEST:
				LaunchToMainOperActivityForTest();
				
				// 测试的时候需要注意下，是否需要结束当前界面

			default:
				break;
			}
		}
	};

	/**
	 * The positive button hands the file to the system installer with the package-archive MIME
	 * type; the negative one goes on to login after 500 ms, the same as when no update is found.
	 */
	private void installNewPackage() {
		// 对话框是否需要安装
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(StartupActivity.this);
		alertBuild.setTitle("下载完成！");
		alertBuild.setIcon(R.drawable.download_icon);
		alertBuild.setMessage("您是否需要立刻安装最新的版本？");
		alertBuild.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.fromFile(upgradeFile);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						startActivity(installIntent);
						dialog.dismiss();	
					}
				});
		alertBuild.setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message message = handler.obtainMessage(MSG_SHOW_LOGIN_ACTIVITY);
						handler.sendMessageDelayed(message, 500);
						dialog.dismiss();
					}
				});
		alertBuild.create().show(); // 显示对话框
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startup_layout);

		context = getApplicationContext();
		mStoveApplication = (StoveApplication)getApplication();

		tvStartupTip = (TextView) findViewById(R.id.tv_tip_content);

		btnRestart = (Button) findViewById(R.id.btn_restart);
		btnRestart.setVisibility(View.INVISIBLE);
		btnRestart.setOnClickListener(this);

		btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setVisibility(View.INVISIBLE);
		btnExit.setOnClickListener(this);

		Log.d(TAG, "wf+++ onCreate Entry.");

		// Starts the chain: after 500 ms the Handler calls queryVersionNo.
		Message message = handler.obtainMessage(MSG_QUERY_LATEST_VERSION_NO_FROM_SERVER);
		handler.sendMessageDelayed(message, 500);
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "wf+++ onRestart Entry.");

		super.onRestart();
		if (mIsFirstStartup == false) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "wf+++ onResume Entry.");

		mStoveApplication.setExitFlag(false);
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "wf+++ onStop Entry.");
		super.onStop();

		mIsFirstStartup = false;
	}

	void LauchLogingAcitiy() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}
	
	void LaunchToMainOperActivityForTest() {
		Intent intent = new Intent(this, MainOperationActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_restart: {
			tvStartupTip.setText("正在启动......");
			btnRestart.setVisibility(View.INVISIBLE);
			btnExit.setVisibility(View.INVISIBLE);

			// A retry calls queryVersionNo directly, without the 500 ms delay used at startup.
			queryVersionNo();
			break;
		}

		case R.id.btn_exit: {
			StartupActivity.this.finish();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Builds the request from the query message code alone and sends it; the reply arrives later
	 * in httpOpResultFeedBack.
	 */
	private void queryVersionNo() {
		Log.d(TAG, "wf+++ queryVersionNo, Entry.");

		// 35: 查询最新版本号请求
		InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_APK_VERSION_QUERY);
		String reqBody = ie.getStringElement();
		Log.d(TAG, "wf+++ reqBody" + reqBody);
		try {
			SendMsgToServer(reqBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wf+++ queryVersionNo-1 e = " + reqBody);
		}
	}

	private void checkVersion() {
		Log.d(TAG, "wf+++ checkVersion, Entry, localVersion = "
				+ Global.localVersion + ", serverVersion = "
				+ Global.serverVersion);

		// Only a strictly newer server version brings up the upgrade dialog; an equal one, such as
		// local 5 and server 5, goes straight to login.
		if (Global.localVersion < Global.serverVersion) {
			// While a download is running, a repeated check shows only a toast instead of a second
			// dialog.
			if (isDownloading == false) {
				Global.canLogin = false;
				// 对话框是否需要升级
				AlertDialog.Builder alertBuild = new AlertDialog.Builder(StartupActivity.this);
				alertBuild.setTitle("版本升级");
				alertBuild.setMessage("发现新版本,建议立即下载并使用新版本！");
				alertBuild.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mStoveApplication.startPeriodQuery(false);
								
								// initProgressDialog must run before execute, because onPreExecute
								// shows progressDialog, which is still null before the first
								// download.
								initProgressDialog();
								String downloadPath = "http://updates.example/download/GalnoRel.apk";
								new upgradeAsyncTask().execute(downloadPath);
								dialog.dismiss();
							}
						});
				alertBuild.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Message message = handler.obtainMessage(MSG_SHOW_LOGIN_ACTIVITY);
								handler.sendMessageDelayed(message, 500);
								dialog.dismiss();
							}
						});
				alertBuild.create().show(); // 显示对话框
			} else {
				Toast.makeText(context, "正在下载版本......", Toast.LENGTH_SHORT).show();
			}
		} else {
			Message message = handler.obtainMessage(MSG_SHOW_LOGIN_ACTIVITY);
			handler.sendMessageDelayed(message, 500);
		}
	}

	// 处理MSG_LATEST_VERSION_ACK 消息
	public void processVersionAck(String msg) {
		// Null and empty replies are dropped with only a log line, so the screen stays as it is
		// and no retry buttons appear.
		if ((msg == null) || ((msg != null) && (msg.length() == 0))) {
			Log.d(TAG, "wf+++ processVersionAck-0, msg is null");
			return;
		}

		MessageStream ms = new MessageStream(msg);
		int msgCode = ms.getMessageCode();
		// 36: 最新版本号应答
		if (msgCode != MessageStream.MSG_CODE_APK_VERSION_ACK) {
			Log.d(TAG, "wf+++ processVersionAck-1, message code is error, msgCode = " + msgCode);
			return;
		} else {
			String msgBody = ms.getMessageBody();

			QueryVersionAckMessageProc queryVersionAck = new QueryVersionAckMessageProc(msgBody);
			queryVersionAck.queryVersionAckProc();

			// A negative version number from the reply parser counts as no usable version, and
			// startup continues to login without checking for an update.
			if (queryVersionAck.getVersionNo() >= 0) {
				Global.serverVersion = queryVersionAck.getVersionNo();
				Log.d(TAG, "wf+++ processVersionAck-2, Global.serverVersion = "
						+ Global.serverVersion);
				
				Message message = handler.obtainMessage(MSG_CHECK_VERSION_NO);
				handler.sendMessage(message);
			} else {
				Log.d(TAG, "wf+++ processVersionAck-3");
				
				Message message = handler.obtainMessage(MSG_SHOW_LOGIN_ACTIVITY);
				handler.sendMessageDelayed(message, 500);
			}
		}
	}

	/**
	 * onPreExecute shows the progress dialog, picks the target file and posts a 0% notification.
	 * doInBackground then streams the response into the file and posts MSG_DOWNLOAD_COMPLETE or
	 * MSG_DOWNLOAD_FAILED to the Handler, and onProgressUpdate rewrites the dialog text.
	 */
	public class upgradeAsyncTask extends AsyncTask<String, Integer, Long> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.d(TAG, "wf+++ onPreExecute-0.");
			progressDialog.show();

			Log.d(TAG, "wf+++ onPreExecute-1 .");
			// When storage is not mounted, upgradeDir and upgradeFile keep their earlier values,
			// which are null on the first run; doInBackground's first exists call then throws, and
			// the outer catch reports MSG_DOWNLOAD_FAILED.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				Log.d(TAG, "wf+++ onPreExecute-2 .");
				upgradeDir = new File(Environment.getExternalStorageDirectory(), Global.DOWNLOAD_DIR);
				if (upgradeDir == null) {
					Log.d(TAG, "wf+++ onPreExecute-3 .");
				}
				Log.d(TAG, "wf+++ onPreExecute-4 .");
				String appName = getResources().getString(titleId) + ".apk";
				Log.d(TAG, "wf+++ onPreExecute-4-1 ,appName = " + appName);
				upgradeFile = new File(upgradeDir.getPath(), appName);
				if (upgradeFile == null) {
					Log.d(TAG, "wf+++ onPreExecute-5 .");
				}
			} else {
				Log.d(TAG, "wf+++ onPreExecute-6 .");
			}

			// 创建通知
			upgradeIntent = new Intent();
			// An intent with no target is wrapped here; MSG_DOWNLOAD_COMPLETE later swaps in the
			// installer intent.
			upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			upgradePendingIntent = PendingIntent.getActivity(context, 0, upgradeIntent, 0);

			upgradeNotification = new Notification.Builder(context).setAutoCancel(false).setContentTitle("Acme stove")
					.setContentText("0%").setContentIntent(upgradePendingIntent)
					.setSmallIcon(R.drawable.download_icon).setWhen(System.currentTimeMillis()).build();

			upgradeNotificationManager = (NotificationManager) StartupActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
			upgradeNotificationManager.notify(notificationId, upgradeNotification);
		}

		@Override
		protected Long doInBackground(String... params) {
			int downloadCount = 0;
			long totalSize = 0;
			int updateTotalSize = 0;
			int readSize = 0;
			int responseCode = 0;

			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			float percent = 0;

			String downloadPath = params[0];
			// One message is obtained up front and only gets its what value later; at most one of
			// the send calls below uses it.
			Message message = handler.obtainMessage();
			try {
				Log.d(TAG, "wf+++ doInBackground-0, downloadPath = "
						+ downloadPath);

				// 创建文件夹存放
				if (!upgradeDir.exists()) {
					upgradeDir.mkdir();
				}
				// 创建文件
				if (!upgradeFile.exists()) {
					upgradeFile.createNewFile();
				}
				// 下载过程中与关闭流时的异常都按下载失败处理
				try {
					isDownloading = true;
					URL url = new URL(downloadPath);
					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
					if (totalSize > 0) {
						httpConnection.setRequestProperty("RANGE", "bytes="
								+ totalSize + "-");
					}
					// 设置超时间为10秒
					httpConnection.setConnectTimeout(10 * 1000);
					httpConnection.setReadTimeout(20 * 1000);
					// 得到文件大小
					updateTotalSize = httpConnection .getContentLength();

					responseCode = httpConnection.getResponseCode();
					Log.d(TAG, "wf+++ doInBackground-1, responseCode = " + responseCode);

					// Only 200 is accepted. Any other code, including 206 for a range reply,
					// becomes an exception and is reported as a failure.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = httpConnection.getInputStream();
						// Passing false opens the file for overwrite, so a file left by an earlier
						// attempt is truncated.
						fos = new FileOutputStream(upgradeFile, false);
						byte buffer[] = new byte[DOWNLOAD_SIZE];
						while (true) {
							// 读数据
							readSize = is.read(buffer);
							// read returns -1 at end of stream; a 0 would also end the loop.
							if (readSize <= 0) {
								break;
							}
							// 写数据
							fos.write(buffer, 0, readSize);

							totalSize += readSize;
							// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
							if (updateTotalSize > 0 && ((downloadCount == 0) || totalSize * 100 / updateTotalSize - 10 > downloadCount)) {
								downloadCount += 10;
								// The long quotient is taken before the conversion to float, so
								// the notice reads 25.0%, not a fractional percent.
								percent = totalSize * 100 / updateTotalSize;
								upgradeNotification.setLatestEventInfo(context, "GalnoRel.apk正在下载",
										percent + "%", upgradePendingIntent);
								upgradeNotificationManager.notify(notificationId, upgradeNotification);

								int progress = (int) (totalSize * 100 / updateTotalSize);
								Log.d(TAG, "wf+++ doInBackground-3, progress = " + progress);
								publishProgress(progress);
							}
						}
						// 取消通知
						upgradeNotificationManager.cancel(notificationId);
					} else {
						Log.d(TAG, "wf+++ doInBackground-2, failed to download the latest apk!");
						throw new Exception("wf+++ failed to download the latest apk!");
					}
				} catch (Exception e) {
					Log.d(TAG, "wf+++ doInBackground-4, Exception = " + e);
					throw e;
				} finally {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				}
				Log.d(TAG, "wf+++ run-1 apkSize = " + totalSize);
				progressDialog.dismiss();

				// When nothing was read, no message is posted.
				if (totalSize > 0) {
					// The file is checked against this app's package name and signatures before
					// the install prompt; on a mismatch it is deleted and reported as a failed
					// download.
					if (isUpdateOfThisApp(upgradeFile)) {
						message.what = MSG_DOWNLOAD_COMPLETE;
						Log.d(TAG, "wf+++ doInBackground-5, send DOWNLOAD_COMPLETE!");
						handler.sendMessageDelayed(message, 100);
					} else {
						upgradeFile.delete();
						message.what = MSG_DOWNLOAD_FAILED;
						Log.d(TAG, "wf+++ doInBackground-7, package does not match this app, send DOWNLOAD_FAILED!");
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				message.what = MSG_DOWNLOAD_FAILED;
				Log.d(TAG, "wf+++ doInBackground-6, send DOWNLOAD_FAILED, e = " + e);
				handler.sendMessage(message);
			}
			isDownloading = false;

			return totalSize;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The dialog uses the spinner style, so progress shows only in its message text; a
			// value of 100 switches to the completed wording.
			if (values[0] < 100) {
				progressDialog.setMessage("已经下载" + values[0] + "% ......");
			} else {
				progressDialog.setMessage("已经下载完成!");
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			Log.d(TAG, "wf+++ onPostExecute-0, result = " + result);
		}
	}

	// 下载的安装包必须与本应用包名相同，且签名一致
	private boolean isUpdateOfThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot parse as a package, which counts
		// as a mismatch.
		if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			// 同包名的升级由系统安装程序校验签名
			return true;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so the
			// count and each signature must all match.
			return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	void initProgressDialog() {
		// 下载框
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在下载，请稍后......");
		// Not cancelable, so the user cannot close it with Back while the download runs; it is
		// closed on completion or failure.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	void SendMsgToServer(String reqBody) throws UnsupportedEncodingException {
		// Passes this activity as the callback, so the status and reply come back through
		// httpOpResultFeedBack.
		HttpThreadPoolUtils.executeSendMessage(reqBody, this);
	}

	@Override
	public void httpOpResultFeedBack(int statusCode, String respString) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack, statusCode = " + statusCode + ", respString = " + respString);

		// A null reply is ignored even with a failing status code, so no tip or retry buttons
		// appear in that case.
		if (respString == null) {
			return;
		}

		// Only the version reply code is forwarded; a 200 reply carrying any other code is
		// ignored.
		if (statusCode == HttpURLConnection.HTTP_OK) {
			MessageStream ms = new MessageStream(respString);
			int messageCode = ms.getMessageCode();
			switch (messageCode) {
			case MessageStream.MSG_CODE_APK_VERSION_ACK: // 最新版本号应答
				Bundle bundle = new Bundle();
				bundle.putString(Global.KEY_MSG_BODY, respString);
				Message msg = handler.obtainMessage();
				msg.what = MSG_LATEST_VERSION_ACK;
				msg.setData(bundle);
				handler.sendMessage(msg);
				break;

			default:
				break;
			}
		} else {
			String tip = "";
			// Status 0 is shown as a connection problem; any other code, such as 500, appears in
			// the tip as (500).
			if (statusCode == 0) {
				tip = "启动失败，请检查网络连接,确认网络连接正常后重新启动！";
			} else {
				tip = "启动失败(" + statusCode + "),请稍后重试！";
			}
			final String failTip = tip;
			// The views are changed through runOnUiThread so that they are touched on the main
			// thread, whatever thread delivers this callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvStartupTip.setText(failTip);
					btnRestart.setVisibility(View.VISIBLE);
					btnExit.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
