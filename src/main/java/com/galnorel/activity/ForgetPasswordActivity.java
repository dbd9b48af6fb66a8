/*
 * Runs a password-reset screen in two server round trips: the user fills in name, password and
 * confirmation, requests a verification code, then submits the code together with the new
 * password. Both requests are built with InfoElementBuilder and sent through HttpThreadPoolUtils
 * with this activity as the callback. httpOpResultFeedBack packs each reply into a handler
 * message, so processForgetPasswordResp runs on the main thread and tells the two acknowledgements
 * apart by message code. Requesting a code also starts a one-second Timer whose ticks, routed
 * through the same handler, count the code button down and then re-enable it; onDestroy cancels
 * that timer.
 */
package com.galnorel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.fenvoro.android.commonlib.TimerTaskUtil;
import com.galnorel.R;
import com.galnorel.global.ErrorCode;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.global.MyTextWatcher;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.GetValidateCodeAckMessageProc;
import com.galnorel.serverack.ResetPasswordAckMessageProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity implements	View.OnClickListener,
        View.OnTouchListener, IHttpOpResult {

    private static final String TAG = "ForgetPasswordActivity";
    private EditText edtUserName;
    private EditText edtPassword;
    private EditText edtPasswordConfirm;
    private EditText edtValidateCode;
    private Button btn_getValidateCode;
    private Button btnResetPassword;
    /**
     * Application context, used for the Toasts; act holds the activity itself and is used for
     * resource lookups.
     */
    private Context mContext;
    private StoveApplication mApplication;
    /**
     * Timer and task are created together in sheduleLockTimer and released together in
     * cancelLockTimer; both stay null until the first code request.
     */
    private Timer mTimer = null;
    private LockTask mLockTask = null;
    private final int GETVALIDCODE_REFRESH_INTERVAL = 1000;
    /**
     * 60 * 1500 = 90000 ms, so at one tick per second the code button stays locked for 90 ticks.
     */
    private final int GETVALIDCODE_TIMEOUT_MS =60 * 1500;
    /**
     * Milliseconds counted since the code button was locked; it is reset to zero only when it
     * reaches the timeout.
     */
    private int mElapsedTime = 0;

    /**
     * Message what values shared by httpOpResultFeedBack, LockTask and the handler's switch.
     */
    private final int MSG_FORGET_PASSWORD = 0;
    private final int MSG_GETVALIDCODE_REFRESH = 1;

    private Activity act;

    /**
     * Records a success or failure entry for each server reply in processForgetPasswordResp; it is
     * created in onCreate under the app name, the same name LogActivity opens its LogManager with.
     */
    private LogManager logManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgetpassword_activity_layout);

        mContext = this.getApplicationContext();
        // StoveApplication supplies the device IMSI and IMEI used in requests and the user and
        // stove names written to log entries.
        mApplication = (StoveApplication)this.getApplication();
        act = this;
        initView();
        logManager = new LogManager(mContext, getResources().getString(R.string.app_name));

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no LockTask tick posts to the handler once the screen is gone;
        // this also runs when a request finds no IMEI and calls finish.
        cancelLockTimer();
        super.onDestroy();
    }

    /**
     * Binds the form views and wires the listeners: touch handlers clear prompt text in the three
     * text fields, click handlers go on both buttons, and MyTextWatcher is attached to the name
     * and both password fields. The validation-code field gets none of these, so it is checked
     * only on submit by isValidateCodeOK.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        edtUserName = (EditText) findViewById(R.id.edt_username);
        edtUserName.setOnTouchListener(this);

        edtPassword = (EditText) findViewById(R.id.edt_password);
        edtPassword.setOnTouchListener(this);

        edtPasswordConfirm = (EditText) findViewById(R.id.edt_password2);
        edtPasswordConfirm.setOnTouchListener(this);

        edtValidateCode = (EditText) findViewById(R.id.etValidateCode);

        btn_getValidateCode = (Button) findViewById(R.id.btnGetValidateCode);
        btn_getValidateCode.setOnClickListener(this);

        btnResetPassword = (Button) findViewById(R.id.btnResetPassword);
        btnResetPassword.setOnClickListener(this);

        // 通过addTextChangedListener为edittext设置监听事件，
        edtUserName.addTextChangedListener(new MyTextWatcher(this,edtUserName, MyTextWatcher.TYPE_REGISTER_USERNAME));
        edtPassword.addTextChangedListener(new MyTextWatcher(this,edtPassword,MyTextWatcher.TYPE_REGISTER_PASSWORD));
        edtPasswordConfirm.addTextChangedListener(new MyTextWatcher(this,edtPasswordConfirm,MyTextWatcher.TYPE_REGISTER_PASSWORD));
    }

    /**
     * Both buttons revalidate the whole form first. Getting a code starts the countdown and
     * disables its button before the request is sent, so the button cannot be tapped again until
     * the countdown ends. Resetting also requires a six-character code.
     */
    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        Log.d(TAG, "wf+++ onClick-0, id = " + v.getId());
        switch (v.getId()) {
            case R.id.btnGetValidateCode:
                if (isUserInfoOK()) {
                    sheduleLockTimer();
                    btn_getValidateCode.setEnabled(false);
                    GetValidateCodeRequestProc();
                }
                break;
            case R.id.btnResetPassword:
            /*
             invoke resetPassword API with username, password, & get validate code.
             */
                if (isUserInfoOK() && isValidateCodeOK()) {
                    ResetPasswordRequestProc();
                }
                break;
            default:
                Log.d(TAG, "wf+++ onClick-0, Unknown view!");
                break;
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts MSG_GETVALIDCODE_REFRESH and leaves the
     * button update to the handler on the main thread.
     */
    private class LockTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "LockTask entry.");
            Message msg = handler.obtainMessage(MSG_GETVALIDCODE_REFRESH);
            msg.sendToTarget();
        }
    }

    /**
     * Clears a field on touch while it still holds its fixed prompt text, so the user types into
     * an empty box. Returning false lets the EditText still handle the touch normally, for example
     * for focus and cursor placement.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.edt_username) {
            EditText edtUserName = (EditText) findViewById(R.id.edt_username);
            if (edtUserName.getText().toString()
                    .equals("请输入用户名或者邮箱地址")) {
                edtUserName.setText("");
            }
        }else if (view.getId() == R.id.edt_password) {
            EditText edtPassword = (EditText) findViewById(R.id.edt_password);
            if (edtPassword.getText().toString()
                    .equals("请输入密码")) {
                edtPassword.setText("");
            }
        }else if (view.getId() == R.id.edt_password2) {
            EditText edtPassword2 = (EditText) findViewById(R.id.edt_password2);
            if (edtPassword2.getText().toString()
                    .equals("请重新输入一次密码")) {
                edtPassword2.setText("");
            }
        }
        return false;
    }

    /**
     * Called with the HTTP status and body of either request. Replies with a null body are
     * dropped, so processForgetPasswordResp always receives a non-null respMsg. Everything else is
     * handed to the handler so that UI work happens on its thread.
     */
    @Override
    public void httpOpResultFeedBack(int statusCode, String respString) {
        Log.d(TAG, "httpOpResultFeedBack, statusCode = " + statusCode);
        if (respString != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_FORGET_PASSWORD;
            Bundle bundle = new Bundle();
            bundle.putInt(Global.KEY_STATUS_CODE, statusCode);
            bundle.putString(Global.KEY_MSG_BODY, respString);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created during construction on the UI thread, so it is bound to the main looper; every
     * Toast, button change and finish that follows a reply or a tick goes through it. Refresh
     * messages carry no bundle, so for them statusCode reads as 0 and respMsg as null, and the
     * refresh case ignores both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String respMsg;
            Bundle bundle = msg.getData();
            int statusCode = bundle.getInt(Global.KEY_STATUS_CODE);
            respMsg = bundle.getString(Global.KEY_MSG_BODY);
            Log.d(TAG, "handleMessage-0,  what = " + what + ",respMsg = "
                    + respMsg);
            switch (what) {
                case MSG_FORGET_PASSWORD:
                    processForgetPasswordResp(statusCode, respMsg);
                    break;
                case MSG_GETVALIDCODE_REFRESH:
                    refreshLockTime();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks the name, the password and the confirmation in turn and shows a dialog only for the
     * first failure. Lengths are measured on the strToUtf8 result: the name must be 6 to 128
     * characters and the password 6 to 32. For example, a converted name of 5 characters stops at
     * the length message, and the passwords are never examined. If a conversion throws, the value
     * stays empty and the empty-field message appears. The name is trimmed but the passwords are
     * not, so spaces count toward password length and must match.
     */
    private boolean isUserInfoOK() {
        String strUser = edtUserName.getText().toString().trim();
        String strPassword = edtPassword.getText().toString();
        String strPasswordConfirm = edtPasswordConfirm.getText().toString();
        boolean bRet = false;
        String strUserUtf8 = "";
        try {
            strUserUtf8 = CommStringUtils.strToUtf8(strUser);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(strUserUtf8)) {
            AlertDialogToast.showAlertDialog(this,
                    "用户名不能为空。");
        } else if (strUserUtf8.length() < 6 || strUserUtf8.length() > 128) {
            AlertDialogToast.showAlertDialog(this,
                    "用户名长度范围错误(6~128 个字符)");
        } else {
            String strPasswordUtf8 = "";
            try {
                strPasswordUtf8 = CommStringUtils.strToUtf8(strPassword);
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(strPasswordUtf8)) {
                AlertDialogToast.showAlertDialog(this, "密码不能为空！");
            } else if (strPasswordUtf8.length() < 6 || strPasswordUtf8.length() > 32) {
                AlertDialogToast.showAlertDialog(this,
                        "密码长度范围错误(6~32 个字符)");
            } else {
                String strPasswordConfirmUtf8 = "";
                try {
                    strPasswordConfirmUtf8 = CommStringUtils.strToUtf8(strPasswordConfirm);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                if (!TextUtils.equals(strPasswordUtf8, strPasswordConfirmUtf8)) {
                    AlertDialogToast.showAlertDialog(this,
                            "两次输入密码不一致！");
                } else {
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    /**
     * Accepts any code of exactly six characters. Nothing is trimmed or checked for digits, so a
     * trailing space counts as one of the six.
     */
    boolean isValidateCodeOK() {
        String validateCode;
        boolean ret = false;
        validateCode = edtValidateCode.getEditableText().toString();

        if (validateCode.isEmpty()) {
            AlertDialogToast.showAlertDialog(this,
                    "验证码不能为空");
        } else if (validateCode.length() != 6) {
            AlertDialogToast.showAlertDialog(this,
                    "验证码长度必须为6位");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Builds a register-code request with register type "2" and the converted user name as access
     * id, and adds the IMSI only when the device reports one. The request is sent only if an IMEI
     * is present. Without an IMEI the method shows a toast and closes the screen; the countdown
     * already started in onClick is then stopped by onDestroy.
     */
    void GetValidateCodeRequestProc() {
        String imsi = mApplication.getTelephoneInfo().getImsi();
        String imei = mApplication.getTelephoneInfo().getImei();

        String username = edtUserName.getText().toString().trim();
        String prefixUserName = "";
        try {
            prefixUserName = CommStringUtils.strToUtf8(username);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            Log.d(TAG, "wsy prefixUserName strToUtf8 exception");
        }
        InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_REGISTER);
        ie.addElement(IEParseBase.MSG_TAG_REGISTER_TYPE, "2");
        ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, prefixUserName);

        if (imsi != null && imsi.length() > 0) {
            ie.addElement(IEParseBase.MSG_TAG_IMSI, imsi);
        }
        if (imei != null && imei.length() > 0) {
            ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID,imei);
            String reqBody = ie.getStringElement();
            Log.d(TAG, "wsy GetValidateCodeRequestProc reqBody = " + reqBody);
            HttpThreadPoolUtils.executeSendMessage(reqBody, this);
        }else {
            Toast.makeText(mContext,"该设备没有设备号，不合法，禁止用来注册用户！",Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Follows the same pattern for the change-password request: it adds the access id, the new
     * password, the typed code, the app access type and the IMEI, which is required here too. The
     * code is sent as typed, after isValidateCodeOK has confirmed it is six characters long.
     */
    void ResetPasswordRequestProc() {

        String username = edtUserName.getText().toString().trim();
        String prefixUserName = "";
        try {
            prefixUserName = CommStringUtils.strToUtf8(username);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            Log.d(TAG, "wsy prefixUserName strToUtf8 exception");
        }

        String password = edtPassword.getText().toString();
        String prefixPassword = "";
        try {
            prefixPassword = CommStringUtils.strToUtf8(password);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            Log.d(TAG, "wsy prefixPassword strToUtf8 exception");
        }
        final String imei = mApplication.getTelephoneInfo().getImei();
        final String validateCode = edtValidateCode.getEditableText().toString();
        InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_CHANGE_PASSWORD);
        ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, prefixUserName);
        ie.addElement(IEParseBase.MSG_TAG_NEW_PASSWORD, prefixPassword);
        ie.addElement(IEParseBase.MSG_TAG_VERIFICATION_CODE, validateCode);
        ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);

        if (imei != null && imei.length() > 0) {
            ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID,imei);
            String reqBody = ie.getStringElement();
            Log.d(TAG, "wsy ResetPasswordRequestProc send request");
            HttpThreadPoolUtils.executeSendMessage(reqBody, this);
        }else {
            Toast.makeText(mContext,"该设备没有设备号，不合法，禁止用来注册用户！",Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Cancels any previous timer before creating a new one, so two tick streams never run at once.
     * A delay of 0 makes the first tick fire immediately, so the label shows 89s right away rather
     * than after one second.
     */
    private void sheduleLockTimer() {
        Log.d(TAG, "wsy sheduleLockTimer begin");
        cancelLockTimer();
        mLockTask = new LockTask();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mLockTask, 0, GETVALIDCODE_REFRESH_INTERVAL);
        Log.d(TAG, "wsy sheduleLockTimer end");
    }

    /**
     * Runs once per tick via the handler. For example, the first tick sets mElapsedTime to 1000
     * and the label to (90000 - 1000) / 1000 = 89 seconds. The 90th tick reaches 90000, stops the
     * timer, zeroes the counter, restores the plain button text and re-enables the button.
     */
    void refreshLockTime() {
        mElapsedTime += GETVALIDCODE_REFRESH_INTERVAL;
        if (mElapsedTime >= GETVALIDCODE_TIMEOUT_MS) {
            cancelLockTimer();
            mElapsedTime = 0;
            btn_getValidateCode.setEnabled(true);
            btn_getValidateCode.setText(R.string.get_validate_code);
        } else {
            String strElapsedTime = String.valueOf(
                    (GETVALIDCODE_TIMEOUT_MS - mElapsedTime) / 1000) + "s";
            String strGetValidateCode = getString(R.string.get_validate_code);
            btn_getValidateCode.setText(strGetValidateCode + "(" + strElapsedTime + ")");
        }
    }

    /**
     * Called from onDestroy and sheduleLockTimer, including before any timer exists, when both
     * fields are still null.
     */
    private void cancelLockTimer() {
        TimerTaskUtil.safeRemove(mLockTask);
        TimerTaskUtil.safeRemove(mTimer);
    }

    /**
     * Handles replies to both requests. On HTTP 200 the body is parsed as a MessageStream and
     * dispatched on its code: the register ack reports whether a code was sent, and the
     * change-password ack reports whether the reset worked; other codes are ignored. Each outcome
     * shows a Toast and writes an entry through logManager. Status 255 is acted on only when the
     * body mentions "timed out". Status 0 and all other statuses share the same connection-error
     * message.
     */
    void processForgetPasswordResp(int statusCode, String respMsg) {

        String strTip = null;
        Log.d(TAG, "wsy processForgetPasswordResp respMsg = " + respMsg);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            MessageStream ms = new MessageStream(respMsg);
            int msgCode = ms.getMessageCode();
            String msgBody = ms.getMessageBody();

            if (msgCode == MessageStream.MSG_CODE_REGISTER_ACK) {
                GetValidateCodeAckMessageProc getValidateCodeAckMsgProc = new GetValidateCodeAckMessageProc(msgBody);
                getValidateCodeAckMsgProc.getValidateCodeAckProc();
                int errCode = getValidateCodeAckMsgProc.getErrCode();
                Log.d(TAG, "wsy httpOpResultFeedBack, get validation code! = " + errCode);

                if (getValidateCodeAckMsgProc.isSuccess()) {
                    Toast.makeText(mContext,
                            act.getResources().getString(R.string.getvalidatecode_success_content),
                            Toast.LENGTH_SHORT).show();
                    try {
                        logManager.printLog(
                                CommStringUtils.utf8ToStr(mApplication.getUserName()),
                                CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                                "获取验证码",
                                "成功");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Failure codes are turned into text by ErrorCode.getStringRegister, the same
                    // lookup used for the reset failure below.
                    strTip = ErrorCode.getStringRegister(errCode);
                    Toast.makeText(mContext, strTip, Toast.LENGTH_SHORT).show();
                    try {
                        logManager.printLog(
                                CommStringUtils.utf8ToStr(mApplication.getUserName()),
                                CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                                "获取验证码",
                                "失败 errCode = " + errCode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msgCode == MessageStream.MSG_CODE_CHANGE_PASSWORD_ACK) {
                ResetPasswordAckMessageProc resetPasswordAckMsgProc = new ResetPasswordAckMessageProc(msgBody);
                resetPasswordAckMsgProc.resetPasswordProc();
                if (resetPasswordAckMsgProc.isSuccess()) {
                    Toast.makeText(mContext,
                            act.getResources().getString(R.string.reset_success_content),
                            Toast.LENGTH_SHORT).show();
                    try {
                        logManager.printLog(
                                CommStringUtils.utf8ToStr(mApplication.getUserName()),
                                CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                                "重置密码",
                                "成功");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Only a successful reset closes the screen; a failure leaves the form filled
                    // in for another try.
                    finish();
                } else {
                    int errCode = resetPasswordAckMsgProc.getErrCode();
                    Log.d(TAG, "httpOpResultFeedBack, Failed to reset password!ErrCode = " + errCode);
                    strTip = ErrorCode.getStringRegister(errCode);
                    Toast.makeText(mContext, strTip, Toast.LENGTH_SHORT).show();
                    try {
                        logManager.printLog(
                                CommStringUtils.utf8ToStr(mApplication.getUserName()),
                                CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                                "重置密码",
                                "失败 errCode = " + errCode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (statusCode == 255) {
            if (respMsg.contains("timed out")) {
                Toast.makeText(mContext,"发送获取验证码请求超时，请重试",Toast.LENGTH_SHORT).show();
                try {
                    logManager.printLog(
                            CommStringUtils.utf8ToStr(mApplication.getUserName()),
                            CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                            "获取验证码",
                            "超时");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (statusCode == 0) {
            Toast.makeText(mContext,"请检查数据连接，并稍后再试!",Toast.LENGTH_SHORT).show();
            try {
                logManager.printLog(
                        CommStringUtils.utf8ToStr(mApplication.getUserName()),
                        CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                        "获取验证码",
                        "数据连接异常");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext,"请检查数据连接，并稍后再试!",Toast.LENGTH_SHORT).show();
            try {
                logManager.printLog(
                        CommStringUtils.utf8ToStr(mApplication.getUserName()),
                        CommStringUtils.utf8ToStr(mApplication.getCurrentStoveName()),
                        "获取验证码",
                        "数据连接异常");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
