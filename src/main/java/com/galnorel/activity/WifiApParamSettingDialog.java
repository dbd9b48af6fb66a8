/*
 * Activity that only shows the wifi_ap_param_setup layout and has no logic of its own.
 */
package com.galnorel.activity;

import android.os.Bundle;

import com.galnorel.R;

public class WifiApParamSettingDialog extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_ap_param_setup);
    }
}
