/*
 * Runs a polling loop that, while the application keeps periodic query switched on, sends a stove
 * status query over HTTP whenever the application allows a send. Before each send it clears the
 * send-allowed flag, so every later send needs canSendPeriodMessage() to return true again.
 * getMsgBody() builds the message from the user name, device IMEI, query period and house name.
 * The loop ends when the start flag is cleared, or with a RuntimeException if the thread is
 * interrupted.
 */
package com.galnorel.runnable;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.activity.StoveApplication;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;

public class ApplianceStatusRequeryRunnalbe implements Runnable {
	private final String TAG = "ApplianceStatusRequeryRunnalbe";

	StoveApplication mStoveApplication;

	Context context = null;

	String deletedApplianceName = "";
	
	private CustDBOperator cdo = null;
	/**
	 * Callback handed to every HttpThreadPoolUtils.executeSendMessage call, so each server reply
	 * reaches the same IHttpOpResult.
	 */
	IHttpOpResult opResultCb = null;
	
	String mApplianceName = "";
	Appliance mApplianceInfo = null;
	/**
	 * Only the constructor assigns this field, so a query period changed in StoveApplication
	 * afterwards is not seen by this instance.
	 */
	String queryPeriod = "0";
	
	Stove mStoveInfo;
	
	LogManager logManager;

	/**
	 * Builder of ApplianceStatusRequeryRunnalbe.
	 */
	public ApplianceStatusRequeryRunnalbe(StoveApplication stoveApplication, Object callback) {
		mStoveApplication = stoveApplication;
		context = mStoveApplication.getApplicationContext();
		// The cast fails with ClassCastException at construction when the callback does not
		// implement IHttpOpResult.
		opResultCb = (IHttpOpResult) callback; 
		cdo = new CustDBOperator(context);
		queryPeriod = StoveApplication.getQueryPeriod();
		
		logManager = new LogManager(context, context.getResources().getString(R.string.app_name));
	}

	/**
	 * run().
	 * 
	 * @see java.lang.Runnable#run().
	 */
	@Override
	public void run() {
		while(true) {
			Log.d(TAG, "running...");
			// Checked at the start of each pass, so clearing the start flag stops the thread
			// within about one 250 ms sleep.
			if(!mStoveApplication.isStartPeriodQuery()) {
				Log.d(TAG, "wf+++ run, stop period query.");
				return;
			}
		
			if(mStoveApplication.canSendPeriodMessage()) {
				Log.d(TAG, "wf+++ run, send message...");
				// Clearing the flag before the send is submitted keeps the next pass, 250 ms
				// later, from sending a second query; until the flag is set again the loop only
				// logs that it is waiting.
				mStoveApplication.enableSendPeriodMessage(false);
				HttpThreadPoolUtils.executeSendMessage(getMsgBody(), opResultCb);			
			}
			else {
				Log.d(TAG, "wf+++ run, Watting for ACK info ......");
			}
			
			try {
			    // Sets the poll rate at about four checks per second.
			    Thread.sleep(250);
			} catch (InterruptedException e) {
			    // Restores the interrupt status before wrapping it, so the thread ends with an
			    // unchecked exception instead of looping on.
			    Thread.currentThread().interrupt();
			    
			    throw new RuntimeException("wf+++ run, Interrupted", e);
			}
		}
	}

	/**
	 * When the current stove name is empty, no lookup is made and the previously cached
	 * mApplianceInfo is returned, which is null until a lookup has run.
	 */
	Appliance getApplianceInfo() {
		mApplianceName = mStoveApplication.getCurrentStoveName();
		
		if(!TextUtils.isEmpty(mApplianceName)) {
			mApplianceInfo = cdo.getApplianceInfoByName2(mApplianceName, mStoveApplication.getUserName());
		}
		
		return mApplianceInfo;
	}
	
	/**
	 * User and house name are read fresh on every call, so each periodic message carries the
	 * current values, while queryPeriod is the value fixed at construction.
	 */
	String getMsgBody() {
		final int MSG_FROM_CLIENT = 16;

		String sendMsg = null;

		String userName = mStoveApplication.getUserName();
		String houseName = mStoveApplication.getHouseName();

		InfoElementBuilder sie = new InfoElementBuilder(MSG_FROM_CLIENT);

		// msgKind
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);

		// IMEI
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		sie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);

		// user name
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);

		// Stove query period.
		sie.addElement(IEParseBase.MSG_TAG_QUERY_PERIOD, queryPeriod);

		// query type  STOVE_STATUS_INFO = 1
		sie.addElement(IEParseBase.MSG_TAG_HOUSE_NUM, "1");
		
		// Forming the send message.
		sie.addElement(IEParseBase.MSG_TAG_HOUSE_NAME, houseName);
		// Serializes the elements in the order they were added.
		sendMsg = sie.getStringElement();
		
		Log.d(TAG, "wf+++ getMsgBody, sendMsg = " + sendMsg);

		return sendMsg;
	}

}
