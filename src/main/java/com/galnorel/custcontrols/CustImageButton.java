/*
 * Implements an image button that toggles a device function through four states, CLOSE,
 * OPEN_PENDING, OPEN and CLOSE_PENDING, each shown by its own background drawable chosen by the
 * button type. A touch-down in CLOSE or OPEN asks the ICustButtonOperate callback for permission.
 * On approval the state moves to the matching pending state and a 15 second timer starts. A later
 * setState call settles the state and, when flagged as from the database, drops the timer;
 * otherwise the timer's message on the handler reverts the pending state and shows a toast. init
 * must run before the first touch, since it supplies the callback, the images and the context.
 */
package com.galnorel.custcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvoro.android.commonlib.TimerTaskUtil;
import com.galnorel.R;
import com.galnorel.iface.ICustButtonOperate;

import java.util.Timer;
import java.util.TimerTask;

public class CustImageButton extends ImageButton implements View.OnTouchListener, View.OnFocusChangeListener 
{
    private final String TAG = "CustImageButton";
    
	/**
	 * Message codes for handle; the handler's switch picks its action by msg.what.
	 */
	private final int MSG_UPDATE_VIEW = 0;
	private final int MSG_RESPONSE_FROM_SERVER = 2;
	private final int MSG_RESPONSE_TIMEOUT = 3;
	
	/**
	 * Delay given to Timer.schedule, so a state still pending 15 seconds after the press is
	 * reverted by the handler.
	 */
	private final int RESPONSE_TIMEOUT_MS = 15000;
	
	/**
	 * Background drawable per state, indexed by the CUST_BTN_STATE values; entries stay 0 until
	 * loadBtnBgImg fills them for a known type.
	 */
	private int[] btnBgImg = new int[CUST_BTN_STATE_COUNT]; 
	private int mBtnType = BTN_TYPE_POWER;
	/**
	 * Starts at CLOSE and is changed by touches, the timeout handler and setState.
	 */
	private int mBtnState = CUST_BTN_STATE_CLOSE;
	/**
	 * Checked only by setState; touches ignore it.
	 */
	private boolean bAllowAction = true;
	/**
	 * Asked on each touch-down in CLOSE or OPEN; set by init or setCustOpCallback.
	 */
	ICustButtonOperate mCustBtnOperateCallbck;
	
	public final static int BTN_TYPE_POWER = 0;
	public final static int BTN_TYPE_CHILDREN_CLOCK = 1;
	public final static int BTN_TYPE_COOKING = 2;
	public final static int BTN_TYPE_DISINFECT = 3;
	public final static int BTN_TYPE_DRYING = 4;
	public final static int BTN_TYPE_COUNT = 5;
	
	/**
	 * Maps mBtnType to its constant's name for log output, giving "other" for values outside 0..4.
	 */
	public String getTypeString(){
	    String typeStr;
        switch (mBtnType) {
        case BTN_TYPE_POWER:
            typeStr= "BTN_TYPE_POWER";
            break;
        case BTN_TYPE_CHILDREN_CLOCK:
            typeStr= "BTN_TYPE_CHILDREN_CLOCK";
            break;
        case BTN_TYPE_COOKING:
            typeStr= "BTN_TYPE_COOKING";
            break;
        case BTN_TYPE_DISINFECT:
            typeStr= "BTN_TYPE_DISINFECT";
            break;
        case BTN_TYPE_DRYING:
            typeStr= "BTN_TYPE_DRYING";
            break;
        default:
            typeStr= "other";
            break;
        }
        return typeStr;
        
	}
	
	/**
	 * Order matters: switch2NextState and switch2PrevState step by one, giving CLOSE to
	 * OPEN_PENDING to OPEN to CLOSE_PENDING and back to CLOSE with wrap at 4.
	 */
	public final static int CUST_BTN_STATE_CLOSE = 0;
	public final static int CUST_BTN_STATE_OPEN_PENDING = 1;
	public final static int CUST_BTN_STATE_OPEN = 2;
	public final static int CUST_BTN_STATE_CLOSE_PENDING = 3;
	public final static int CUST_BTN_STATE_COUNT = 4;

	/**
	 * Set by init and needed by the timeout toast.
	 */
	Context mContext;
	
    /**
     * Created without a Looper argument, so it binds to the looper of the thread constructing the
     * view; the timer thread posts here so that state, view and toast work runs on that thread.
     */
    Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what)
        	{
        		case MSG_UPDATE_VIEW:
        			Log.d(TAG, "wf+++ handleMessage, ready to update view.");
        			updateViewByState();
        			break;
        		case MSG_RESPONSE_FROM_SERVER:
        			
        			break;
        		case MSG_RESPONSE_TIMEOUT:
        		    // Re-enables the button and reverts the pending step, e.g. OPEN_PENDING (1)
        		    // back to CLOSE (0), before queuing a redraw.
        		    setClickable(true);
        			switch2PrevState();
        			sendMsg2Self(MSG_UPDATE_VIEW);
        			Toast.makeText(
        					mContext, 
        					mContext.getString(R.string.server_operate_timeout),
        					Toast.LENGTH_SHORT).show();
        			break;
        	}
        }
    };


    /**
     * No attributes are read, so mBtnType stays BTN_TYPE_POWER.
     */
    public CustImageButton(Context context) {
        super(context);
        
        
        this.setOnFocusChangeListener(this);
        this.setOnTouchListener(this);
        Log.d(TAG, "wf+++, CustImageButton-00");
    }

	/**
	 * Also reached from the two-argument constructor; it does not read buttonType, so a direct
	 * call keeps BTN_TYPE_POWER.
	 */
	public CustImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setFocusable(true);
        this.setOnFocusChangeListener(this);
        this.setOnTouchListener(this);
        
        Log.d(TAG, "wf+++, CustImageButton-22, mBtnType = " + mBtnType);
	}

    public CustImageButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.imageButtonStyle);

        // Repeats the registration already done by the three-argument constructor; the same
        // listeners are simply set again.
        this.setOnFocusChangeListener(this);
        this.setOnTouchListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustImageButton);
        // buttonType (index 0) is the first attribute of the CustImageButton styleable. The
        // default is BTN_TYPE_POWER when it is absent.
        mBtnType = typedArray.getInt(R.styleable.CustImageButton_buttonType, BTN_TYPE_POWER);
        // Returns the TypedArray to the framework; it must not be read after this.
        typedArray.recycle();
        
        
        Log.d(TAG, "wf+++, CustImageButton-11, mBtnType = " + mBtnType);
    }
    
    public void setCustOpCallback(ICustButtonOperate custButtonOperateCb)
    {
        mCustBtnOperateCallbck = custButtonOperateCb;
    }
    
    /**
     * onTouch calls the callback and the view needs the images, so this must precede the first
     * touch. The update message is queued, so when called on the handler's thread it runs after
     * init returns and mContext is set.
     */
    public void init(ICustButtonOperate  custButtonOperateCb, Context context)
    {
        mCustBtnOperateCallbck = custButtonOperateCb;
        loadBtnBgImg();
        sendMsg2Self(MSG_UPDATE_VIEW);
        mContext = context;
        
        setClickable(true);
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Saturation 0 gives a grayscale matrix, so the foreground image turns gray while focused
		// and regains color on focus loss; the background is not filtered.
		ColorMatrix cm=new ColorMatrix(); 
        cm.setSaturation(0); 
        if(hasFocus)
        {
        	((ImageButton)v).getDrawable().setColorFilter(new ColorMatrixColorFilter(cm)); 
        }else
        {
        	((ImageButton)v).getDrawable().clearColorFilter(); 
        }
	}

    /**
     * Ignored while bAllowAction is false or when the state is unchanged, in which case a running
     * timeout is left alone. bFromDB true also drops the timeout, so no later toast or revert
     * follows the state set here.
     */
    public void setState(int newState, boolean bFromDB){     
        Log.d(TAG, "wsy setState, newState="+newState
                +", bAllowAction = "+bAllowAction+"button type = "+getTypeString());
        if(bAllowAction){
            if (mBtnState != newState) {
                mBtnState = newState; // sync the state of button
                if(bFromDB){
                    TimerTaskUtil.safeRemove(mTimeoutTask);
                    TimerTaskUtil.safeRemove(mTimer);
                }

                updateViewByState(); // sync view status with button state
            }
        }
    }
    
    /*
     * get state of this button
     * return state of CUST_BTN_STATE_xxx
     */
    public int getState(){
        return mBtnState;
    }
    
 // 0 close; 1 open pending; 2 open; 3 close pending
    void updateViewByState()
    {
        // The index is mBtnState modulo 4, so a value of 5 given to setState would show the
        // OPEN_PENDING image.
        Log.d(TAG, "wf+++ updateViewByState-1, mBtnType = "+mBtnType+", mBtnState = "+ mBtnState + ",index = "+mBtnState%CUST_BTN_STATE_COUNT);
        // A resource id of 0 passes this test, so before loadBtnBgImg runs the background is set
        // from resource 0, which removes it.
        if(btnBgImg[mBtnState%CUST_BTN_STATE_COUNT]>=0)
        {
            Log.d(TAG, "wf+++ updateViewByState-2, mBtnType = "+mBtnType+", mBtnState = "+ mBtnState +",imgID = "+btnBgImg[mBtnState%CUST_BTN_STATE_COUNT]);
            setBackgroundResource(btnBgImg[mBtnState%CUST_BTN_STATE_COUNT]);
        }else{
            Log.d(TAG, "wf+++ updateViewByState-3, mBtnType = "+mBtnType+", mBtnState = "+mBtnState + ",imgID = "+btnBgImg[mBtnState%CUST_BTN_STATE_COUNT]);            
        }
    }

    /**
     * A new Timer is made per scheduling, since a cancelled Timer cannot accept tasks.
     */
    private Timer mTimer = null;
    private TimerTask mTimeoutTask = null;
    /**
     * Earlier task and timer go through TimerTaskUtil.safeRemove before the new pair is scheduled
     * once, 15000 ms ahead.
     */
    private void sheduleTimeoutTimer(){
        Log.d(TAG, "wsy sheduleTimeoutTimer begin");
        TimerTaskUtil.safeRemove(mTimeoutTask);
        TimerTaskUtil.safeRemove(mTimer);

        mTimeoutTask = new TimeoutTask();
        mTimer = new Timer();
        mTimer.schedule(mTimeoutTask, RESPONSE_TIMEOUT_MS);
        Log.d(TAG, "wsy sheduleTimeoutTimer end");    
    }
    
    /**
     * obtainMessage takes a pooled Message; sendMessage may be called from any thread, which lets
     * TimeoutTask use this.
     */
    private void sendMsg2Self(int msgType){
        Message msg = handle.obtainMessage(msgType); 
        handle.sendMessage(msg);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "wf+++ onTouch-0, ACTION_DOWN, mBtnState = "+mBtnState+",isClickable() = "+isClickable());
				// Touches while pending are dropped, so a second press cannot start another
				// request until setState or the timeout settles the state.
				if (mBtnState == CUST_BTN_STATE_CLOSE_PENDING ||
					  mBtnState == CUST_BTN_STATE_OPEN_PENDING)
				{
					// do nothing since responses are pending
					Log.d(TAG, "wf+++ onTouch-1, ACTION_DOWN, mBtnState = "+mBtnState);
				}
				else if (mBtnState == CUST_BTN_STATE_OPEN ||
						mBtnState == CUST_BTN_STATE_CLOSE)
				{
				    Log.d(TAG, "wf+++ onTouch-2, ACTION_DOWN, mBtnState = "+mBtnState);
					{
						// Made unclickable before asking the callback and restored only on refusal
						// or timeout.
						setClickable(false);
					}	
					boolean bCanOperate =  
							 mCustBtnOperateCallbck.custButtonOperate(mBtnType, mBtnState);
					
					Log.d(TAG, "wsy onTouch bCanOperate = "+bCanOperate);
					
					if(bCanOperate){
    					// CLOSE (0) becomes OPEN_PENDING (1); OPEN (2) becomes CLOSE_PENDING (3).
    					switch2NextState(); // switch to open pending or close pending state
    					updateViewByState();
    					
    					//wait 15 seconds for response
    					sheduleTimeoutTimer();
					}else{
					    setClickable(true);
					}
				}
				break;
		}
		return true;
	}
	
	/**
	 * run() executes on the Timer thread, so it only ends that thread and posts a message.
	 */
	class TimeoutTask extends TimerTask { // timer thread
        @Override
        public void run() {
            Log.d(TAG, "custImageButton TimeoutTask entry.");
            TimerTaskUtil.safeRemove(mTimer);

            // The handler's MSG_RESPONSE_TIMEOUT branch then reverts any pending state on its own
            // thread.
            sendMsg2Self(MSG_RESPONSE_TIMEOUT);
        }
    }
	
	/**
	 * Only pending states step back: 1 becomes 0 and 3 becomes 2. A settled state is kept, so a
	 * timeout after setState has settled the button only restores clickability and shows the
	 * toast.
	 */
	private void switch2PrevState() {
        if (mBtnState == CUST_BTN_STATE_OPEN_PENDING
                || mBtnState == CUST_BTN_STATE_CLOSE_PENDING) {
            mBtnState--;
            mBtnState = mBtnState % CUST_BTN_STATE_COUNT;
        }
    }
	
    /**
     * Unconditional step with wrap, so 3 would become 0; onTouch calls it only from 0 or 2.
     */
    private void switch2NextState() {
            mBtnState++;
            mBtnState = mBtnState % CUST_BTN_STATE_COUNT;
    }
    
	/**
	 * Fills all four slots for each known type; any other mBtnType leaves the array as it was.
	 */
	void loadBtnBgImg()
	{
		if (mBtnType == BTN_TYPE_POWER)
		{
			btnBgImg[CUST_BTN_STATE_CLOSE] = R.drawable.power_icon_close;
			btnBgImg[CUST_BTN_STATE_OPEN_PENDING] = R.drawable.power_icon_open_pending;
			btnBgImg[CUST_BTN_STATE_OPEN] = R.drawable.power_icon_open;
			btnBgImg[CUST_BTN_STATE_CLOSE_PENDING] = R.drawable.power_icon_close_pending;
		}
		else if (mBtnType == BTN_TYPE_CHILDREN_CLOCK)
		{
			btnBgImg[CUST_BTN_STATE_CLOSE] = R.drawable.childlock_icon_close;
			btnBgImg[CUST_BTN_STATE_OPEN_PENDING] = R.drawable.childlock_icon_open_pending;
			btnBgImg[CUST_BTN_STATE_OPEN] = R.drawable.childlock_icon_open;
			btnBgImg[CUST_BTN_STATE_CLOSE_PENDING] = R.drawable.childlock_icon_close_pending;
		}
		else if (mBtnType == BTN_TYPE_COOKING)
		{
			btnBgImg[CUST_BTN_STATE_CLOSE] = R.drawable.cooking_icon_close;
			btnBgImg[CUST_BTN_STATE_OPEN_PENDING] = R.drawable.cooking_icon_open_pending;
			btnBgImg[CUST_BTN_STATE_OPEN] = R.drawable.cooking_icon_open;
			btnBgImg[CUST_BTN_STATE_CLOSE_PENDING] = R.drawable.cooking_icon_close_pending;
		}
		else if (mBtnType == BTN_TYPE_DISINFECT)
		{
			btnBgImg[CUST_BTN_STATE_CLOSE] = R.drawable.dinsfect_icon_close;
			btnBgImg[CUST_BTN_STATE_OPEN_PENDING] = R.drawable.dinsfect_icon_open_pending;
			btnBgImg[CUST_BTN_STATE_OPEN] = R.drawable.dinsfect_icon_open;
			btnBgImg[CUST_BTN_STATE_CLOSE_PENDING] = R.drawable.dinsfect_icon_close_pending;
		}
		else if (mBtnType == BTN_TYPE_DRYING)
		{
			btnBgImg[CUST_BTN_STATE_CLOSE] = R.drawable.drying_icon_close;
			btnBgImg[CUST_BTN_STATE_OPEN_PENDING] = R.drawable.drying_icon_open_pending;
			btnBgImg[CUST_BTN_STATE_OPEN] = R.drawable.drying_icon_open;
			btnBgImg[CUST_BTN_STATE_CLOSE_PENDING] = R.drawable.drying_icon_close_pending;
		}
	}
	
	/**
	 * Affects only setState.
	 */
	public void allowAction(boolean _bAlloAction){
	    bAllowAction = _bAlloAction;
	}
}
