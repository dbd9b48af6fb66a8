/*
 * Lists the stoves recorded for the current room in the local database, followed by a final
 * "增加集成灶" row that opens the add-stove screen. Tapping a stove makes it the application's current
 * stove and closes the screen, while a long press reveals that row's delete button. A delete
 * builds a unified-operation request from the stored appliance record and sends it through the
 * HTTP thread pool; the reply comes back through httpOpResultFeedBack and is posted to the
 * main-thread handler, and only a successful server acknowledgement removes the local record and
 * reloads the list. The list is rebuilt in onResume and on each STOVE_STATUS_CHANGED broadcast
 * received while the screen is resumed. When launched with deleteDeviceFromQuickMenu, it shows a
 * progress dialog after 100 ms and deletes the highlighted stove after 2 s.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.iface.IStopOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.DeletingApplianceAckProc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StoveProductActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IHttpOpResult, IStopOperate {

	private final String TAG = "StoveProductActivity";
	/**
	 * Values for Message.what, which handleMessage dispatches on; the last two are sent empty and
	 * delayed from onCreate.
	 */
	private final int MSG_DELETE_STOVE_ACK = 1;
	private final int MSG_DELETE_FROM_QUICK_MENU = 2;
	private final int MSG_SHOW_PROGRESS_DIALOG = 3;

	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	private Context mContext;
	private StoveApplication mApp;
	private LogManager mLogManager;
	private MyBroadcastReceiver myReceiver;
	private IntentFilter intentFilter;
	private boolean deleteDeviceFromQuickMenu = false;
	/**
	 * Created only on the quick-menu path, so it stays null otherwise; processDelStoveOpAck checks
	 * for null before dismissing.
	 */
	private ProgressDialog progressDialog = null;

	private CustDBOperator cdo = null;
	/**
	 * Shared by the adapter and the click handlers, which index it by list position; after each
	 * load, stoves come first in database order and the add row is always last.
	 */
	private List<ItemContent> mStoveList = new ArrayList<>();

	/**
	 * Holds the UTF-8 form set by createSendMessage, and each request that finds a record
	 * overwrites it. deleteApplianceFromDB and onDeleteSuccess later read it, so a reply acts on
	 * the most recently requested name.
	 */
	private String _toDeleteApplianceName = ""; // 点击"删除"按钮的时候，需要删除的设备名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.stove_product_activity_layout);
		// The application context is used for the database, toasts, the log manager and the
		// adapter's inflater.
		mContext = this.getApplicationContext();

		cdo = new CustDBOperator(mContext);
		mApp = (StoveApplication) this.getApplication();
		mLogManager = new LogManager(mContext, getResources().getString(
				R.string.app_name));

		mListView = (ListView) findViewById(R.id.listview_stove_product);
		mListViewAdapter = new ListViewAdapter(mContext);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		myReceiver = new MyBroadcastReceiver();
		// Only this action is delivered; the receiver is registered in onResume and unregistered
		// in onPause.
		intentFilter = new IntentFilter(Global.STOVE_STATUS_CHANGED);

		deleteDeviceFromQuickMenu = getIntent().getBooleanExtra(
				"deleteDeviceFromQuickMenu", false);
		// The dialog appears after 100 ms and the delete runs after 2000 ms, by which time
		// onResume has loaded the list and highlighted the current stove.
		if (deleteDeviceFromQuickMenu) {
			progressDialog = new ProgressDialog(this);
			handler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS_DIALOG, 100);
			handler.sendEmptyMessageDelayed(MSG_DELETE_FROM_QUICK_MENU, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt each time the screen returns, for example after AddStoveActivity
		// adds a stove.
		loadAllStoveInfo();

		Log.d(TAG, "wf+++ onResume, entry");
		// The application holds this activity while it is resumed; onPause passes null to release
		// it.
		mApp.registerCurrentActivityCallback(this);
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "wf+++ onPause, entry");
		mApp.registerCurrentActivityCallback(null);
		this.unregisterReceiver(myReceiver);
	}

	@Override
	protected void onDestroy() {
		// A screen closed before the quick-menu delete runs neither shows the dialog nor sends it.
		handler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
		handler.removeMessages(MSG_DELETE_FROM_QUICK_MENU);
		super.onDestroy();
	}

	// 在列表末尾添加"增加集成灶"项
	private void addDeviceOperator(List<ItemContent> itemList) {
		if (itemList == null) {
			Log.d(TAG, "wsy addDeviceOperator itemList is null.");
		} else {
			// The stove id -1 marks this row as the add action rather than a stored stove.
			ItemContent itemContent = new ItemContent(R.drawable.add_stove,
					"增加集成灶", -1);
			itemList.add(itemContent);
		} 
	}

	// 获取appliance列表,并建立数据
	private List<Appliance> getApplianceList() {
		// Returns null when the room name is empty or the room lookup fails; loadAllStoveInfo then
		// leaves the current list untouched.
		List<Appliance> list = null;
		String roomName = mApp.getRoomName();
		Log.d(TAG, "wsy getApplianceList, roomName = " + roomName);
		if (TextUtils.isEmpty(roomName)) {
			Log.d(TAG, "wsy getApplianceList, roomName empty");
		} else {
			// A negative id means the room name matched no local room.
			int roomId = cdo.getLocalRoomIdByRoomName(roomName);
			if (roomId < 0) {
				Log.d(TAG,
						"wsy getApplianceList, Failed to get room id by room name.");
			} else {
				list = cdo.getApplianceList(roomId);
			}
		}
		return list;

	}

	private void addDevicesFromAppList(List<ItemContent> itemList,
			List<Appliance> applianceList) {
		assert itemList != null;
		assert applianceList != null;

		// Appliances that are null or have no stove record are skipped, so the list only shows
		// appliances with a matching stove row.
		for (int i = 0; i < applianceList.size(); i++) {
			Appliance applianceInfo = applianceList.get(i);
			if (applianceInfo == null) {
				Log.d(TAG, "wsy addDevicesFromAppList applianceInfo is null.");
				continue;
			}
			int applianceId = applianceInfo.getApplianceId();

			Log.d(TAG, "wsy addDevicesFromAppList applianceId = "
					+ applianceId);
			Stove stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
			if (stoveInfo == null) {
				Log.d(TAG, "wsy LoadAllStoveInfo, stoveInfo = null");
				continue;
			} else {
				int state = applianceInfo.getState();
				// Stored names are in UTF-8 form and are converted for display; if conversion
				// fails, the row shows an empty name.
				String applianceName, applianceNameUtf8 = applianceInfo
						.getName();
				Log.d(TAG, "wsy addDevicesFromAppList, applianceName = "
						+ applianceNameUtf8);
				try {
					applianceName = CommStringUtils.utf8ToStr(applianceNameUtf8);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					applianceName = "";
					Log.d(TAG,
							"wsy applianceName utf8ToStr exception");
				}
				int stoveId = stoveInfo.getStoveId();
				Log.d(TAG, "wsy addDevicesFromAppList, stoveId = " + stoveId
						+ ", chAppliancename = " + applianceName + ", state = "
						+ state);
				ItemContent itemContent = new ItemContent(R.drawable.product_icon,
						applianceName, stoveId);
				// The state drives the online or offline icon in getView: 0 is offline and 1 is
				// online.
				itemContent.setDeviceState(state);

				itemList.add(itemContent);
			}
		}
	}

	private void loadAllStoveInfo() {
		List<Appliance> appList = getApplianceList();
		if (appList == null) {
			Log.d(TAG, "wsy loadAllStoveInfo appList null.");
		} else {
			// The list is cleared and refilled in place, because the adapter reads this same list
			// object.
			mStoveList.clear();
			addDevicesFromAppList(mStoveList, appList);
			addDeviceOperator(mStoveList);
			// Restores the highlight from the application's current stove name before the adapter
			// redraws.
			selectItemByName(mApp.getCurrentStoveName());
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	private void selectItemByName(String deviceNameUtf8) {
		String deviceName;
		try {
			deviceName = CommStringUtils.utf8ToStr(deviceNameUtf8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			deviceName = "";
			Log.d(TAG, "wsy deviceName utf8ToStr exception");
		}
		Log.d(TAG, "wsy selectItemByName, deviceName = " + deviceName);
		// The first row whose display name matches is highlighted. If no row matches, the previous
		// highlight index is left as it was.
		for (int j = 0; j < mStoveList.size(); j++) {
			Log.d(TAG, "wsy selectItemByName, StoveName = "
					+ mStoveList.get(j).getApplianceName());
			if (mStoveList.get(j).getApplianceName().equals(deviceName)) {
				// The adapter setter turns the last index, the add row, into -1.
				mListViewAdapter.setPressedSelectedItemId(j);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The name comes from the row's ViewHolder tag, which getView sets, rather than from
		// mStoveList.
		String stoveName = getStoveName(view);
		Log.d(TAG, "wf+++ onItemClick-0, stoveName = " + stoveName);
		// The add row is recognised by its displayed label, not by its position.
		if (stoveName.equals("增加集成灶")) {
			Intent intent = new Intent(this, AddStoveActivity.class);
			startActivity(intent);
		} else {
			// 根据position 来修改选中显示
			updateCurrentStoveName(position, stoveName);

			// Choosing a stove ends the screen and returns to the caller.
			finish();
		}
	}

	private void updateCurrentStoveName(int position, String stoveName) {
		String stoveNameUtf8;
		try {
			// Converts back to the UTF-8 form the application stores, which is the same form
			// selectItemByName converts from.
			stoveNameUtf8 = CommStringUtils.strToUtf8(stoveName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stoveNameUtf8 = "";
			Log.d(TAG, "wsy stoveNameUtf8 strToUtf8 exception");
		}
		Log.d(TAG,
				"wsy updateCurrentStoveName, stoveNameUtf8 = " + stoveNameUtf8);
		mApp.setCurrentStoveName(stoveNameUtf8);
		mListViewAdapter.setPressedSelectedItemId(position);
		mListViewAdapter.notifyDataSetChanged();
		String tip = "您选择当前使用的电器是:" + stoveName;
		Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
	}

	private String getStoveName(View v) {

		ViewHolder viewHolder = (ViewHolder) v.getTag();
		return viewHolder.tvApplianceName.getText().toString();
	}

	private ImageButton getImageButtonDel(View v) {
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		return viewHolder.imgbtnDel;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String stoveName = getStoveName(view);
		ImageButton imgBtnDel = getImageButtonDel(view);
		Log.d(TAG, "wf+++ onItemLongClick-0, stoveName = " + stoveName);
		// The add row never shows a delete button. Any shown button is hidden again on the row's
		// next getView, which resets it to INVISIBLE.
		if (!stoveName.equals("增加集成灶")) {
			imgBtnDel.setVisibility(View.VISIBLE);
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void deleteDeviceFromQuickMenu() {
		// Uses the highlighted row, which selectItemByName sets from the current stove name; -1
		// means no row matched and nothing is sent.
		int position = mListViewAdapter.getPressedSelectedItemId();
		if (position != -1) {
			ItemContent itemContent = mStoveList.get(position);
			String applianceName = itemContent.getApplianceName();
			String sendingMsg = createSendMessage(applianceName);
			if (sendingMsg != null) {
				sendMsg2Server(sendingMsg);
			}
		}
	}

	// 点击"删除"按钮时，根据设备名称从数据库里读取设备信息，向服务器发送删除设备的请求
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.imgbtn_del_product:

			// Maps the delete button back to its row; INVALID_POSITION means the view is no longer
			// in the list.
			int position = mListView.getPositionForView(view);
			Log.d(TAG, "wsy onclick position = " + position);
			if (position != AdapterView.INVALID_POSITION) {
				ItemContent itemContent = mStoveList.get(position);
				String applianceName = itemContent.getApplianceName();
				Log.d(TAG, "wsy onclick applianceName = " + applianceName);

				String sendingMsg = createSendMessage(applianceName);
				Log.d(TAG, "wsy onclick sendingMsg = " + sendingMsg);
				if (sendingMsg != null) {
					sendMsg2Server(sendingMsg);

					Log.d(TAG, "wsy onclick sendingMsg = " + sendingMsg);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends a delete request for the row at the given position, and does nothing for -1.
	 */
	private void tryDelete(int position) {
		if (position != -1) {
			ItemContent itemContent = mStoveList.get(position);
			String applianceName = itemContent.getApplianceName();
			String sendingMsg = createSendMessage(applianceName);
			if (sendingMsg != null) {
				sendMsg2Server(sendingMsg);
			}
		}
	}

	/**
	 * Returns null when the name cannot be converted or no appliance of that name exists for the
	 * current user. Otherwise it returns the encoded request and records the name in
	 * _toDeleteApplianceName as a side effect.
	 */
	protected String createSendMessage(String applianceName) {
		String s = null;
		String applianceNameUtf8 = null;
		try {
			applianceNameUtf8 = CommStringUtils.strToUtf8(applianceName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A conversion exception leaves the value null, which isEmpty treats as empty.
		if (TextUtils.isEmpty(applianceNameUtf8)) {
			Log.d(TAG, "wsy createSendMessage applianceNameUtf8 empty");
		} else {
			Appliance applianceInfo = cdo.getApplianceInfoByName2(
					applianceNameUtf8, mApp.getUserName());
			if (applianceInfo == null) {
				Log.e(TAG, "wf+++ sendDelApplicanceMsg-1, null appliance info.");
			} else {

				this._toDeleteApplianceName = applianceNameUtf8; // 保存待删除的设备.

				InfoElementBuilder sie = new InfoElementBuilder(MessageStream.MSG_CODE_UNIFIED_OPER);
				sie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, mApp.getUserName());
				sie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
				sie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, mApp.getTelephoneInfo()
						.getImei());
				sie.addElement(IEParseBase.MSG_TAG_UNIFIED_CODE, "8");
				sie.addElement(IEParseBase.MSG_TAG_DEVICE_NO,
						applianceInfo.getDeviceNo());
				sie.addElement(IEParseBase.MSG_TAG_DEVICE_NAME, applianceNameUtf8);
				sie.addElement(IEParseBase.MSG_TAG_DEVICE_VENDOR, applianceInfo
						.getVendor());
				sie.addElement(IEParseBase.MSG_TAG_DEVICE_TYPE, applianceInfo.getType());
				sie.addElement(IEParseBase.MSG_TAG_DEVICE_VERSION, applianceInfo
						.getModel());
				sie.addElement(IEParseBase.MSG_TAG_DEVICE_ID,
						applianceInfo.getESerials());
				// The request string is built only after every device field comes from the stored
				// record for this user.
				s = sie.getStringElement();
			}
		}
		return s;
	}

	private void sendMsg2Server(String sendMsg) {
		// This activity is passed as the result callback, and its httpOpResultFeedBack receives
		// the reply.
		HttpThreadPoolUtils.executeSendMessage(sendMsg, this);
	}

	// 根据待删除的设备名称取得applianceId，并从本地数据库中删除该设备
	private void deleteApplianceFromDB() {

		Log.d(TAG, "wf+++ deleteApplianceRecordFromDB-0, this.deletedApplianceName = " + _toDeleteApplianceName);
		// Looks the record up again by the saved UTF-8 name and user, so its id comes from the
		// database at the moment the ack arrives.
		Appliance applianceInfo = cdo.getApplianceInfoByName2(_toDeleteApplianceName, mApp.getUserName());
		if (applianceInfo == null) {
			Log.d(TAG, "wsy deleteApplianceFromDB applianceInfo null");
		} else {
			int delApplianceId = applianceInfo.getApplianceId();
			if (delApplianceId >= 0) {
				cdo.delApplianceInfo(delApplianceId);
				Toast.makeText(mContext, "本地删除成功！", Toast.LENGTH_SHORT).show();

				Log.d(TAG,
						"wf+++ deleteApplianceRecordFromDB-1, stoveApplication.getApplianceName() = "
								+ mApp.getCurrentStoveName());
				// Both names are in UTF-8 form. Clearing the current name keeps the application
				// from selecting a stove that no longer exists.
				if (mApp.getCurrentStoveName()
						.equals(_toDeleteApplianceName)) {
					Log.d(TAG,
							"wf+++ deleteApplianceRecordFromDB-2, set Appliance Name as null ");
					mApp.setCurrentStoveName( "");
				}

			} else {
				Toast.makeText(mContext, "本地删除失败， delApplianceId = " + delApplianceId, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "wf+++ deleteApplianceRecordFromDB-0, Entry.");
			}
		}
	}

	private void processDelStoveOpAck(int statusCode, String respMsg) {

		Log.d(TAG, "wf+++ processDelStoveOpAck, retCode = " + statusCode
				+ ", respMsg = " + respMsg);

		// Only MSG_CODE_UNIFIED_OPER_ACK is handled; any other code falls to default, and the
		// progress dialog stays open.
		MessageStream mStream = new MessageStream(respMsg);
		int messageCode = mStream.getMessageCode();
		switch (messageCode) {
		case MessageStream.MSG_CODE_UNIFIED_OPER_ACK:
			String msgBody = mStream.getMessageBody();
			DeletingApplianceAckProc delAppAckProc = new DeletingApplianceAckProc(
					msgBody);
			delAppAckProc.process();

			if (delAppAckProc.isSuccess()) {
				onDeleteSuccess();
			} else {
				onDeleteFail();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void onDeleteFail() {
		Toast.makeText(mContext, "服务器删除失败！", Toast.LENGTH_SHORT).show();
		try {
			// Logs the current stove name, which need not be the stove whose delete failed.
			mLogManager.printLog(CommStringUtils.utf8ToStr(mApp.getUserName()),
					CommStringUtils.utf8ToStr(mApp.getCurrentStoveName()),
					"删除设备", "失败");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void onDeleteSuccess() {
		Toast.makeText(mContext, "服务器删除成功！", Toast.LENGTH_SHORT).show();
		deleteApplianceFromDB();
		// Reloading re-runs selectItemByName, and the next line then clears whatever highlight it
		// restored.
		loadAllStoveInfo();
		mListViewAdapter.setPressedSelectedItemId(-1);
		try {
			// Logs the deleted stove; the current name may have just been cleared.
			mLogManager.printLog(CommStringUtils.utf8ToStr(mApp.getUserName()),
					CommStringUtils.utf8ToStr(_toDeleteApplianceName),
					"删除设备", "成功");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack, retCode = " + retCode
				+ ", result = " + result);
		// Null results are dropped, so only non-null replies reach processDelStoveOpAck.
		if (result != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(Global.KEY_STATUS_CODE, retCode);
			bundle.putString(Global.KEY_MSG_BODY, result);
			Message msg = handler.obtainMessage();
			msg.what = MSG_DELETE_STOVE_ACK;
			msg.setData(bundle);
			// The handler moves the result onto the thread that owns it, where the UI and the list
			// may be touched.
			handler.sendMessage(msg);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the activity's
	 * main thread during construction.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 当收到消息，如何处理

			int what = msg.what;
			// Messages sent without data get an empty bundle, so the two delayed messages read a
			// status of 0 and a null body.
			Bundle bundle = msg.getData();
			int statusCode = bundle
					.getInt(Global.KEY_STATUS_CODE);
			String respMsg = bundle.getString(Global.KEY_MSG_BODY);
			Log.d(TAG, "wf+++ handleMessage-0,  what = " + what
					+ ",respMsg = " + respMsg);
			switch (what) {
			case MSG_DELETE_STOVE_ACK:
				processDelStoveOpAck(statusCode, respMsg);
				break;

			case MSG_DELETE_FROM_QUICK_MENU:
				deleteDeviceFromQuickMenu();
				break;
			case MSG_SHOW_PROGRESS_DIALOG:
				// progressDialog is non-null here, because this message is only queued after
				// onCreate creates the dialog.
				progressDialog.setTitle("删除设备");
				progressDialog.setMessage("正在删除设备，请稍等...");
				progressDialog.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void stopOperateCallback() {
		Log.d(TAG, "wf+++ stopOperateCallback-0, Entry.");
		Toast.makeText(this, "我是StoveProductActivity",
				Toast.LENGTH_SHORT).show();
		// The dialog's two buttons both finish the activity, setting a result that tells the
		// caller to log in again or to exit.
		showRestartLoginDialog();
	}

	void showRestartLoginDialog() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setTitle(R.string.dialog_tip);
		alertBuild.setMessage(R.string.relogin_tip);
		alertBuild.setPositiveButton(R.string.relogin,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The caller reads the action string under Global.ACTIVITY_RESULT_ACTION
						// to tell a relogin from an exit.
						setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"relogin");
						dialog.dismiss();
						finish();
					}
				});

		alertBuild.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"exit");
						dialog.dismiss();
						finish();
					}
				});
		alertBuild.create().show();
	}

	/**
	 * Sets the result code and action only; finish() is left to the caller.
	 */
	void setActivityResult(int resultCode, String action) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(Global.ACTIVITY_RESULT_ACTION, action);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
	}

	private class ListViewAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * Index of the highlighted row, or -1 for none.
		 */
		private int pressedSelectedItemId = -1;

		public ListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void setPressedSelectedItemId(int position) {
			// Indexes at or past the last row count as none, since the last row is the add row.
			// For example, with two stoves and the add row (size 3), 0 and 1 are kept and 2
			// becomes -1.
			if (position < (mStoveList.size() - 1)) {
				pressedSelectedItemId = position;
			} else {
				pressedSelectedItemId = -1;
			}
		}

		public int getPressedSelectedItemId() {
			return pressedSelectedItemId;
		}

		@Override
		public int getCount() {
			// The null check lets the adapter report zero rows if the list is ever missing.
			return mStoveList == null ? 0 : mStoveList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStoveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Recycled rows keep their ViewHolder in the tag, so the child lookups and the
			// listener wiring happen once per inflated view.
			if (convertView == null) {
				// load layout
				convertView = inflater.inflate(
						R.layout.stove_product_list_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.imgProductThumnail = (ImageView) convertView
						.findViewById(R.id.img_product_thumnail);
				viewHolder.tvApplianceName = (TextView) convertView
						.findViewById(R.id.tv_product_name);
				viewHolder.igvState = (ImageView) convertView
						.findViewById(R.id.imgview_state);
				viewHolder.imgbtnDel = (ImageButton) convertView
						.findViewById(R.id.imgbtn_del_product);
				// Every delete button goes to the activity's onClick, which finds the row through
				// getPositionForView.
				viewHolder.imgbtnDel.setOnClickListener(StoveProductActivity.this);
				convertView.setTag(viewHolder);

			} else {
				// already load layout
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both branches set a background, because a recycled view may still carry an earlier
			// row's highlight.
			if (pressedSelectedItemId == position) {
				convertView.setBackgroundColor(Color.rgb(0, 255, 255));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			viewHolder.imgProductThumnail.setBackgroundResource(mStoveList
					.get(position).getProductThumnailId());
			String applianceName = mStoveList.get(position).getApplianceName();
			ItemContent ic = mStoveList.get(position);

			// The last row is the add row, which has no online state to show.
			if (position == (mStoveList.size() - 1)) {
				viewHolder.igvState.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.igvState.setVisibility(View.VISIBLE);
			}

			Log.d(TAG, "wf+++ getView, staite = " + ic.getDeviceState()
					+ " position =" + position);
			// Only 0 and 1 set an icon, so any other state keeps whatever icon the recycled view
			// already had.
			if (ic.getDeviceState() == 0) {
				viewHolder.igvState
						.setBackgroundResource(android.R.drawable.presence_offline);
			} else if (ic.getDeviceState() == 1) {
				viewHolder.igvState
						.setBackgroundResource(android.R.drawable.presence_online);
			}

			viewHolder.tvApplianceName.setText(applianceName);
			// Hidden on every bind, so a delete button revealed by a long press does not carry
			// over to recycled rows.
			viewHolder.imgbtnDel.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imgProductThumnail;
		ImageView igvState;
		TextView tvApplianceName;
		ImageButton imgbtnDel;
	}

	/**
	 * Row model: thumbnail resource, display name, stove id (-1 for the add row) and online state.
	 */
	private class ItemContent {
		private int thumnailId;
		private String applianceName;
		private int state; // 0: offline; 1: online.
		private int stoveId;

		public ItemContent(int thumnNailId, String productName, int stoveId) {
			this.thumnailId = thumnNailId;
			this.applianceName = productName;
			this.stoveId = stoveId;
		}

		public void setProducThumnailId(int id) {
			this.thumnailId = id;
		}

		public int getProductThumnailId() {
			return this.thumnailId;
		}

		public void setAppianceName(String applianceName) {
			this.applianceName = applianceName;
		}

		public String getApplianceName() {
			return this.applianceName;
		}

		public void setDeviceState(int state) {
			this.state = state;
		}

		public int getDeviceState() {
			return this.state;
		}

		public void setStoveId(int stoveId) {
			this.stoveId = stoveId;
		}

		public int getStoveId() {
			return this.stoveId;
		}

	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the stove list so the online icons follow the new state.
			if (intent.getAction().equals(Global.STOVE_STATUS_CHANGED)) {
				Log.d(TAG,
						"wsy broadcast stoveProductActivity action is STOVE_STATUS_CHANGED");
				loadAllStoveInfo();
				mListViewAdapter.notifyDataSetChanged();
			} else {
				Log.d(TAG,
						"wsy broadcast stoveProductActivity action is NOT STOVE_STATUS_CHANGED");
			}
		}
	}
}
