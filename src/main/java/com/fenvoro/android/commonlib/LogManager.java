/*
 * Keeps a plain-text event log in the app's private files directory, one timestamped line per
 * event. printLog formats a line and appends it on an AsyncTask background thread. readLog returns
 * the whole file, getFileSize gives its length, and clear empties it. All instances share the
 * static formatter and Date.
 */
package com.fenvoro.android.commonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager
{
    private static final String TAG = "LogManager";

    /**
     * Produces date, then hour:minute:second:millisecond, with the milliseconds joined by a colon
     * rather than a dot.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINESE);
    /**
     * This one Date is reset by every background write before it is formatted.
     */
    private static Date myDate = new Date();
    private Context mContext;
    private String mFileName = null;

    public LogManager(Context context, String filename)
    {
        mContext = context;
        mFileName = filename;
    }

    /**
     * Returns "" when the file has never been written. Each line is re-joined with "\n", so a file
     * whose last line lacks a newline comes back with one.
     */
    public String readLog()
    {
        FileInputStream fis = null;

        try
        {
            fis = mContext.openFileInput(mFileName);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // No log file written yet
        if (fis == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;

        try
        {
            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }

        String strLine = null;

        try
        {
            while ((strLine = br.readLine()) != null)
            {
                sb.append(strLine + "\n");
            }
            br.close();
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Size in bytes; 0 when the file is absent or the name refers to a directory.
     */
    public long getFileSize()
    {
        File dir = mContext.getFilesDir();
        File f = new File(dir, mFileName);
        if (f.exists() && f.isFile())
        {
            return f.length();
        }
        else
        {
            return 0;
        }
    }

    public void clear()
    {
        FileOutputStream fos = null;

        try
        {
            // MODE_PRIVATE opens the file truncated, so writing zero bytes leaves an empty file
            // that still exists: readLog then returns "" and getFileSize returns 0.
            fos = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            fos.write(new String("").getBytes());
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            try
            {
                fos.close();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
    }


    /**
     * The synchronized lock covers only creating and starting the task; the file write itself
     * happens later on a background thread.
     */
    @SuppressLint("SimpleDateFormat")
    public synchronized void printLog(final String username,final String devicename, final String action, final String result)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                myDate.setTime(System.currentTimeMillis());
                String time = formatter.format(myDate);
                String trimUser=username;
                String trimDevice=devicename;
                // A leading "0000" is stripped, so "0000A12" is logged as "A12", while "000A12"
                // stays unchanged.
                if (username.startsWith("0000"))
                {
                    trimUser = username.substring(4);
                }
                if (devicename.startsWith("0000"))
                {
                    trimDevice = devicename.substring(4);
                }

                String msg = trimUser+ " " + trimDevice + " " + action + " " + result;
                // A line reads "<time>: <user> <device> <action> <result>" followed by a newline.
                String strMsg = time+": "+msg+"\n";
                
                FileOutputStream fos = null;
 
                String fileName = mFileName;

                try
                {
                    // MODE_APPEND creates the file if it is absent and otherwise writes after the
                    // existing content.
                    fos = mContext.openFileOutput(fileName,Context.MODE_APPEND);
                }
                catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                    return null;
                }
                try
                {
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the UTF-8 decoding in readLog.
                    fos.write(strMsg.getBytes());
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                
                return null;
            }
        }.execute();
    }
}
