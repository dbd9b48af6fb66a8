/*
 * Provides the settings screen, built from a preference XML, for the logged-in user. Two linked
 * checkboxes (auto login and remember password) are written straight back to the user's local
 * account record. Changing the password starts when the change_password preference is clicked. A
 * dialog checks the typed passwords and keeps the new one in mNewPassword, then a request goes to
 * the server through the HTTP thread pool. The reply comes back through httpOpResultFeedBack, then
 * the handler, then processChangePasswordAck, and only a server result of 0 commits the new
 * password to the database and the application. While the activity is resumed, an exit broadcast
 * shows a dialog that ends the process.
 */
package com.galnorel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Account;
import com.galnorel.database.CustDBOperator;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;
import com.galnorel.infoelement.InfoElementBuilder;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * 
 * 该类用于对设置信息进行管理：
 * 
 * 提供设置界面
 * 
 * 
 */
public class SettingActivity extends PreferenceActivity implements IHttpOpResult
{
    /**
     * Static field set in every onCreate, so all instances of this activity share one reference to
     * the application. It supplies the user name, the password, device info and the stove name.
     */
    static StoveApplication mStoveApplication;

    /**
     * The only message code that handler's switch acts on.
     */
    private final static int MSG_CHANGE_PWD_ACK = 0;

    private static final String TAG = "SettingActivity";

    private Context mContext;

    Preference changePasswordPref;

    CheckBoxPreference autoLoginPref;

    CheckBoxPreference remberPasswordPref;

    SharedPreferences prefs;

    /**
     * Set by the dialog's OK handler before the request is sent. It is read twice: when the
     * request is built, and in updateLocalAccountPassword once the server confirms. It must still
     * hold the same value when the reply arrives.
     */
    private String mNewPassword;

    /**
     * Refreshed on every click of the change-password preference by decoding the application's
     * stored password. The dialog compares the typed old password against it.
     */
    private String mOldPassword;

    private CustDBOperator cdo = null;

    /**
     * The one mutable account record that each checkbox or password change edits and then writes
     * back whole through cdo.updateAccount.
     */
    Account accountInfo = null;
    
    /**
     * Created once and reused for every request. It is shown just before sending, and each reply
     * path closes it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Used only to seed the checkbox states in initAutoLogin. The listeners write to accountInfo,
     * not to these fields.
     */
    private boolean bAutoLogin = false;

    private boolean bRememberPassword = false;
    
    LogManager logManager;

    private IntentFilter intentFilter;

    private MyBroadcastReceiver myReceiver;

    /**
     * Reacts to the exit action by prompting the user to leave the app.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Global.APPLICATION_EXIT_MSG))
            {
                Log.d(TAG, "wsy broadcast BaseActivity action is APPLICATION_EXIT_MSG");
                showExitDialog();
            }
            else
            {
                Log.d(TAG, "wsy broadcast BaseActivity action is NOT APPLICATION_EXIT_MSG");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initAutoLogin and initChangePassword, because their findPreference calls
        // look up keys that this XML defines.
        addPreferencesFromResource(R.xml.mypreferencescreen);

        // 注册广播接收，用于退出程序
        myReceiver = new MyBroadcastReceiver();
        // The receiver is registered only in onResume and unregistered in onPause, so the exit
        // prompt can appear only while this screen is in the foreground. The two calls must stay
        // paired, since unregisterReceiver throws if the receiver is not registered.
        intentFilter = new IntentFilter(Global.APPLICATION_EXIT_MSG);

        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        
        logManager = new LogManager(mContext,getResources().getString(R.string.app_name));

        // Must come before initDB, which reads the user name from the application.
        mStoveApplication = (StoveApplication) this.getApplication();
        
        // Must come before initAutoLogin, which reads its flags from accountInfo.
        initDB();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        initAutoLogin();

        initChangePassword();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    /**
     * The dialog offers only a negative button, and that button ends the whole process with
     * System.exit(0) rather than returning to a login screen.
     */
    private void showExitDialog()
    {
        Log.d(TAG, "wf+++ showExitDialog");

        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        alertBuild.setTitle(R.string.dialog_tip);
        alertBuild.setMessage(R.string.relogin_tip);
        alertBuild.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                System.exit(0);
            }
        });

        alertBuild.create().show();
    }

    private void initDB()
    {
        // When userName is null, this method skips the lookup and leaves accountInfo as null.
        String userName = mStoveApplication.getUserName();

        cdo = new CustDBOperator(this);

        if (userName != null)
        {
            accountInfo = cdo.getAccount(userName);

            if (accountInfo == null)
            {
                // 本地没有该用户的记录时新建一条，设置项才有记录可存
                accountInfo = new Account();
                accountInfo.setUserName(userName);
                // A user with no local record gets a new one, so the settings have a row to save
                // into. The long returned by addAccount is narrowed to int and stored as the user
                // id.
                accountInfo.setUserId((int) cdo.addAccount(accountInfo));
            }
        }
    }

    private void initAutoLogin()
    {
        // The database stores the flags as 1 or 0. Any value other than 1 reads as unchecked.
        bAutoLogin = (accountInfo.getAutoLogin() == 1) ? true : false;
        bRememberPassword = (accountInfo.getSavePassword() == 1) ? true : false;

        autoLoginPref = (CheckBoxPreference) findPreference("auto_login");
        remberPasswordPref = (CheckBoxPreference) findPreference("rember_password");

        // 设置显示current value
        autoLoginPref.setChecked(bAutoLogin);
        remberPasswordPref.setChecked(bRememberPassword);

        autoLoginPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // A CheckBoxPreference passes its new state as a Boolean.
                boolean bChecked = (Boolean) newValue;

                // 0表示false, 1表示true
                accountInfo.setAutoLogin(bChecked == true ? 1 : 0);

                // 若自动登录被勾上，则“记住密码”也勾上
                if (bChecked == true)
                {
                    // setChecked updates the other box and its stored preference but does not fire
                    // that box's change listener. That is why the account's save-password flag is
                    // also set here by hand. Otherwise the record would say auto login without
                    // remember password.
                    remberPasswordPref.setChecked(true);

                    accountInfo.setSavePassword(1);
                }

                // Update the account info
                cdo.updateAccount(accountInfo);

                // Returning true accepts the change, so the preference saves its new checked
                // state.
                return true;
            }
        });

        remberPasswordPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                boolean bChecked = (Boolean) newValue;

                // 0表示false, 1表示true
                accountInfo.setSavePassword(bChecked == true ? 1 : 0);

                // Tells the application whether the password should be kept for this session.
                mStoveApplication.needRememberPassword(bChecked);

                // 若没有勾上“记住密码”选项，则自动登录也不被勾上
                if (bChecked == false)
                {
                    // Keeps the rule that auto login implies remember password. Example: both
                    // boxes are checked and the user unchecks remember password. savePassword
                    // becomes 0, autoLogin becomes 0, both boxes show unchecked, and one
                    // updateAccount call writes both flags.
                    autoLoginPref.setChecked(false);

                    accountInfo.setAutoLogin(0);
                }

                // Update the account info
                cdo.updateAccount(accountInfo);

                return true;
            }

        });
    }

    /**
     * 向服务器发送修改密码请求
     */
    void sendUpdatePasswordReq2Server()
    {
        // Builds a change-password request. It carries the user name, the currently stored
        // password, the app access type, the device id and the new password from mNewPassword. The
        // password comes from the application, not from what was typed in the dialog.
        String userName = mStoveApplication.getUserName();
        String password = mStoveApplication.getPassword();

        Log.d(TAG, "wsy sendUpdatePasswordReq2Server userName = " + userName);

        InfoElementBuilder infoElementBuilder = new InfoElementBuilder(MessageStream.MSG_CODE_CHANGE_PASSWORD);
        infoElementBuilder.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
        infoElementBuilder.addElement(IEParseBase.MSG_TAG_ACCESS_PW, password);
        infoElementBuilder.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);

        // The device id is read from the application's telephony info through getImei.
        String deviceId = mStoveApplication.getTelephoneInfo().getImei();

        // 设备号不为空时才发送修改密码请求
        if (!TextUtils.isEmpty(deviceId))
        {
            infoElementBuilder.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, deviceId);
            infoElementBuilder.addElement(IEParseBase.MSG_TAG_NEW_PASSWORD, mNewPassword);

            // Turns the collected tag/value elements into the string body sent to the server.
            String reqBody = infoElementBuilder.getStringElement();
            Log.d(TAG, "wsy sendUpdatePasswordReq2Server reqBody length = " + reqBody.length());

            try
            {
                // The send is asynchronous. Its outcome comes back later through
                // httpOpResultFeedBack, and the progress dialog stays up until then.
                SendMsg2Server(reqBody);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                Log.d(TAG, "wsy sendUpdatePasswordReq2Server e=" + e.getMessage());
            }
        }
        else
        {
            // No request is made and no callback will follow, so the progress dialog opened by the
            // caller has to be closed here.
            progressDialog.dismiss();
            Toast.makeText(mContext, "设备号为空，修改密码失败!", Toast.LENGTH_SHORT).show();
        }
    }

    void SendMsg2Server(String reqBody) throws UnsupportedEncodingException
    {
        // Passes this activity as the IHttpOpResult so the thread pool reports the result back to
        // httpOpResultFeedBack.
        HttpThreadPoolUtils.executeSendMessage(reqBody,this);        
    }

    /**
     * Called with the HTTP outcome. All UI work is routed to the main thread, through
     * runOnUiThread or the handler. With status 200, only a change-password ack is acted on; other
     * message codes are dropped. A non-200 status with a body shows a failure alert. A null body
     * is ignored.
     */
    @Override
    public void httpOpResultFeedBack(int statusCode, String respString)
    {
        Log.d(TAG, "wsy httpOpResultFeedBack, statusCode = " + statusCode + ", respString = " + respString);

        if (respString != null)
        {
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // Only the message code is needed here. The full response string is forwarded and
                // parsed again in processChangePasswordAck.
                MessageStream ms = new MessageStream(respString);

                int messageCode = ms.getMessageCode();

                switch (messageCode)
                {
                    // 修改密码应答消息
                    case MessageStream.MSG_CODE_CHANGE_PASSWORD_ACK:
                        sendMessageToHandler(MSG_CHANGE_PWD_ACK, statusCode, respString);
                        break;

                    default:
                        break;
                }
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        AlertDialogToast.showAlertDialog(mContext, "修改密码失败！");
                    }
                });
            }
        }
    }

    /**
     * 向handler发送信息
     * 
     * @param what
     * @param statusCode
     * @param msgBody
     */
    private void sendMessageToHandler(int what, int statusCode, String msgBody)
    {
        // Packs the status and body under the Global keys that handleMessage reads back.
        Bundle bundle = new Bundle();
        bundle.putInt(Global.KEY_STATUS_CODE, statusCode);
        bundle.putString(Global.KEY_MSG_BODY, msgBody);

        // obtainMessage takes a pooled Message already aimed at this handler, which was created on
        // the main thread.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void showPasswordChangeDialog()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View changePasswordView = factory.inflate(R.layout.change_password, null);

        final EditText etOldPassword = (EditText) changePasswordView.findViewById(R.id.etOldPassword);
        final EditText etNewPassword = (EditText) changePasswordView.findViewById(R.id.etNewPassword);
        final EditText etConfirmPassword = (EditText) changePasswordView.findViewById(R.id.etConfirmPassword);

        CheckBox chkShowPassword = (CheckBox) changePasswordView.findViewById(R.id.chkShowPassword);
        chkShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // The visible-password variation needs TYPE_CLASS_TEXT as well. The same flags
                    // are applied to all three fields so they always show or hide together.
                    etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // 以下都是AlertDialog的initialize代码
        // 在AlertDialog中包含自定义View,过程和单独创建一个Dialog是一样的
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("修改登录密码").setIcon(R.drawable.key)
                .setView(changePasswordView).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        // The dialog must be shown before getButton returns its button. The positive button is
        // created with a null listener, which would normally dismiss the dialog on click.
        // Replacing the button's own OnClickListener keeps the dialog open whenever a check below
        // fails.
        alertDialog.show();

        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 获取旧密码
                String strOldPassword = etOldPassword.getEditableText().toString();

                // 检查旧密码是否为空
                if (TextUtils.isEmpty(strOldPassword))
                {
                    AlertDialogToast.showAlertDialog(mContext, "请输入旧密码！");

                    etOldPassword.setFocusable(true);

                    return;
                }

                // 检查旧密码是否正确?
                boolean isPwdOldCorrect = strOldPassword.equals(mOldPassword);

                // If decoding the stored password failed on the first click, mOldPassword is null.
                // equals then returns false, so every entry is rejected.
                if (!isPwdOldCorrect)
                {
                    AlertDialogToast.showAlertDialog(mContext, "旧密码输入错误！");

                    etOldPassword.setFocusable(true);

                    return;
                }

                // 获取新密码
                String strPwdNew = etNewPassword.getEditableText().toString();

                // 新旧密码是否一致?
                if (strOldPassword.equals(strPwdNew))
                {
                    // The checks run in order: old password not empty, old matches stored, new
                    // differs from old, confirm matches new. Example: stored "abc", typed old
                    // "abc", new "abc" passes the first two checks and stops at this third one.
                    AlertDialogToast.showAlertDialog(mContext, "新密码不能跟旧密码一样！");

                    etNewPassword.setFocusable(true);

                    return;
                }

                // 获取确认密码
                String strPwdConfirm = etConfirmPassword.getEditableText().toString();

                // 确认密码是否正确?
                boolean isPwdConfirmCorrect = strPwdNew.equals(strPwdConfirm);

                // This is the last check. Reaching the code after it means all four checks passed.
                if (!isPwdConfirmCorrect)
                {
                    AlertDialogToast.showAlertDialog(mContext, "两次输入密码不一致！");

                    return;
                }

                try
                {
                    // 将utf8格式的密码保存到类的私有变量中
                    mNewPassword = CommStringUtils.strToUtf8(strPwdNew);
                }
                catch (UnsupportedEncodingException e)
                {
                    // The flow below still runs after this fallback, so the request is sent with
                    // this value.
                    mNewPassword = "";
                    Log.d(TAG, "wsy alertDialog click strToUtf8 failed.....");

                    e.printStackTrace();
                }

                // The edit dialog is closed before the progress dialog appears, so the two never
                // stack.
                alertDialog.dismiss();
                
                progressDialog.setTitle("密码修改");
                progressDialog.setMessage("正在向服务器申请密码修改，请稍等...");
                progressDialog.show();                                        

                // 向服务器发送密码修改请求
                sendUpdatePasswordReq2Server();
            }
        });
    }

    private void initChangePassword()
    {
        // This click listener loads the old password and opens the custom dialog. Returning true
        // marks the click as handled. The change listener runs only if this preference produces a
        // value of its own. It stores that value locally without contacting the server.
        changePasswordPref = findPreference("change_password");

        changePasswordPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference pref)
            {
                try
                {
                    // The application keeps the password in the form made by strToUtf8, which is
                    // the same form saved by updateLocalAccountPassword. It is decoded here so it
                    // can be compared with plain typed text.
                    mOldPassword = CommStringUtils.utf8ToStr(mStoveApplication.getPassword());
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    Log.d(TAG, "wsy getOldPassword failed.");
                }

                showPasswordChangeDialog();
                return true;
            }
        });
        changePasswordPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {

            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue)
            {
                boolean ret = false;

                // An empty value makes the listener return false, which rejects the change so the
                // preference does not save it.
                if (TextUtils.isEmpty(newValue.toString()))
                {
                    AlertDialogToast.showAlertDialog(pref.getContext(), "密码输入为空，修改失败。");
                }
                else
                {
                    String passwordUtf8;

                    try
                    {
                        passwordUtf8 = CommStringUtils.strToUtf8(newValue.toString());
                    }
                    catch (UnsupportedEncodingException e1)
                    {
                        AlertDialogToast.showAlertDialog(pref.getContext(), "密码修改失败。");

                        e1.printStackTrace();
                        return false;
                    }

                    // 将密码修改更新到数据库中
                    accountInfo.setPassword(passwordUtf8);
                    // The encoded password goes to the account record first and then to the
                    // application, so the database and the in-memory copy match.
                    cdo.updateAccount(accountInfo);

                    // 更新对象中的密码
                    mStoveApplication.setPassword(passwordUtf8);

                    AlertDialogToast.showAlertDialog(pref.getContext(), "密码修改成功。");
                    ret = true;
                }

                return ret;
            }
        });
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it, here the main thread
     * during activity construction. handleMessage therefore runs where dialogs and toasts can be
     * shown. Lint's leak warning is suppressed for this anonymous inner class.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            int what = msg.what;
            Bundle bundle = msg.getData();
            // These keys must match the ones written in sendMessageToHandler.
            int statusCode = bundle.getInt(Global.KEY_STATUS_CODE);
            String respMsg = bundle.getString(Global.KEY_MSG_BODY);

            Log.d(TAG, "wsy handleMessage,what = " + what + ",respMsg = " + respMsg);

            switch (what)
            {
                case MSG_CHANGE_PWD_ACK:
                    processChangePasswordAck(statusCode, respMsg);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 修改密码应答处理函数
     * 
     * @param msgBody
     */
    private void processChangePasswordAck(int statusCode, String msgBody)
    {
        // Walks the reply's body one info element at a time. The first element tagged as a server
        // operation result decides the outcome, and the method returns after it. Elements with
        // other tags are skipped. If an element cannot be parsed, the method shows a failure and
        // stops. If the body runs out with no result element, nothing is shown.
        Log.d(TAG, "wsy processChangePasswordAck msgBody = " + msgBody);
        String restMsg;
        String tip = "";
        String mapValue;

        // 应答到达即结束请求，关闭服务器连接提示框
        progressDialog.dismiss();

        if (statusCode == HttpURLConnection.HTTP_OK)
        {
            MessageStream ms = new MessageStream(msgBody);

            restMsg = ms.getMessageBody();

            while ((restMsg != null) && (restMsg.length() > 0))
            {
                Log.d(TAG, "wsy processChangePasswordAck restMsg = " + restMsg);
                // getIE reads one element from the head of the remaining string. A null means the
                // rest cannot be parsed.
                final InfoElement ie = IEParseBase.getIE(restMsg);
                if (ie == null)
                {
                    tip = "修改密码错误";
                    Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();

                    Log.d(TAG, "wsy processChangePasswordAck: parse ie failed!!!!");
                    
                    try
                    {
                        // User name and stove name are decoded from their stored form before being
                        // written to the operation log.
                        logManager.printLog(
                                CommStringUtils.utf8ToStr(mStoveApplication.getUserName()),
                                CommStringUtils.utf8ToStr(mStoveApplication
                                        .getCurrentStoveName()), "修改密码", "失败");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    return;
                }

                int iTag = ie.getIntTag();
                mapValue = ie.getValue();

                switch (iTag)
                {
                    // 修改密码结果
                    case IEParseBase.MSG_TAG_SERVER_OP_RESULT:

                        // 获取应答结果
                        int result = CommStringUtils.convertStrHex2Int(mapValue);

                        // Only a result of 0 counts as success. The local account and the
                        // application password are updated only after that, using the mNewPassword
                        // kept since the request was sent.
                        Log.d(TAG, "wsy processChangePasswordAck result is " + result);

                        // 密码修改成功
                        if (result == 0)
                        {
                            // 1) 更新数据库
                            // 将密码修改更新到数据库中
                            updateLocalAccountPassword();

                            // 2) 弹出密码修改成功的提示框
                            AlertDialogToast.showAlertDialog(mContext, "密码修改成功。");

                            if (progressDialog != null)
                            {
                                // 关闭服务器连接提示框
                                progressDialog.dismiss();
                            }
                            
                            try
                            {
                                logManager.printLog(
                                        CommStringUtils.utf8ToStr(mStoveApplication.getUserName()),
                                        CommStringUtils.utf8ToStr(mStoveApplication
                                                .getCurrentStoveName()), "修改密码", "成功");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // 弹出密码修改失败的提示框
                            AlertDialogToast.showAlertDialog(mContext, "密码修改失败。");
                            try
                            {
                                logManager.printLog(
                                        CommStringUtils.utf8ToStr(mStoveApplication.getUserName()),
                                        CommStringUtils.utf8ToStr(mStoveApplication
                                                .getCurrentStoveName()), "修改密码", "失败");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // The method returns once the result element is handled, so any elements
                        // after it are never read.
                        return;

                    // Any other tag falls through to the slicing step below. Each pass shortens
                    // restMsg by that element's length, which moves the loop to the next element.
                    default:
                        break;
                }

                // 跳过已解析的信息元素
                restMsg = restMsg.substring(ie.length());
            }
        }
        else
        {
            // Shows the HTTP status in the toast and logs it with the user and stove names.
            tip = "修改密码错误(" + statusCode + ")!";
            Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
            
            try
            {
                logManager.printLog(
                        CommStringUtils.utf8ToStr(mStoveApplication.getUserName()),
                        CommStringUtils.utf8ToStr(mStoveApplication
                                .getCurrentStoveName()), "修改密码", "失败 statusCode = "+statusCode);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Commits the server-approved password, in the same encoded form the application already
     * keeps. The new password must exist on the server first, because it is what the next request
     * sends as the current password.
     */
    private void updateLocalAccountPassword()
    {
        // 将密码修改更新到数据库中
        accountInfo.setPassword(mNewPassword);
        // The record is saved before the application's in-memory password changes, so both end up
        // holding mNewPassword.
        cdo.updateAccount(accountInfo);

        // 更新对象中的密码
        mStoveApplication.setPassword(mNewPassword);
    }
}
