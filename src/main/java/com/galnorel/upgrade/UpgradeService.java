/*
 * Downloads an APK over HTTP into a directory on external storage on a background thread and
 * reports progress in a single notification. When the download succeeds, that notification is
 * changed so it opens the package installer. onStartCommand builds the target file from a string
 * resource id passed in the start intent, posts the first notification and starts an
 * UpgradeRunnable. The runnable streams the response to disk through downloadLatestApkFile, which
 * refreshes the shared notification as the percentage rises. It then sends DOWNLOAD_COMPLETE or
 * DOWNLOAD_FAILED to upgradeHandler, which updates the text, stops the service and, on success,
 * sets Global.canLogin. The file, notification and pending-intent fields are shared by all three
 * paths, so onStartCommand must fill them before the thread starts.
 */
package com.galnorel.upgrade;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galnorel.activity.StartupActivity;
import com.galnorel.global.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class UpgradeService extends Service {
	private static final String TAG = "UpgradeService";
	
	private Context context = null;
	
	/**
	 * Size of the read buffer; each network read writes at most this many bytes to the file.
	 */
	private final int DOWNLOAD_SIZE = 512;  //512-byte
	
    /**
     * String resource id taken from the start intent; its text plus ".apk" becomes the downloaded
     * file's name.
     */
    private int titleId = 0;
    
    private File upgradeDir = null;
    private File upgradeFile = null;
    
    /**
     * Message codes passed from the download thread to upgradeHandler.
     */
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAILED = 1;
    
    /**
     * One id serves the progress, completion and failure notifications, so each notify replaces
     * the previous one instead of adding another.
     */
    private final int notificationId = 1000;
    private NotificationManager upgradeNotificationManager = null;
    private Notification upgradeNotification = null;
    
    private Intent upgradeIntent = null;
    private PendingIntent upgradePendingIntent = null;
    
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * service, so the final notification changes and stopSelf run there rather than on the
     * download thread.
     */
    private Handler upgradeHandler  = new Handler()
    { 	
   	 	public void handleMessage(Message msg)
   	 	{ 		
   	 		switch (msg.what)
   	 		{
   	 		case DOWNLOAD_COMPLETE:
   	 			// pending intent that opens the installer for the downloaded apk
   	 			Uri uri = Uri.fromFile(upgradeFile);
   	 			Intent installIntent = new Intent(Intent.ACTION_VIEW);
   	 			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
   	 			// Replaces the StartupActivity pending intent, so tapping the finished
   	 			// notification opens the installer on the saved file.
   	 			upgradePendingIntent = PendingIntent.getActivity(UpgradeService.this, 0, installIntent, 0);
   	              
   	 			upgradeNotification.defaults = Notification.DEFAULT_SOUND;
   	 			upgradeNotification.setLatestEventInfo(UpgradeService.this, "Smart stove", "下载完成,点击安装。", upgradePendingIntent);
   	 			upgradeNotificationManager.notify(notificationId, upgradeNotification);
      	 		// The notification stays posted after the service stops, because it is not tied to
      	 		// the service's lifetime.
      	 		UpgradeService.this.stopSelf();
      	 		
      	 		// set login enable.
    			Global.canLogin = true;

   	 			break;
   	 			
   	 		case DOWNLOAD_FAILED:
   	 			// Failure keeps whichever pending intent is current, which is the StartupActivity
   	 			// one set in onStartCommand.
   	 			upgradeNotification.setLatestEventInfo(UpgradeService.this, "Smart stove", "下载失败。", upgradePendingIntent);
   	 			upgradeNotificationManager.notify(notificationId, upgradeNotification);
      	 		UpgradeService.this.stopSelf();
      	 		break;
   	 		} 		
   	 	} 
    };
    
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "wf+++ onCreate entry.");
		context = getApplicationContext();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "wf+++ onStartCommand-0 entry.");
		
		titleId = intent.getIntExtra("titleId", 0);  
        // The paths are set only when external storage is mounted; otherwise the fields keep
        // earlier values, null on a first start, and run() then throws and reports
        // DOWNLOAD_FAILED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	upgradeDir = new File(Environment.getExternalStorageDirectory(), Global.DOWNLOAD_DIR);
        	if(upgradeDir == null)
        	{
        		Log.d(TAG, "wf+++ onStartCommand-1 .");
        	}
        	
        	String fileName = this.getResources().getString(titleId) + ".apk";
        	upgradeFile = new File(upgradeDir.getPath(), fileName);
        	if(upgradeFile == null)
        	{
        		Log.d(TAG, "wf+++ onStartCommand-2 .");
        	}
        }
        else
        {
        	Log.d(TAG, "wf+++ onStartCommand-3 .");
        }
        
     // create download progress notification
        upgradeIntent = new Intent(this, StartupActivity.class);
		// This pending intent opens StartupActivity and is attached to the progress notifications.
		upgradePendingIntent = PendingIntent.getActivity(this, 0, upgradeIntent, 0);
		
		upgradeNotification = new Notification.Builder(context)
        .setAutoCancel(false)
        .setContentTitle("Brightflame stove")
        .setContentText("0%")
        .setContentIntent(upgradePendingIntent)
        .setSmallIcon(android.R.drawable.ic_dialog_alert)
        .setWhen(System.currentTimeMillis())
        .build(); 
		
		upgradeNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		upgradeNotificationManager.notify(notificationId, upgradeNotification);
		
		// start to download apk from website
        Thread thread = new Thread(new UpgradeRunnable());  
        thread.start();
        
		// If the process is killed, the system restarts the service with the same intent, so the
		// titleId extra is delivered again.
		return START_REDELIVER_INTENT;
	}
	
	public class UpgradeRunnable implements Runnable
    {
    	/**
    	 * The message is obtained once per runnable, and the success and failure paths fill in the
    	 * same object.
    	 */
    	Message message = upgradeHandler.obtainMessage();
		// website for downloading mobile version!
		String downloadPath = "http://www.stove-updates.example/download/intelligence.house.apk";
    	public void run() 
    	{
    		try 
    		{
    			Log.d(TAG, "wf+++ run-0.");
    			if(!upgradeDir.exists())
    			{
    				// mkdir creates only the last directory level, not missing parents.
    				upgradeDir.mkdir();
    			}
    			if(!upgradeFile.exists())
    			{
    				upgradeFile.createNewFile();
    			}
    			
    			long apkSize = downloadLatestApkFile(downloadPath, upgradeFile);
    			
    			Log.d(TAG, "wf+++ run-1 apkSize = " + apkSize);
    			// Completion is reported only when at least one byte was written.
    			if(apkSize > 0)
    			{
    				// update the new mobile client.
    				
    				message.what = DOWNLOAD_COMPLETE;
    				Log.d(TAG, "wf+++ run-2, send DOWNLOAD_COMPLETE!");
                	upgradeHandler.sendMessage(message);
    			}
			} 
    		catch (Exception e) 
    		{
				// Any exception from run, including the IOException from downloadLatestApkFile,
				// reports failure.
				message.what = DOWNLOAD_FAILED;
				Log.d(TAG, "wf+++ run-3, send DOWNLOAD_FAILED, e = " + e);
            	upgradeHandler.sendMessage(message);
			}
    	}
    	
    	long downloadLatestApkFile(String downloadPath, File saveFile) throws IOException
	     {
	         long apkSize = 0;
	 
	         HttpURLConnection httpConnection = null;
	         InputStream inputStream = null;
	         FileOutputStream fileOutputStream = null;
	         // downloadCount holds the last percentage shown, msgSize the current one, and
	         // totalSize the Content-Length.
	         int downloadCount = 0, curSize = 0, totalSize = 0, msgSize = 0;
	 
	         try
	         {
	             Log.d(TAG, "wf+++ downloadLatestApkFile-0");
	             URL downloadURL = new URL(downloadPath);
	             httpConnection = (HttpURLConnection) downloadURL.openConnection();
	             httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
	 
	             if (curSize > 0)
	             {
	                 httpConnection.setRequestProperty("RANGE", "bytes=" + curSize + "-"); 
	             }
	 
	             httpConnection.setReadTimeout(10000); // set network time-out value.
	 
	             httpConnection.setReadTimeout(20 * 1000);
	             // getContentLength gives -1 when the length is unknown; the percentages then stay
	             // 0 and no progress update is posted.
	             totalSize = httpConnection.getContentLength();
	             
	             int responseCode = httpConnection.getResponseCode();
	             Log.d(TAG, "wf+++ downloadLatestApkFile-1 , responseCode = " + responseCode);
	             
	             // responseCode 200 means the request succeeded.
	             if (responseCode == HttpURLConnection.HTTP_OK)
	             {
	             	// get input stream to receive data from network stream
	                 inputStream = httpConnection.getInputStream();
	             }
	             else
	             {
	            	 Log.d(TAG, "wf+++ failed to download the latest apk!");
	                 // Any status other than 200 aborts the download, and the catch below wraps it
	                 // as an IOException.
	                 throw new Exception("wf+++ failed to download the latest apk!");
	             }
	 
	             // overwrite the old file, otherwise the file will be corrupt!
	             boolean append = false;
	 
	             // Opening without append truncates any earlier partial file before writing.
	             fileOutputStream = new FileOutputStream(saveFile, append);
	             byte[] buffer = new byte[DOWNLOAD_SIZE];
	             int readSize = 0;
	 
	             // read returns -1 at end of stream, which ends the loop.
	             while ((readSize = inputStream.read(buffer)) > 0)
	             {
	                 fileOutputStream.write(buffer, 0, readSize);
	                 apkSize += readSize;
	                 
	                 // For example, with totalSize 1000 and apkSize 512, msgSize is 51.
	                 msgSize = totalSize > 0 ? (int)((apkSize * 100) / totalSize) : 0; 
	                 // refresh the notification at the start and then every 10 percent
	                 if(totalSize > 0 && (0 == downloadCount || msgSize - 10 > downloadCount))
	                 {
	                	 // The division is done in long arithmetic before widening, so the text
	                	 // shows whole values such as "51.0%".
	                	 float msgSizeF = (apkSize * 100) / totalSize;
	                	 
	                   	 upgradeNotification.setLatestEventInfo(UpgradeService.this, "正在下载", msgSizeF + "%", upgradePendingIntent);
	                   	 upgradeNotificationManager.notify(notificationId, upgradeNotification);
	                     
	                     downloadCount = msgSize;
	                 }
	             }
	         }
	         catch (Exception e)
	         {
	        	 Log.d(TAG, "wf+++ downloadLatestApkFile, Exception = " + e);
	        	 // Wrapping gives the caller a single exception type, whether the cause is the
	        	 // network, the status check or a file write.
	        	 throw new IOException(e);
	         }
	         finally
	         {
	             // Runs on both success and failure; an IOException from close propagates to the
	             // caller.
	             if (httpConnection != null)
	             {
	                 httpConnection.disconnect();
	             }
	 
	             if (inputStream != null )
	             {
	                 inputStream.close();
	             }
	 
	             if (fileOutputStream != null )
	             {
	                 fileOutputStream.close();
	             }
	         }
	 
	         // Total bytes written; 0 when the response body was empty.
	         return apkSize;
	     } 
    }
}
