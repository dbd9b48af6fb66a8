/*
 * Wraps WifiManager to configure and switch the Wi-Fi hotspot, reaching the hotspot calls
 * (getWifiApConfiguration, setWifiApConfiguration, saveConfiguration, setWifiApEnabled,
 * isWifiApEnabled) by looking them up by name through reflection. The three-argument constructor
 * stores the SSID and password, fetches the WifiManager and the current hotspot config, and logs
 * the manager's methods. setWifiApEnabled then turns station Wi-Fi off and rewrites a freshly
 * fetched config with the stored SSID, password and WPA2-PSK. It saves that config and switches
 * the hotspot. Reflection failures are logged and become false or null results instead of being
 * thrown.
 */
package com.galnorel.connection;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class WifiAp {
    private static final String TAG = "WifiAp";
    private Context mContext = null;
    private WifiConfiguration mWifiConfig;
    /**
     * Only the three-argument constructor and isWifiApEnabled set this; while it is null,
     * getConfig returns null, so setWifiApEnabled writes nothing, and setConfig and
     * saveWifiApConfig return false through their catch blocks.
     */
    private WifiManager mWifiManager;
    /**
     * SSID and password start as empty strings; setWifiApEnabled copies them into the config on
     * each call, so a setter takes effect on the next call.
     */
    private String mSsid = "";
    private String mPassword = "";

    /**
     * Leaves mWifiManager null; only isWifiApEnabled fetches it later, on demand.
     */
    public WifiAp(Context context) {
        mContext = context;

    }

    public WifiAp(Context context, String ssid, String passWord) {
        mContext = context;
        setSsid(ssid);
        setPassword(passWord);
        mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

        // getSystemService may return null, in which case no config is fetched and mWifiConfig
        // stays null.
        if (mWifiManager != null) {
            mWifiConfig = getConfig();
            getWifiClassAllMethods();
        }
    }


    //it'll be the param of WIFI configuration
    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public boolean setConfig(WifiConfiguration wifiConf) {
        boolean state = false;
        try {

            // getMethod finds public methods only, including inherited ones; any lookup or
            // invocation failure lands in the catch and yields false.
            Method mMethod = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);

            mMethod.setAccessible(true);
            // The Boolean result is unboxed into state, so a null return throws here and is also
            // caught, which reports failure.
            state = (Boolean)mMethod.invoke(mWifiManager, wifiConf);
            Log.d(TAG, "wf+++ setWifiApConfig-0, res = " + state);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "wf+++ setWifiApConfig-1, failed to set wifi AP CONFIGURATION.");
        }

        return state;
    }

    public boolean saveWifiApConfig() {
        boolean state = false;
        try {

            // Same reflection pattern as setConfig, for the no-argument saveConfiguration; it
            // returns false on any exception.
            Method mMethod = mWifiManager.getClass().getMethod("saveConfiguration");

            mMethod.setAccessible(true);
            state = (Boolean)mMethod.invoke(mWifiManager);
            Log.d(TAG, "wf+++ saveWifiApConfig-0, res = " + state);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "wf+++ saveWifiApConfig-1, failed to set wifi AP CONFIGURATION.");
        }

        return state;
    }


    public WifiConfiguration getConfig() {
        WifiConfiguration config = null;
        try {
            if (mWifiManager != null) {
                // Without a manager, or if the call fails, null is returned, and setWifiApEnabled
                // treats null as having no config to edit.
                Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                config = (WifiConfiguration)method.invoke(mWifiManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }


    public boolean isWifiEnabled() {
        if (mWifiManager != null) {
            return mWifiManager.isWifiEnabled();
        } else {
            return false;
        }
    }

    public void setWifiEnabled(boolean bEnabled) {
        if (mWifiManager != null) {
            mWifiManager.setWifiEnabled(bEnabled);
        }
    }

    public void setWifiApEnabled(boolean enable) {

        Log.d(TAG, "wf+++ setWifiApEnabled-0, enable = " + enable);
        // Station Wi-Fi is turned off before the hotspot is touched, for disable requests as well
        // as enable requests.
        if (isWifiEnabled())
            setWifiEnabled(false);
        try {
            // The config is fetched again instead of reusing the one from the constructor, so
            // edits start from the system's present settings.
            mWifiConfig = getConfig();
            Log.d(TAG, "wf+++ setWifiApEnabled-1,entry, mWifiConfig = " + mWifiConfig);
            // If no config can be read, nothing is written and the hotspot is left in its current
            // state.
            if (mWifiConfig != null) {
                mWifiConfig.SSID = mSsid;
                mWifiConfig.preSharedKey = mPassword;

                // BitSet.set only adds bits, so the bits of the fetched configuration are cleared
                // first and the hotspot gets WPA2-PSK alone.
                mWifiConfig.allowedAuthAlgorithms.clear();
                mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                mWifiConfig.allowedKeyManagement.clear();
                mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);

                Log.d(TAG, "wf+++ setWifiApEnabled-2, config = " + mWifiConfig);

                // The results of setConfig and saveWifiApConfig are only logged inside those
                // methods; the hotspot call below runs either way.
                setConfig(mWifiConfig);
                Log.d(TAG, "wf+++ setWifiApEnabled-3, config = " + getConfig());
                saveWifiApConfig();

                // The same config is passed again with the flag, so an enable request applies it
                // directly; the returned Boolean is only logged.
                Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.setAccessible(true);
                Boolean res = (Boolean)method.invoke(mWifiManager, mWifiConfig, enable);
                Log.d(TAG, "wf+++ setWifiApEnabled-4, res = " + res);
            }

        } catch (IllegalArgumentException e) {
            Log.d(TAG, "wf+++ setWifiApEnabled-4, e = " + e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "wf+++ setWifiApEnabled-5, e = " + e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d(TAG, "wf+++ setWifiApEnabled-6, e = " + e);
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.d(TAG, "wf+++ setWifiApEnabled-7, e = " + e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "wf+++ setWifiApEnabled-8, e = " + e);
            e.printStackTrace();

        }
    }

    public boolean isWifiApEnabled() {
        try {
            // Unlike the other methods, this one fetches the manager itself, so it also works
            // after the one-argument constructor.
            if (mWifiManager == null)
                mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            Boolean res = (Boolean)method.invoke(mWifiManager);
            Log.w(TAG, "wf+++ isWifiApEnabled-0, res = " + res);
            // Returning res unboxes it, so a null result throws inside the try and falls through
            // to the generic catch, giving false.
            return res;
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "wf+++ isWifiApEnabled-1, e = " + e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "wf+++ isWifiApEnabled-2, e = " + e);
        }
        // Any failure reports the hotspot as off.
        return false;

    }


    // Logs the WifiManager's declared methods and the parameter types of its AP config setters
    private void getWifiClassAllMethods() {
        Method[] method = null;


        try {
            // getDeclaredMethods lists the methods declared by the manager's runtime class itself,
            // including non-public ones but not inherited ones.
            method = mWifiManager.getClass().getDeclaredMethods();
        } catch (SecurityException e) {
            Log.w(TAG, "getDeclaredMethods failed");
        }


        // Every name is logged; names are matched ignoring case, and only the two setter names
        // have their parameter types logged as well.
        for (int i = 0; i < method.length; i++) {
            Log.i(TAG, "wf+++  found api: " + method[i].getName());
            if (method[i].getName().equalsIgnoreCase("setWifiApConfig")) {
                Type[] typeArgument = method[i].getGenericParameterTypes();
                for (Type t : typeArgument) {
                    Log.w(TAG, "wf+++ getGenericParameterTypes-1:" + t.toString());
                }
            } else if (method[i].getName().equalsIgnoreCase("setWifiApConfiguration")) {
                Type[] typeArgument = method[i].getGenericParameterTypes();
                for (Type t : typeArgument) {
                    Log.w(TAG, "wf+++ getGenericParameterTypes-2:" + t.toString());
                }
            }
        }
    }


}
