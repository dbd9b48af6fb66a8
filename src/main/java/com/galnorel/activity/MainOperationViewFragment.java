/*
 * Drives the main stove control screen. It shows one selected appliance's state from the local
 * database, turns presses on five custom toggle buttons into control messages sent over HTTP, and
 * handles the server's acknowledgement. A press arrives through custButtonOperate, which checks
 * for a fault, an open drawer and device readiness before a per-button method picks an action code
 * and calls sendCommOperationToServer. The HTTP result returns through httpOpResultFeedBack, is
 * posted to a Handler and is parsed in processStoveOpAck. A Timer started in onAttach posts a tick
 * to the same Handler every half second; while disinfecting or drying runs, each tick reloads the
 * stove row and blinks the colon in the remaining time. The two-row time list shares
 * itemtContentList with its adapter, with row 0 for drying and row 1 for disinfecting.
 */
package com.galnorel.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.fenvoro.android.commonlib.TimerTaskUtil;
import com.galnorel.R;
import com.galnorel.connection.WifiAp;
import com.galnorel.connection.WifiApParamActivity;
import com.galnorel.custcontrols.CustImageButton;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.iface.ICustButtonOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.CCtrlProvisonalRespMsg;
import com.galnorel.serverack.HasCtrlMsgResp;
import com.galnorel.serverack.StoveOperAckParseProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the drawer and quick-menu buttons, the result callback for HTTP
 * sends (IHttpOpResult) and the press handler for the custom toggles (ICustButtonOperate). The
 * hosting activity must be a MainOperationActivity, because onAttach casts it to that type.
 */
public class MainOperationViewFragment extends Fragment implements View.OnClickListener,IHttpOpResult,ICustButtonOperate 
{
	private final String TAG = "MainOperationViewFragment";
	ListView mDinsfectDryingListView;
	/**
	 * Rows of the time list. flashTime and setDisinfectDryingTime write to index 0 (drying) and
	 * index 1 (disinfecting) directly, so changing the order in
	 * initDryingAndDisinfectTimeListContent breaks them.
	 */
	List<ItemContent> itemtContentList = new ArrayList<ItemContent>();
	ListViewAdapter mListViewAdapter;
	
	ImageButton mDrawerBtn;
	/**
	 * initViews wires each toggle to this fragment. Their states drive both the press checks and
	 * the timer display.
	 */
	CustImageButton tglbtn_power;
	CustImageButton tglbtn_childlock;
	CustImageButton tglbtn_cooking;
	CustImageButton tglbtn_dinsfect;
	CustImageButton tglbtn_drying;
	/**
	 * Cleared at the start of every onClick. After a failed HTTP send, processStoveOpAck unchecks
	 * and clears it.
	 */
	ToggleButton mCurTogleBtn = null;
	
	/**
	 * Built in onAttach. periodUpdateTime and the time-list click use it to reload stove rows.
	 */
	private  CustDBOperator cdo = null;
	/**
	 * updateUIByDB sets this when the stove reports fault code 3 and clears it for any other fault
	 * code. While it is set, toggle presses and time-list taps are refused with a toast.
	 */
	private boolean bDeviceErrorE3 = false;
	/**
	 * Handler message codes: 0 for an HTTP control result, 1 for a timer tick.
	 */
	private final int MSG_STOVE_OP_ACK = 0;
	private final int MSG_UPDATE_DISINFECT_DRYING_TIME = 1;
 	/**
 	 * Blink phase of the running time. periodUpdateTime flips it on each tick, and false renders a
 	 * space in place of the colon. It is reset to true when nothing runs and on pause.
 	 */
 	private boolean mShowColon = true;
	
	TextView tvStoveStatusIndicator;
	TextView tvSmokeATemp;
	TextView tvSmokeBTemp;
	TextView tvDeviceName;
	Button  btnMore;
	
	String userName = "";
	String mApplianceName = "";
	
	String mStrDryingTime = "00:00";
	String mStrDisinfectTime = "00:00";
	
	StoveApplication mApp;
	Context mContext;
	LogManager logManager;
	private PopupWindow popupWindow;
	/**
	 * The hosting activity, cast in onAttach. The drawer-button, time-row and result-code-205
	 * notifications go through it.
	 */
	onDrawerButtonClickedListener mCallbacks;
	
	Button btnDeviceDetail;
	Button btnDeviceDelete;
	Button btnOperationLog;
	Button btnWifiAPParam;
	Button btnErrorReport;
	
	/**
	 * Set by updateUIByDB from the current stove name and user. A null value counts as no device
	 * selected, and a getState() of zero counts as offline.
	 */
	Appliance mApplianceInfo = null;
	/**
	 * The last loaded stove row. Both updateUIByDB and each timer update overwrite it.
	 */
	Stove mStoveInfo = null;
	/**
	 * Created once in onAttach and kept when the fragment is attached again. Every acknowledgement
	 * parser gets these same two objects, and both are reset when a control fails.
	 */
	HasCtrlMsgResp mHasCtrlMsgResp;
	CCtrlProvisonalRespMsg mCCtrlProvisonalRespMsg;
	/**
	 * The timer and its task are created together in scheduleDisinfectDryingTimer and cleared
	 * together in cancelDisinfectDryingTimer.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	/**
	 * Callbacks to the hosting activity: the drawer button, a tap on a time row (passing the row
	 * name and its total as hh:mm), and a control result code of 205.
	 */
	public interface onDrawerButtonClickedListener
	{
		public void onDrawerButtonClicked();
		public void onDinsfectOrDryingTimeItemClicked(String timeName,String time);
		public void onStoveOpResult(int ctrlResultCode);
	}
	
	/**
	 * True only when power is open and at least one of disinfect or drying is open. The timer
	 * handler skips its update otherwise.
	 */
	private boolean isDisfectDryingOpened(){
		boolean ret = false;
		
		if(tglbtn_power.getState() == CustImageButton.CUST_BTN_STATE_OPEN 
				&& 
				(tglbtn_dinsfect.getState() == CustImageButton.CUST_BTN_STATE_OPEN
				||
				tglbtn_drying.getState() == CustImageButton.CUST_BTN_STATE_OPEN)){
			ret = true;
		}
		return ret;
	}

	/**
	 * Sets up the context, database access, callbacks, user name and log writer, then starts the
	 * blink timer. A failed cast of the activity is rethrown with a plainer message. The timer and
	 * the two response holders are created only if absent, so a second attach reuses them.
	 */
	@TargetApi(13)
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.d(TAG, "wf+++  onAttach.");
		try {
			mContext = getActivity();
			cdo = new CustDBOperator(mContext);
			mCallbacks = (MainOperationActivity)activity;
        	mApp = (StoveApplication)activity.getApplication();
        	userName = mApp.getUserName();
        	logManager = new LogManager(mContext,this.getResources().getString(R.string.app_name));
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement MainOperationActivity.");
		}	
		// The first tick comes two seconds later, and ticks keep coming until onDestroy, through
		// pause and resume.
		scheduleDisinfectDryingTimer();
		if(mHasCtrlMsgResp == null){
			mHasCtrlMsgResp = new HasCtrlMsgResp();
		}
		if(mCCtrlProvisonalRespMsg == null){
			mCCtrlProvisonalRespMsg = new CCtrlProvisonalRespMsg();
		}
	}

	/**
	 * Called from onDestroy, pairing with the scheduling done in onAttach.
	 */
	private void cancelDisinfectDryingTimer(){
    	Log.d(TAG, "wsy cancelDisinfectDryingTimer");
    	TimerTaskUtil.safeRemove(mTimer);
    	TimerTaskUtil.safeRemove(mTimerTask);
    	// Cleared so that a later onAttach schedules a new timer and task.
    	mTimer = null;
    	mTimerTask = null;
    }
	
	/**
	 * Creates the task only if it is absent, and creates and schedules a Timer only if that is
	 * absent, so calling this twice does not start two timers. The first tick comes after 2000 ms
	 * and then every 500 ms; since each tick flips the colon once, the colon blinks on a
	 * one-second cycle.
	 */
	private void scheduleDisinfectDryingTimer(){
    	Log.d(TAG, "wsy scheduleDisinfectDryingTimer timerTask = " + mTimerTask);
    	Log.d(TAG, "wsy scheduleDisinfectDryingTimer timer = " + mTimer);
    	if(mTimerTask == null)
    	{
    		mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPDATE_DISINFECT_DRYING_TIME;
					handler.sendMessage(msg);
				}
			};
    	}
    	
    	if(mTimer == null){
    		Log.d(TAG, "wsy new a timer.");
    		mTimer = new Timer();
    		mTimer.schedule(mTimerTask, 2*1000,500);
    	}
    }
    
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// The view is rebuilt on every call, and initViews resets the time rows along with it.
		View rootView = inflater.inflate(R.layout.fragment_main_operation, container,false);
		initViews(rootView);
		return rootView;
	}
	
	/**
	 * Registers this fragment with the application object, then fills the views from the database.
	 * updateViewsOnStoveStatusChanged reloads once more and resets the controls when no device is
	 * selected or the device is offline.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "wf+++ onResume, entry");
		super.onResume();
		
		mApp.setMainOperFragmentHandle(this);
		
		//从数据库读取的数据显示到UI中
		updateUIByDB();
		updateViewsOnStoveStatusChanged();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "wf+++ onPause, entry");
		super.onPause();
		// Makes the time reappear with its colon when the user comes back.
		mShowColon = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelDisinfectDryingTimer();
	}

	/**
	 * Finds the views and attaches this fragment to each custom toggle through init, so presses
	 * come back to custButtonOperate. The list rows are filled before the adapter is created, so
	 * the adapter sees two rows from the start.
	 */
	private void initViews(View rootView) 
	{
		Log.d(TAG, "wf+++ initViews, entry");
		mDrawerBtn = (ImageButton) rootView.findViewById(R.id.imgbtn_drawer_control);
		mDrawerBtn.setOnClickListener(this);
		
		tglbtn_power = (CustImageButton)rootView.findViewById(R.id.tglbtn_power);
		tglbtn_power.init(this, mContext);
		tglbtn_childlock = (CustImageButton)rootView.findViewById(R.id.tglbtn_childlock);
		tglbtn_childlock.init(this, mContext);
		tglbtn_cooking = (CustImageButton)rootView.findViewById(R.id.tglbtn_cooking);
		tglbtn_cooking.init(this, mContext);
		tglbtn_dinsfect = (CustImageButton)rootView.findViewById(R.id.tglbtn_dinsfect);
		tglbtn_dinsfect.init(this, mContext);
		tglbtn_drying = (CustImageButton)rootView.findViewById(R.id.tglbtn_drying);
		tglbtn_drying.init(this, mContext);
		
		tvStoveStatusIndicator = (TextView) rootView.findViewById(R.id.tv_stove_status_indicator);
		tvSmokeATemp = (TextView)rootView.findViewById(R.id.tv_left_smoke_ctrl_temperature_1);
		tvSmokeBTemp = (TextView)rootView.findViewById(R.id.tv_left_smoke_ctrl_temperature_2);
		
		tvDeviceName = (TextView)rootView.findViewById(R.id.tvDeviceName);
		tvDeviceName.setOnClickListener(deviceNameClickListener);
		
		btnMore = (Button)rootView.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(popClick);
        
        //初始化烘干和消毒时间列表的内容
        initDryingAndDisinfectTimeListContent();
        mDinsfectDryingListView = (ListView)rootView.findViewById(R.id.lv_dinsfect_drying_time);//取得ListView对象
        mListViewAdapter = new ListViewAdapter(mContext);
        mDinsfectDryingListView.setAdapter(mListViewAdapter);
        mDinsfectDryingListView.setOnItemClickListener(dinsfectDryItemClickListener);
	}
	
    /**
     * Toggles the quick menu. If a menu already exists, getPopupWindow dismisses it and clears
     * popupWindow, so the null check below skips showing anything; otherwise it builds a new menu.
     */
    View.OnClickListener popClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPopupWindow();
            if (popupWindow != null) {
                popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, 0);
            }
        }
    };
    
    /**
     * Builds the quick menu, shows it under btnMore and wires its five buttons to onClick, which
     * dismisses the menu before acting. The focusable flag passed to the PopupWindow constructor
     * lets the Back key reach the content view's key listener.
     */
    @SuppressLint("NewApi")
	protected void initPopuptWindow() {
        //加载弹出窗口的布局
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.activity_quick_menu, null,false);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);

        /**
         * 创建PopupWindow对象，指定宽度和高度
         */
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        //设置动画
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        //设置菜单显示的位置
        popupWindow.showAsDropDown(btnMore);
        //设置背景
        popupWindow.setBackgroundDrawable(new PaintDrawable());

        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissPopupWindow();
                    return true;
                }
                return false;
            }
        });
        
        // Any touch that reaches the menu's root view, rather than one of its buttons, closes the
        // menu.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		dismissPopupWindow();
        		return true;
        	}
        });

        //为PopupWindow里面的Button设置OnClickListener
        btnDeviceDetail = (Button) popupWindow_view.findViewById(R.id.btnDeviceDetail);
        btnDeviceDelete = (Button) popupWindow_view.findViewById(R.id.btnDeviceDelete);
        btnOperationLog = (Button) popupWindow_view.findViewById(R.id.btnOperationLog);
        btnWifiAPParam = (Button) popupWindow_view.findViewById(R.id.btnWifiAPParam);
        btnErrorReport = (Button) popupWindow_view.findViewById(R.id.btnReport);

        btnDeviceDetail.setOnClickListener(this);
        btnDeviceDelete.setOnClickListener(this);
        btnOperationLog.setOnClickListener(this);
        btnWifiAPParam.setOnClickListener(this);
        btnErrorReport.setOnClickListener(this);
    }
    
    /**
     * Opens the product list only while the drawer is closed, so a tap on the name while the
     * drawer is open does nothing.
     */
    private View.OnClickListener deviceNameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
				if(!((MainOperationActivity)getActivity()).isDrawerOpen()){
					Log.d(TAG,"wsy click device name to open device_list dialog");
					Intent intent = new Intent(mContext,StoveProductActivity.class);
					getActivity().startActivity(intent);
				}
		}
	};
    
    private void getPopupWindow(){
        if(popupWindow !=null){
            popupWindow.dismiss();
            popupWindow = null ;
        }else{
            initPopuptWindow();
        }
    }
    
	/**
	 * Sets the row order that flashTime and setDisinfectDryingTime rely on: index 0 is drying and
	 * index 1 is disinfecting. Both rows show 01:30 until updateUIByDB writes the stored values.
	 */
	void initDryingAndDisinfectTimeListContent(){
		// A recreated view starts again from these two rows.
		itemtContentList.clear();
		//定义烘干时间对应的ItemContent对象
    	ItemContent itemContent = new ItemContent("烘干时间", "01:30");
    	itemContent.setShow(true);
		itemtContentList.add(itemContent);//把新建的对像加入到集合List中
		
		//定义消毒时间对应的ItemContent对象
		itemContent = new ItemContent("消毒时间","01:30");
		itemContent.setShow(true);
		itemtContentList.add(itemContent);
	}
	
	/**
	 * Returns true only when a device is selected and online. Otherwise it shows an alert naming
	 * the check that failed, so callers need not show their own message.
	 */
	private boolean isDeviceReady(){
		boolean ret = false;
		if(hasNoDeviceSelected()){
			AlertDialogToast.showAlertDialog(mContext,"未选中设备，无法进行操作。");
		}else if(!isDeviceOnline()){
			AlertDialogToast.showAlertDialog(mContext,"设备离线，无法进行操作。");
		}else{
			ret = true;
		}
		return ret;
	}

	/**
	 * Online means a loaded appliance with a non-zero state; a null mApplianceInfo counts as
	 * offline.
	 */
	private boolean isDeviceOnline(){
		if(mApplianceInfo != null && mApplianceInfo.getState() != 0){
			return true;
		}
		return false;
	}
	/**
	 * Handles the drawer button and the five quick-menu buttons. The menu is dismissed first, so
	 * every path leaves it closed.
	 */
	@Override
	public void onClick(View view) 
	{
		this.dismissPopupWindow();
		mCurTogleBtn = null;
 		int id = view.getId();
 		switch(id){
 			case  R.id.btnDeviceDetail:
 				showDeviceDetail();
 				break;
 			case  R.id.btnDeviceDelete:
 				deleteCurrentDevice();
 				break;
 			case R.id.btnOperationLog:
 				showOperationLog();
 				break;
 			case R.id.btnWifiAPParam:
 	            // hasNoDeviceSelected returns true when mApplianceInfo is null, so the next branch
 	            // can safely read its state. An offline device gets one of two messages, depending
 	            // on whether this phone's Wi-Fi hotspot is on.
 	            if(hasNoDeviceSelected()){
 	    			AlertDialogToast.showAlertDialog(mContext,"未选中设备，无法进行操作。");
 	    		}else if(mApplianceInfo.getState() == 0){
 	    			if(!isWifiAPEnabled()){
 	    				AlertDialogToast.showAlertDialog(mContext,"设备离线，请先打开Wifi热点，待设备上线后再进行操作。");
 	    			}else{
 	        			AlertDialogToast.showAlertDialog(mContext,"设备离线，请待设备上线后再进行操作。");
 	    			}
 	    		}else{
 	    			showWifiApParamSetting();
 	    		}
 				
 				break;
 			case R.id.btnReport:
 				showErrorReport();
 				break;
 			case R.id.imgbtn_drawer_control:
 				mCallbacks.onDrawerButtonClicked();
 				break;
 		}
	}

	/**
	 * A device counts as not selected when the name label shows the no-device string, the
	 * application has no trimmed stove name, or no appliance row was loaded. Any one of these is
	 * enough.
	 */
	private boolean hasNoDeviceSelected(){
		boolean ret = false;
		String strTvDevice = tvDeviceName.getText().toString();
    	String strNoDevice = getActivity().getResources().getString(R.string.no_device_selected);
    	String stoveName = mApp.getApplianceNameTrimmed();
        if(strTvDevice.equals(strNoDevice) || TextUtils.isEmpty(stoveName) || mApplianceInfo == null){
        	ret = true;
        	Log.d(TAG, "wsy hasNoDeviceSelected");
        }
        return ret;
	}
	/**
	 * Builds a multi-line summary of the loaded appliance. If the name cannot be decoded, the raw
	 * stored string is shown instead.
	 */
	private void showDeviceDetail() {
		if(hasNoDeviceSelected()){
			Toast.makeText(getActivity(), "当前无选中的设备", Toast.LENGTH_SHORT).show();
			return;
		}
        String msg = "";
        String strApplianceName = mApplianceInfo.getNameString();
        try {
			strApplianceName = CommStringUtils.utf8ToStr(strApplianceName);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "wsy strApplianceName utf8ToStr exception");
		}
        msg = "名称:"+strApplianceName;
        msg += "\n序列号:"+mApplianceInfo.getESerials();
        msg += "\n类型:" +mApplianceInfo.getTypeString();
        msg += "\n供应商:"+mApplianceInfo.getVendorString();
        msg += "\n状态:" + mApplianceInfo.getStateString();
        msg += "\n型号:" + mApplianceInfo.getModelString();
        
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setIcon(R.drawable.product_icon);
        ab.setTitle("设备详细信息");
        ab.setMessage(msg);
        ab.setPositiveButton(android.R.string.ok, null);
        ab.create().show();
    }
	
	/**
	 * Dismisses and drops the menu only if it is showing; a menu that was built but is not showing
	 * stays in popupWindow.
	 */
	public void dismissPopupWindow(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
	
	/**
	 * Asks for confirmation, then hands the deletion to the product list through the
	 * deleteDeviceFromQuickMenu extra. It clears the main view at once, without waiting for that
	 * screen to finish.
	 */
	private void deleteCurrentDevice(){
		if(hasNoDeviceSelected()){
			Toast.makeText(mContext, "设备为空，不能进行删除操作。", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	String stoveName = mApp.getApplianceNameTrimmed();
    	try {
			stoveName = CommStringUtils.utf8ToStr(stoveName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle("删除设备");
		adb.setMessage("您真的想要删除设备\'" + stoveName + "\'吗?");
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dif,int which){
				Intent intent = new Intent(mContext,StoveProductActivity.class);
   		     	intent.putExtra("deleteDeviceFromQuickMenu", true);
   		     	getActivity().startActivity(intent);
   		     	
   		     	//删除设备后重置主界面显示
   		     	resetViews();
			}
		});
		adb.setNegativeButton("取消", null);
		adb.create().show();
	}
	
	private void showOperationLog(){
		Intent intent = new Intent(getActivity(),LogActivity.class);
		startActivity(intent);
	}
	
	private void showWifiApParamSetting(){
		Intent intent = new Intent(getActivity(),WifiApParamActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Checks whether this phone's Wi-Fi access point is on; the result only chooses the offline
	 * message in onClick.
	 */
	private boolean isWifiAPEnabled(){
		WifiAp ap = new WifiAp(mContext);
		if(ap != null){
			return ap.isWifiApEnabled();
		}
		return false;
	}
	
	private void showErrorReport(){
		if(hasNoDeviceSelected()){
			Toast.makeText(getActivity(), "当前无选中的设备", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(),AfterSaleActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Builds a device-control message with the user name, app access type, phone IMEI, appliance
	 * id, serial and action code, and sends it on the HTTP thread pool with this fragment as the
	 * result callback. The reply arrives later through httpOpResultFeedBack, not here.
	 */
	void sendCommOperationToServer(Appliance applianceInfo,String action)
	{
			Log.d(TAG, "wf+++ sendCommOperationToServer-0, action = " + action);
			
			InfoElementBuilder sie = new InfoElementBuilder(MessageStream.MSG_CODE_CONTROL_DEV);
			sie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
			Log.d(TAG, "wf+++ sendCommOperationToServer-1, this.userName = " + userName);
			sie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);	
			String imei = mApp.getTelephoneInfo().getImei();
			sie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);
			String strApplianceId = String.valueOf(applianceInfo.getApplianceId());
			sie.addElement(IEParseBase.MSG_TAG_DEVICE_NO, strApplianceId);
			
			Log.d(TAG, "wf+++ sendCommOperationToServer-2, strApplianceId = " + strApplianceId);
			
			String serial = applianceInfo.getESerials();
			sie.addElement(IEParseBase.MSG_TAG_DEVICE_ID,serial);
			sie.addElement(IEParseBase.MSG_TAG_CONTROL_ACTION, action);
			//发送操作命令
			
			String sendMsg = sie.getStringElement();
			Log.d(TAG, "wf+++ sendCommOperationToServer-3, sendMsg = " + sendMsg);
			HttpThreadPoolUtils.executeSendMessage(sendMsg,this);
			
			parseActionReadable(action);
	}
	
	/**
	 * Maps each of the nine action codes sent by the custBtn methods to a readable label. Any
	 * other string gets the generic label.
	 */
	private String parseActionReadable(String action)
	{
		if (action.equals("000100011"))
		{
			return "打开电源";
		}
		else if(action.equals("000100010"))
		{
			return "关闭电源";
		}
		else if(action.equals("000200011"))
		{
			return "打开童锁";
		}
		else if(action.equals("000200010"))
		{
			return "关闭童锁";
		}else if(action.equals("001200010"))
		{
			return "关闭烹饪";
		}
		else if(action.equals("000300011"))
		{
			return "打开消毒";
		}
		else if(action.equals("000300010"))
		{
			return "关闭消毒";
		}
		else if(action.equals("000400011"))
		{
			return "打开烘干";
		}
		else if(action.equals("000400010"))
		{
			return "关闭烘干";
		}
		else 
		{
			return "其他操作";
		}
	}
	
	/**
	 * Runs on each timer tick that passes the handler's check. It returns early when no device is
	 * selected or the device is offline, and only resets the colon when neither disinfect nor
	 * drying is open. Otherwise it flips the blink phase, reloads the appliance and stove rows by
	 * the current name and user, and, if both are found, passes the two remaining times to
	 * flashTime.
	 */
	void periodUpdateTime(){
		if(this.hasNoDeviceSelected() || !isDeviceOnline()){
    		Log.d(TAG,"wsy periodUpdateTime device offline");
			return;
		}else{
			Log.d(TAG, "wf+++ periodUpdateTime-0, mShowColon = " + mShowColon);
			
			if(tglbtn_dinsfect.getState() != CustImageButton.CUST_BTN_STATE_OPEN && tglbtn_drying.getState() != CustImageButton.CUST_BTN_STATE_OPEN){
				mShowColon = true;
			}else{
				mShowColon = !mShowColon;
				Log.d(TAG, "wf+++ periodUpdateTime-1 , mShowColon = " + mShowColon);
				String applianceName = mApp.getCurrentStoveName();
				if(applianceName != null){
					Appliance applianceInfo = cdo.getApplianceInfoByName2(applianceName,mApp.getUserName());
					if(applianceInfo != null){
						int applianceId = applianceInfo.getApplianceId();
				        mStoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
				        if(mStoveInfo != null){
				        	Log.d(TAG, "wf+++ periodUpdateTime-2 ");
			        		String disinfectTime = mStoveInfo.getDisinfectTime();
			        		String dryingTime = mStoveInfo.getDryingTime();
			        		flashTime(disinfectTime,dryingTime);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Formats both times into the list rows. A running mode uses mShowColon and blinks, while a
	 * stopped mode shows a steady colon. When disinfect is open only row 1 is written and the
	 * drying row keeps its previous text; otherwise both rows are written.
	 */
	void flashTime(String disinfectTime,String dryingTime){
		Log.d(TAG, "wf+++ flashTime-0 , disinfectTime = " + disinfectTime +", dryingTime = " + dryingTime);
		String convertedDisinfectTime = "";
		String convertedDryingTime = "";
		if(tglbtn_dinsfect.getState() == CustImageButton.CUST_BTN_STATE_OPEN){
			Log.d(TAG, "wf+++ flashTime-3");
    		convertedDisinfectTime = getConvertedTimeFormat(mShowColon,disinfectTime);
    		Log.d(TAG,"wsy flashTime convertedDisinfectTime = " + convertedDisinfectTime);
    		Log.d(TAG, "wsy flashTime mShowColon = " + mShowColon);
		}else{
			Log.d(TAG, "wf+++ flashTime-4");
			convertedDisinfectTime = getConvertedTimeFormat(true,disinfectTime);
    		if(tglbtn_drying.getState() == CustImageButton.CUST_BTN_STATE_OPEN){
    			Log.d(TAG, "wf+++ flashTime-1");
    			convertedDryingTime = getConvertedTimeFormat(mShowColon,dryingTime);
    		}else{
				Log.d(TAG, "wf+++ flashTime-2");
    			convertedDryingTime = getConvertedTimeFormat(true,dryingTime);
    		}
    		itemtContentList.get(0).setTime(convertedDryingTime);
		}
		itemtContentList.get(1).setTime(convertedDisinfectTime);
		mListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Converts the stored string to minutes with convertStrHex2Int, then splits it with / and % by
	 * 60. For example, 95 minutes gives hour 1 and minutes 35, which renders as "01:35" with the
	 * colon and "01 35" without it. Hours are not capped, so 1500 gives "25:00".
	 */
	String getConvertedTimeFormat(boolean showColon,String time){
		//显示格式：hh:mm
		String strTime = "";
		Log.d(TAG, "wf+++ getConvertedTimeFormat-1, time = " + time);
		int iTime = CommStringUtils.convertStrHex2Int(time);
		Log.d(TAG, "wf+++ getConvertedTimeFormat-1, iTime = " + iTime);
		
		int hour = iTime/60;
		int minutes = iTime%60;
		
		Log.d(TAG, "wf+++ getConvertedTimeFormat-2, hour = " + hour + ", minutes = " + minutes);
		if(showColon){
			strTime = String.format("%02d", hour) + ":" + String.format("%02d", minutes);
		}else {
			strTime = String.format("%02d", hour) + " " + String.format("%02d", minutes);
		}
		return strTime;
	}
	
	/**
	 * Writes one row from a stored time value. A value whose length is not exactly 2 is ignored,
	 * and the row keeps its text. The row is chosen by name, drying for row 0 and disinfecting for
	 * row 1; an unknown name changes no row but still refreshes the list.
	 */
	public void setDisinfectDryingTime(String timeType, String time){
	
		Log.d(TAG, "wf+++ setDinsfectOrDryingTime-0, timeType = " + timeType + ", time = " + time);
		String strTime = "";
		if(time.length() != 2){
			Log.d(TAG, "wf+++ setDinsfectOrDryingTime-1, Invalid time.");
			return;
		}
		//显示格式：hh:mm
		strTime = getConvertedTimeFormat(true,time);
		Log.d(TAG, "wf+++ setDinsfectOrDryingTime-3, strTime = " + strTime);
		if(timeType.equals("烘干时间")){
			itemtContentList.get(0).setTime(strTime);
		}else if(timeType.equals("消毒时间")){
			itemtContentList.get(1).setTime(strTime);
		}
		mListViewAdapter.notifyDataSetChanged();
	}
	
	//删除设备时，主界面显示未选择
	private void resetViews(){
		tvDeviceName.setText("未选择设备");
		// resetControls changes the status text only when no device is selected or the device is
		// offline; otherwise the current text stays.
		resetControls();
	}
	
	/**
	 * Keeps names of up to 8 characters unchanged. Longer names are cut to their first 8
	 * characters plus "...", so a 10-character name becomes 11 characters long.
	 */
	private String formatDeviceName(String deviceName){
		String ret = deviceName;
		if(deviceName.length() > 8){
			ret = deviceName.substring(0,8) + "...";
		}
		return ret;
	}
	
	/**
	 * Sets both flue temperatures to zero and closes all five toggles.
	 */
	private void resetControls(){
		if(hasNoDeviceSelected()){
			tvStoveStatusIndicator.setText("未知");
		}else if(!isDeviceOnline()){
			tvStoveStatusIndicator.setText("离线");
		}
		tvSmokeATemp.setText("0℃");
		tvSmokeBTemp.setText("0℃");
		tglbtn_power.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
		tglbtn_childlock.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
		tglbtn_cooking.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
		tglbtn_dinsfect.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
		tglbtn_drying.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
	}
	
	/**
	 * Public entry for status changes. It reloads the views from the database, then clears them
	 * back to closed toggles and zero temperatures when no device is selected or the device is
	 * offline.
	 */
	public void updateViewsOnStoveStatusChanged()
	{
		Log.d(TAG, "wf+++ updateViewsWhenStoveStatusChanged, Entry ");
		//更新一烟二烟的显示
		updateUIByDB();
		if(hasNoDeviceSelected() || !isDeviceOnline()){
			resetControls();
		}
	}
	
	/**
	 * Enables or disables the time list and tells each toggle whether it may act. Only fault code
	 * 3 passes false.
	 */
	private void EnableOperatorControls(boolean enable)
	{
		mDinsfectDryingListView.setEnabled(enable);
		tglbtn_power.allowAction(enable);
		tglbtn_childlock.allowAction(enable);
		tglbtn_dinsfect.allowAction(enable);
		tglbtn_drying.allowAction(enable);
		tglbtn_cooking.allowAction(enable);
	}
	
	/**
	 * Loads the current appliance by stove name and user, then its stove row and an ownership
	 * check, and stops at the first missing piece, leaving the views as they were. mApplianceInfo
	 * is assigned before the later checks, so it can be set even when the stove row is missing.
	 * Stored status values of 0 and 1 map to closed and open; any other value leaves that toggle
	 * unchanged.
	 */
	private void updateUIByDB() 
	{
		mApplianceName = mApp.getCurrentStoveName();
		userName = mApp.getUserName();
		Log.d(TAG, "wf+++ updateUIByDB-0, mApplianceName = " + mApplianceName);
		Log.d(TAG, "wsy updateUIByDB-0, userName = " + userName);
		if(TextUtils.isEmpty(mApplianceName)){
			Log.d(TAG, "wf+++ updateUIByDB, incorrect appliance name.");
			return;
		}
		
		
		// A local operator is used here; it shadows the field of the same name.
		CustDBOperator cdo = new CustDBOperator(mContext);
		Log.d(TAG,"wsy mApplianceName = " + mApplianceName);
		Log.d(TAG,"wsy mApp.getUserName() = " + mApp.getUserName());
		mApplianceInfo = cdo.getApplianceInfoByName2(mApplianceName,mApp.getUserName());
		
		Log.d(TAG, "wsy updateUIByDB appliance = " + mApplianceInfo);
		if(mApplianceInfo == null){
		    Log.d(TAG, "wsy updateUIByDB applianceinfo null");
			return;
		}
		//获取applianceid，通过该id来获取灶具信息
		int applianceId = mApplianceInfo.getApplianceId();
		Log.d(TAG, "wsy updateUIByDB applianceId = " + applianceId);
		if(applianceId < 0)
		{
			Log.d(TAG, "wf+++ updateUIByDB, Failed to get appliance id.");
			return;
		}
        		
        mStoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
		Log.d(TAG, "wsy updateUIByDB mStoveInfo = " + mStoveInfo);
        
        boolean isApplianceBelongToUser = cdo.isApplianceBelongToUser(applianceId, userName);
		
        if(mStoveInfo == null || !isApplianceBelongToUser)
        {
        	Log.d(TAG, "wf+++ updateUIByDB, Failed to get stove info.");
        	return;
        }
        
        //更新设备名称
        Log.d(TAG, "wsy updateUIByDB update device name begin");
        String strStoveName = mApplianceInfo.getNameString();
        String stoveName = "";
    	// If decoding fails, stoveName stays empty and the label shows an empty name.
    	try {
    		stoveName = CommStringUtils.utf8ToStr(strStoveName);
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		Log.d(TAG, "wsy stoveName utf8ToStr exception");
    	}
    	tvDeviceName.setText(formatDeviceName(stoveName));
    	Log.d(TAG, "wsy updateUIByDB update device name END strStoveName = " + strStoveName);
        
        //获取电源状态
        Log.d(TAG, "wf+++ updateUIByDB-1, PowetStatus = " + mStoveInfo.getPowetStatus());
        if(mStoveInfo.getPowetStatus() == 0)
        {
        	tglbtn_power.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
        }else if(mStoveInfo.getPowetStatus() == 1)
        {
        	tglbtn_power.setState(CustImageButton.CUST_BTN_STATE_OPEN, true);
        }
        
        //获取童锁状态
        Log.d(TAG, "wf+++ updateUIByDB-2, ChildrenLock = " + mStoveInfo.getChildrenLock());
        if(mStoveInfo.getChildrenLock() == 0)
        {
        	tglbtn_childlock.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
        }else if(mStoveInfo.getChildrenLock() == 1)
        {
        	tglbtn_childlock.setState(CustImageButton.CUST_BTN_STATE_OPEN, true);
        }
        
        //获取烹饪状态
        Log.d(TAG, "wf+++ updateUIByDB-3, CookingStatus = " + mStoveInfo.getCooking());
        if(mStoveInfo.getCooking() == 0)
        {
        	tglbtn_cooking.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
        }else if(mStoveInfo.getCooking() == 1)
        {
        	tglbtn_cooking.setState(CustImageButton.CUST_BTN_STATE_OPEN, true);
        }
        
        //获取消毒状态(0表示关闭,1表示打开)
        Log.d(TAG, "wf+++ updateUIByDB-4, tDisinfect = " + mStoveInfo.getDisinfect());
        if(mStoveInfo.getDisinfect() == 0)
        {
        	tglbtn_dinsfect.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
        }else if(mStoveInfo.getDisinfect() == 1)
        {
        	tglbtn_dinsfect.setState(CustImageButton.CUST_BTN_STATE_OPEN, true);
        }
        
        //获取烘干状态
        Log.d(TAG, "wf+++ updateUIByDB-5, DryingState = " + mStoveInfo.getDryingState());
        if(mStoveInfo.getDryingState() == 0)
        {
        	tglbtn_drying.setState(CustImageButton.CUST_BTN_STATE_CLOSE, true);
        }else if(mStoveInfo.getDryingState() == 1)
        {
        	tglbtn_drying.setState(CustImageButton.CUST_BTN_STATE_OPEN, true);
        }
        
        //获取设备状态
        Log.d(TAG, "wf+++ updateUIByDB-6, FaultCode = " + mStoveInfo.getFaultCode());
        // Fault code 0 means good. Code 3 disables remote controls and sets bDeviceErrorE3. Any
        // other non-zero code shows the red fault text but leaves the controls enabled.
        if(mStoveInfo.getFaultCode() == 0)
        {
        	Log.d(TAG, "wf+++ updateStoveUI-6-1, FaultCode = " + mStoveInfo.getFaultCode());
        	tvStoveStatusIndicator.setText("良好");
        	tvStoveStatusIndicator.setTextColor(Color.BLACK);
        	EnableOperatorControls(true);
        	bDeviceErrorE3 = false;
        }else
        {
        	Log.d(TAG, "wf+++ updateUIByDB-6-2, FaultCode = " + mStoveInfo.getFaultCode());
        	tvStoveStatusIndicator.setText("故障");
        	tvStoveStatusIndicator.setTextColor(Color.RED);
        	if(mStoveInfo.getFaultCode() == 3){//如果为E3故障,不允许操作
        		EnableOperatorControls(false);
        		bDeviceErrorE3 = true;
        	}else{
        		EnableOperatorControls(true);
        		bDeviceErrorE3 = false;
        	}
        }
        
        //获取烟管一 温度值
        int smokeATemp = mStoveInfo.getSmokeATemperature();
        Log.d(TAG, "wf+++ updateUIByDB-7, smokeATemp = " + mStoveInfo.getSmokeATemperature());
        tvSmokeATemp.setText(smokeATemp + "℃");
        
        //获取烟管二 温度值
      	int smokeBTemp = mStoveInfo.getSmokeBTemperature();
      	Log.d(TAG, "wf+++ updateUIByDB-8, smokeBTemp = " + mStoveInfo.getSmokeBTemperature());
      	tvSmokeBTemp.setText(smokeBTemp+"℃");
      	
      	// Both times pass through setDisinfectDryingTime, which ignores any value that is not
      	// exactly two characters long.
      	String disinfectTime = mStoveInfo.getDisinfectTime();
      	setDisinfectDryingTime("消毒时间",disinfectTime);
		
      	String dryingTime = mStoveInfo.getDryingTime();
      	setDisinfectDryingTime("烘干时间",dryingTime);
	}
	
	/**
	 * One list row: a name, a display time and a show flag that the adapter reads.
	 */
	public class ItemContent 
	{
		String strTimeName;
		String strTime;
		boolean showFlag = true;
		
		public ItemContent()
		{
			super();
		}
		public ItemContent(String timeName, String time)
		{
			strTimeName  = timeName;
			strTime =  time;
		}
		
		public void setShow(boolean flag){
			showFlag = flag;
		}
		
		public boolean isNeedShow(){
			return showFlag;
		}
		
		public void setTimeName(String TimeName)
		{
			strTimeName = TimeName;
		}
		
		public String getTimeName()
		{
			return strTimeName;
		}
		
		public void setTime(String time)
		{
			strTime = time;
		}
		
		public String getTime()
		{
			return strTime;
		}
		
	}
		
    //列表项中各控件的缓存
	public class ViewHolder 
	{
		TextView tvTimeName;
		TextView tvTimeShow;
	}
    
    /**
     * Renders itemtContentList directly, so list changes appear only after notifyDataSetChanged,
     * which flashTime and setDisinfectDryingTime call.
     */
    public class ListViewAdapter extends BaseAdapter 
    {
    	LayoutInflater infLater;
    	public ListViewAdapter(Context context){
    		this.infLater = LayoutInflater.from(context);
    	}
		@Override
		public int getCount() {
			return itemtContentList == null ? 0 : itemtContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemtContentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            ViewHolder holder;
            // Reuses recycled row views through the ViewHolder kept in their tag, so findViewById
            // runs only when a row view is first inflated.
            if (convertView == null) 
            {
            	convertView = infLater.inflate(R.layout.dinsfect_drying_listitem, null);
            	holder = new ViewHolder();
            	holder.tvTimeName = (TextView) convertView.findViewById(R.id.tv_dinsfect_drying_time_name);
            	holder.tvTimeShow = (TextView) convertView.findViewById(R.id.tv_dinsfect_drying_time);
            	convertView.setTag(holder);		//绑定ViewHolder对象
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();				//取出ViewHolder对象
            }
            
            // Hidden rows use INVISIBLE and keep their space in the list. A recycled view may have
            // been hidden before, so visibility is set on both branches.
            if(itemtContentList.get(position).isNeedShow()){
                holder.tvTimeName.setVisibility(View.VISIBLE);
                holder.tvTimeShow.setVisibility(View.VISIBLE);
                holder.tvTimeName.setText(itemtContentList.get(position).getTimeName());
                holder.tvTimeShow.setText(itemtContentList.get(position).getTime());
            }else{
                holder.tvTimeName.setVisibility(View.INVISIBLE);
                holder.tvTimeShow.setVisibility(View.INVISIBLE);
            }
            return convertView;
		}
    }
    
    /**
     * A row tap is refused with a toast under fault code 3, and with an alert when no device is
     * ready. Otherwise the stored total for that mode is converted to hh:mm and passed to the
     * activity.
     */
    private AdapterView.OnItemClickListener dinsfectDryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			Log.d(TAG, "wsy onItemClick, position = " + position);
			if(bDeviceErrorE3){
				Log.d(TAG, "wsy onItemClick bDeviceErrorE3");
				Toast.makeText(mContext, "集成灶异常，禁止远程操作，请近端手动重启！", Toast.LENGTH_SHORT).show();
			}else if(isDeviceReady()){
				String timeType = itemtContentList.get(position).getTimeName();
				if(timeType.equals("烘干时间") || timeType.equals("消毒时间")){
					int applianceId = mApplianceInfo.getApplianceId();
			        Stove stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
			        Log.d(TAG, "wsy stoveInfo = " + stoveInfo);
			        // The "5A" start value stays only when the stove row is missing.
			        String total = "5A";
			        if(stoveInfo != null && timeType.equals("烘干时间")){
			        	total = stoveInfo.getDryingTotal();
			        }else if(stoveInfo != null && timeType.equals("消毒时间")){
			        	total = stoveInfo.getDisinfectTotal();
			        }
			        Log.d(TAG, "wsy total time = " + total);
			        
			        //计算时和分
					int minutes = CommStringUtils.convertStrHex2Int(total);
					int hour = minutes / 60;
					int minute = minutes % 60;
					Log.d(TAG, "wsy minutes, hour, minute = " + minutes + ","+hour+","+minute);
					
					String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
					Log.d(TAG, "wsy dinsfectDryItemClickListener time = " + time);
					mCallbacks.onDinsfectOrDryingTimeItemClicked(timeType, time);  
				}
			}
		}
	};
	
	/**
	 * Handles a control result on the handler's thread. On HTTP 200 the body is parsed with the
	 * shared response holders, which are reset if the parse reports failure, and the outcome is
	 * written to the operation log. When the result element is present, code 205 restarts the
	 * periodic query and notifies the activity, and other codes are only logged. Any other HTTP
	 * code shows a toast with that code, unchecks mCurTogleBtn if it is set, resets the holders
	 * and logs that the server gave no reply.
	 */
	void processStoveOpAck(int retCode, String respMsg){
		Log.d(TAG, "wsy processStoveOpAck, retCode = " + retCode);
		Log.d(TAG, "wsy processStoveOpAck, respMsg = " + respMsg);
		
		if(retCode == HttpURLConnection.HTTP_OK){
			MessageStream ms = new MessageStream(respMsg);
			String msgBody = ms.getMessageBody();
			
			StoveOperAckParseProc stoveOpAck = new StoveOperAckParseProc(mContext, msgBody);

			// Injected before stoveOperAckProc, so the parser works on this fragment's long-lived
			// holders.
			stoveOpAck.injectHasCtrlMsgResp(mHasCtrlMsgResp);
			stoveOpAck.injectCtrlProvisonalRespMsg(mCCtrlProvisonalRespMsg);
			stoveOpAck.setUserName(mApp.getUserName());
			stoveOpAck.setApplianceName(mApp.getCurrentStoveName());
			stoveOpAck.stoveOperAckProc();
	
			if(!stoveOpAck.isSuccess()){
				Log.d(TAG, "wf+++ processStoveOpAck, Failed to control device.");
				mHasCtrlMsgResp.resetAll();
				mCCtrlProvisonalRespMsg.resetAll();
			}
			//日志记录操作——为记录结果
			String strOperatorString = stoveOpAck.getOperatorString();
			try {
				logManager.printLog(CommStringUtils.utf8ToStr(mApp.getUserName())
						,CommStringUtils.utf8ToStr(mApp.getCurrentStoveName())
						,strOperatorString
						,stoveOpAck.isSuccess()? "成功":"失败");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			//根据IE13中的返回结果判断控制是否成功
			if(stoveOpAck.isExist13()){
				//结果码205时重新开始周期查询并回调通知
				if(stoveOpAck.getCtrlResultCode() == 205)
				{
					mApp.startPeriodQuery(false);
					mCallbacks.onStoveOpResult(stoveOpAck.getCtrlResultCode());
				}
				else if(stoveOpAck.getCtrlResultCode() == 0)
				{	//控制成功
					Log.d(TAG, "wf+++ processStoveOpAck, control ok.");
				}else{ //其他控制结果
					Log.d(TAG, "wf+++ processStoveOpAck, unknown result code = " + stoveOpAck.getCtrlResultCode());
					return;
				}
			}
		}else{
			String text = "操作失败(" + retCode + ")";
        	Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        	
        	//操作失败，将按钮恢复为之前的状态
        	if(mCurTogleBtn != null ){
        		mCurTogleBtn.setChecked(false);
        		mCurTogleBtn = null;
        	}
        	mHasCtrlMsgResp.resetAll();
        	mCCtrlProvisonalRespMsg.resetAll();
        	//日志记录
        	try {
				logManager.printLog(CommStringUtils.utf8ToStr(mApp.getUserName())
						,CommStringUtils.utf8ToStr(mApp.getCurrentStoveName())
						,"主界面操作，服务器无响应"
						,"返回码="+retCode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created as a field, so it uses the looper of the thread that constructs the fragment. Both
	 * the HTTP callback and the Timer task post here so their work runs on that thread. For a
	 * timer message, getData() returns an empty Bundle, so retCode is 0 and respMsg is null, and
	 * neither is used.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			int what = msg.what;
			Bundle bd = msg.getData();
			int retCode = bd.getInt(Global.KEY_STATUS_CODE);
			String respMsg = bd.getString(Global.KEY_MSG_BODY);
		    switch(what)
		    {
		    case MSG_STOVE_OP_ACK:{
		    	processStoveOpAck(retCode, respMsg);
		    	 break;}
		    case MSG_UPDATE_DISINFECT_DRYING_TIME:{
		    	//电源关闭或消毒、烘干都处于关闭状态时，无需更新
		    	if(isDisfectDryingOpened())
		    		periodUpdateTime();
		    	}
		    	break;
		    default:
		    	break;
		    }
		}
	};

	/**
	 * Called after an HTTP send with the status code and the reply. A null reply is dropped, so no
	 * toast or log entry follows; otherwise the pair is posted to the handler as MSG_STOVE_OP_ACK.
	 */
	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack, retCode = " + retCode + ", result = " + result);
		if(result != null){
			Bundle bd = new Bundle();
			bd.putInt(Global.KEY_STATUS_CODE, retCode);
			bd.putString(Global.KEY_MSG_BODY, result);
			Message msg = handler.obtainMessage();
			msg.what = MSG_STOVE_OP_ACK;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Checks every toggle press. It returns false under fault code 3, while the drawer is open, or
	 * when no device is ready. Otherwise it routes the press to the matching custBtn method and
	 * returns true, unless a cooking, disinfect or drying precondition below refuses first.
	 */
	@Override
	public boolean custButtonOperate(int btnType, int curState) {
		Log.d(TAG, "wsy **** bDeviceErrorE3 entry.");
		if(bDeviceErrorE3){
			Log.d(TAG, "wsy bDeviceErrorE3");
			Toast.makeText(getActivity(), "集成灶异常，禁止远程操作，请近端手动重启！", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(((MainOperationActivity)getActivity()).isDrawerOpen()){
			Log.d(TAG,"wsy custButtonOperate drawer is open. click is cancelled");
			return false;
		}else	if(!isDeviceReady()){
			Log.d(TAG,"wsy custButtonOperate device offline or not selected.");
			return false;
		}else{
			Log.d(TAG, "wf+++ custButtonOperate, btnType = " + btnType + ", curState = " + curState);
			switch(btnType)
			{
			case CustImageButton.BTN_TYPE_POWER:
				custBtn_powerProc(tglbtn_power, curState);
				break;
			case CustImageButton.BTN_TYPE_CHILDREN_CLOCK:
				custBtn_childrenlockProc(tglbtn_childlock, curState);
				break;
			case CustImageButton.BTN_TYPE_COOKING:
				// Cooking can only be acted on while its button is open.
				if(tglbtn_cooking.getState() == CustImageButton.CUST_BTN_STATE_CLOSE){//烹饪未开启时不进行操作
					Toast.makeText(mContext, getString(R.string.stove_cooking_open_tip), Toast.LENGTH_SHORT).show();
					return false;
				}
				custBtn_cookingProc(tglbtn_cooking,curState);
				break;
			case CustImageButton.BTN_TYPE_DISINFECT:
				// With power not open, the press is always refused. The toast appears only if
				// disinfect is not already open, so a press on an open disinfect button is refused
				// without a message.
				if(tglbtn_power.getState() != CustImageButton.CUST_BTN_STATE_OPEN){//如果电源状态不为开,就不进行操作
					if(tglbtn_dinsfect.getState() != CustImageButton.CUST_BTN_STATE_OPEN){
						Toast.makeText(mContext, getString(R.string.stove_power_open_needed), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
				custBtn_disinfectProc(tglbtn_dinsfect, curState);
				break;
			case CustImageButton.BTN_TYPE_DRYING:
				// Same rule as disinfect: refused without power, and without a message if drying
				// is already open.
				if(tglbtn_power.getState() != CustImageButton.CUST_BTN_STATE_OPEN){//如果电源状态不为开,就不进行操作
					if(tglbtn_drying.getState() != CustImageButton.CUST_BTN_STATE_OPEN){
						Toast.makeText(mContext, getString(R.string.stove_power_open_needed), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
				custBtn_dryingProc(tglbtn_drying, curState);
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * curState 0 sends the open code and 2 sends the close code. 1 and 3 only show the opening or
	 * closing message.
	 */
	void custBtn_powerProc(CustImageButton btnHandle, int curState){
		String action = "";
		boolean flag = false;
		int stringID = 0xFF;
		Log.d(TAG, "wf+++ custBtn_powerProc, curState = " + curState);
		if(curState == CustImageButton.CUST_BTN_STATE_CLOSE){
			action = "000100011";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN_PENDING){
			stringID = R.string.stove_power_openning;
			
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN){
			action = "000100010";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_CLOSE_PENDING){
			stringID = R.string.stove_power_closing;
		}
		// Nothing is sent when no appliance row is loaded; a no-device toast is shown instead.
		if(flag){
			if(mApplianceInfo != null){
				sendCommOperationToServer(mApplianceInfo,action);
			}else{
				Toast.makeText(mContext, this.getResources().getText(R.string.control_no_device_tip), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(stringID), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Follows the power pattern: the closed state sends the lock-on code, the open state sends the
	 * lock-off code, and the two pending states only show a progress message.
	 */
	void custBtn_childrenlockProc(CustImageButton btnHandle, int curState){
		String action = "";
		boolean flag = false;
		int stringID = 0xFF;
		Log.d(TAG, "wf+++ custBtn_childrenProc, curState = " + curState);
		if(curState == CustImageButton.CUST_BTN_STATE_CLOSE){
			action = "000200011";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN_PENDING){
			stringID = R.string.stove_childrenlock_openning;
			
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN){
			action = "000200010";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_CLOSE_PENDING){
			stringID = R.string.stove_childrenlock_closing;
		}if(flag){
			if(mApplianceInfo != null){
				sendCommOperationToServer(mApplianceInfo,action);
			}else{
				Toast.makeText(mContext, this.getResources().getText(R.string.control_no_device_tip), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(stringID), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Cooking can only be closed remotely. An open button sends the close code, a closed one shows
	 * the forbidden message, close-pending shows a progress message, and any other state returns
	 * with no message.
	 */
	void custBtn_cookingProc(CustImageButton btnHandle, int curState){
		String action = "";
		boolean flag = false;
		int stringID = 0xFF;
		Log.d(TAG, "wf+++ custBtn_childrenProc, curState = " + curState);
		if(curState == CustImageButton.CUST_BTN_STATE_CLOSE){
			stringID = R.string.stove_cooking_openning_forbidden;
			flag = false;
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN){
			action = "001200010";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_CLOSE_PENDING){
			stringID = R.string.stove_cooking_closing;
			flag = false;
		}else
			return;
		if(flag){
			if(mApplianceInfo != null){
				sendCommOperationToServer(mApplianceInfo,action);
			}else{
				Toast.makeText(mContext, this.getResources().getText(R.string.control_no_device_tip), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(stringID), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Follows the power pattern with the disinfect open and close codes that parseActionReadable
	 * labels.
	 */
	void custBtn_disinfectProc(CustImageButton btnHandle, int curState){
		String action = "";
		boolean flag = false;
		int stringID = 0xFF;
		Log.d(TAG, "wf+++ custBtn_disinfectProc, curState = " + curState);
		if(curState == CustImageButton.CUST_BTN_STATE_CLOSE){
			action = "000300011";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN_PENDING){
			stringID = R.string.stove_disinfect_openning;
			
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN){
			action = "000300010";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_CLOSE_PENDING){
			stringID = R.string.stove_disinfect_closing;
		}if(flag){
			if(mApplianceInfo != null){
				sendCommOperationToServer(mApplianceInfo,action);
			}else{
				Toast.makeText(mContext, this.getResources().getText(R.string.control_no_device_tip), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(stringID), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Follows the power pattern with the drying open and close codes that parseActionReadable
	 * labels.
	 */
	void custBtn_dryingProc(CustImageButton btnHandle, int curState){
		String action = "";
		boolean flag = false;
		int stringID = 0xFF;
		Log.d(TAG, "wf+++ custBtn_dryingProc, curState = " + curState);
		if(curState == CustImageButton.CUST_BTN_STATE_CLOSE){
			action = "000400011";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN_PENDING){
			stringID = R.string.stove_drying_openning;
			
		}else if(curState == CustImageButton.CUST_BTN_STATE_OPEN){
			action = "000400010";
			flag = true;
		}else if(curState == CustImageButton.CUST_BTN_STATE_CLOSE_PENDING){
			stringID = R.string.stove_drying_closing;
		}if(flag){
			if(mApplianceInfo != null){
				sendCommOperationToServer(mApplianceInfo,action);
			}else{
				Toast.makeText(mContext, this.getResources().getText(R.string.control_no_device_tip), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(stringID), Toast.LENGTH_SHORT).show();
		}
	}
}
