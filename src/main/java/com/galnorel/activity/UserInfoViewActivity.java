/*
 * Shows the signed-in user's stored profile without editing. onCreate binds the views, then
 * loadMyInfo looks up the Account for the application's current user name through CustDBOperator
 * and fills each view. Text fields are decoded with CommStringUtils.utf8ToStr, and the numeric sex
 * and star codes are turned into display text. The Edit button opens UserInfoEditActivity for a
 * result, and when it returns loadMyInfo runs again so the screen shows any change. The confirm
 * button just closes the activity.
 */
package com.galnorel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Account;
import com.galnorel.database.CustDBOperator;

import java.io.UnsupportedEncodingException;

public class UserInfoViewActivity extends BaseActivity implements View.OnClickListener
{

    private final String TAG = "UserInfoViewActivity";

    /**
     * Database helper created in onCreate before loadMyInfo, which needs it for the account
     * lookup.
     */
    private CustDBOperator cdo = null;

    Context context;

    TextView etAccount;
    TextView etName;
    TextView tvSex;
    TextView etAge;
    TextView tvStar;
    TextView etJob;
    TextView etCompany;
    TextView etEmail;
    TextView etPhone;

    /**
     * Account read by the last loadMyInfo call; it stays null when no user name is set or no
     * matching row is found.
     */
    Account mAccountInfo;

    Button btnConfirm;

    Button btnEdit;

    StoveApplication stoveApplication;

    LogManager logManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info_view_layout);
        context = this;
        // The application and the database helper must exist before loadMyInfo runs, since it
        // reads the user name from the one and queries the other.
        stoveApplication = (StoveApplication) this.getApplication();
        cdo = new CustDBOperator(context);

        // Views are bound first because loadMyInfo writes into them.
        initViews();
        loadMyInfo();
        logManager = new LogManager(this, this.getResources()
                .getString(R.string.app_name));
    }

    void initViews()
    {
        etAccount = (TextView) findViewById(R.id.et_append_myinfo_account);
        etName = (TextView) findViewById(R.id.et_append_myinfo_name);
        tvSex = (TextView) findViewById(R.id.spn_append_myinfo_sex);
        // Placeholder text for sex and star, which stays on screen unless loadMyInfo finds an
        // account and overwrites both.
        tvSex.setText("男");
        etAge = (TextView) findViewById(R.id.et_append_myinfo_age);
        tvStar = (TextView) findViewById(R.id.spn_append_myinfo_star);
        tvStar.setText("白羊");
        etJob = (TextView) findViewById(R.id.et_append_myinfo_job);
        etCompany = (TextView) findViewById(R.id.et_append_myinfo_company);
        etEmail = (TextView) findViewById(R.id.et_append_myinfo_email);
        etPhone = (TextView) findViewById(R.id.et_append_myinfo_phone);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
    }

    void loadMyInfo()
    {
        String userName = stoveApplication.getUserName();
        // With no current user name nothing is loaded and the views keep their initial text.
        if (userName == null || userName.length() == 0)
        {
            Log.d(TAG, "wf+++ loadMyInfo, userName is null");
            return;
        }

        mAccountInfo = cdo.getAccount(userName);
        // A missing account leaves the views unchanged, including the placeholders set in
        // initViews.
        if (mAccountInfo != null)
        {
            String account = mAccountInfo.getUserName();
            try
            {
                // Stored strings are decoded with utf8ToStr; on UnsupportedEncodingException the
                // field is blanked rather than left stale, and the same pattern repeats for each
                // text field below.
                etAccount.setText(CommStringUtils.utf8ToStr(account));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                etAccount.setText("");
                Log.d(TAG, "wsy etAccount utf8ToStr exception");
            }

            String name = mAccountInfo.getRealName();
            try
            {
                etName.setText(CommStringUtils.utf8ToStr(name));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                etName.setText("");
                Log.d(TAG, "wsy etName utf8ToStr exception");
            }

            // Sex is stored as a decimal string: 1 shows the first label, 2 the second, and any
            // other result of convertStrDec2Int clears the view.
            int sexIndex = CommStringUtils.convertStrDec2Int(mAccountInfo
                    .getSex());
            if (sexIndex == 1)
            {
                tvSex.setText("男");
            }
            else if (sexIndex == 2)
            {
                tvSex.setText("女");
            }
            else
            {
                tvSex.setText("");
            }

            // Age is turned into text by concatenation, and 0 is treated as unset: age 0 shows
            // blank, while 25 shows "25".
            String age = "" + mAccountInfo.getAge();
            etAge.setText(age);
            if (age.equals("0"))
                etAge.setText("");

            int starIndex = CommStringUtils.convertStrDec2Int(mAccountInfo
                    .getStar());
            // Only codes 1 to 12 are looked up, and each is used directly as an index into
            // Horoscope_array, so entry 0 is never shown and the array needs at least 13 entries;
            // code 3 shows stars[3], while 0 or 13 clears the view.
            if ((starIndex < 13) && (starIndex > 0))
            {
                String[] stars = getResources().getStringArray(
                        R.array.Horoscope_array);
                tvStar.setText(stars[starIndex]);
            }
            else
            {
                tvStar.setText("");
            }

            String job = mAccountInfo.getJob();
            try
            {
                etJob.setText(CommStringUtils.utf8ToStr(job));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                etJob.setText("");
                Log.d(TAG, "wsy etJob utf8ToStr exception");
            }

            String company = mAccountInfo.getCompany();
            try
            {
                etCompany.setText(CommStringUtils.utf8ToStr(company));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                etCompany.setText("");
                Log.d(TAG, "wsy etCompany utf8ToStr exception");
            }

            String email = mAccountInfo.getEmail();
            try
            {
                etEmail.setText(CommStringUtils.utf8ToStr(email));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                etEmail.setText("");
                Log.d(TAG, "wsy etEmail utf8ToStr exception");
            }

            String phone = mAccountInfo.getContact();
            try
            {
                etPhone.setText(CommStringUtils.utf8ToStr(phone));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                etPhone.setText("");
                Log.d(TAG, "wsy etPhone utf8ToStr exception");
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are told apart by id because this activity is the listener for both.
        if (v.getId() == R.id.btn_confirm)
        {
            Log.d(TAG, "wsy userInfoView onclick OK");
            finish();
        }
        else if (v.getId() == R.id.btnEdit)
        {
            Log.d(TAG, "wsy userInfoView edit clicked");
            Intent intent = new Intent(UserInfoViewActivity.this,
                    UserInfoEditActivity.class);
            // Started for a result so that onActivityResult fires when the editor closes; request
            // code 0 is not checked there.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads whatever the result code is, so edits saved by the editor appear, and after a
        // cancel the same data is simply shown again.
        loadMyInfo();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
