/*
 * Parses message bodies made of tag-length-value entries written as hex text: each entry is a
 * four-character hex tag, a four-character hex length, then that many characters of value. getIE
 * cuts one entry off the front of a string, and parseProc and parse_stove_status loop over a body,
 * advancing by each entry's total length. parseProc passes ordinary entries to the subclass's
 * parseIeProc and descends into descriptor entries, while parse_stove_status fills a Stove from
 * fixed tags instead. Subclasses record an outcome through updateResult, which sets the error code
 * and success flag read by getErrCode and isSuccess.
 */
package com.galnorel.infoelement;

import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.database.Stove;

/**
 * 本类根据通讯协议约定，提供了消息解析的逻辑框架。
 * 需要其它具体解析类，从本类继承。
 * */
public abstract class IEParseBase {
	/** 调试用标签 */
	private static final String TAG = "IEParseBase";
	
	/** 注册方式 */
	public static final int MSG_TAG_REGISTER_TYPE = 0x0000;
	/** 接入IMEI号 */
	public static final int MSG_TAG_ACCESS_ID = 0x0001;
	/** 接入密码 */
	public static final int MSG_TAG_ACCESS_PW = 0x0002;
	/** 注册结果 */
	public static final int MSG_TAG_REGISTER_RC = 0x0003;
	/** IMSI号 */
	public static final int MSG_TAG_IMSI = 0x0004;
	/** 操作系统类型 */
	public static final int MSG_TAG_OS_TYPE = 0x0005;
	/** 接入类型 */
	public static final int MSG_TAG_ACCESS_TYPE = 0x0006;
	/** 验证码 */
	public static final int MSG_TAG_VERIFICATION_CODE = 0x0007;
	
	/** 基站ID */
	public static final int MSG_TAG_MOBILE_STATION_ID = 0x0008;
	/** 移动台号 */
	public static final int MSG_TAG_MSISDN = 0x0009;
	
	/** 登录周期 */
	public static final int MSG_TAG_LOGIN_PERIOD = 0x000A;
	/** 登陆结果 */
	public static final int MSG_TAG_LOGIN_RESULT = 0x000B;
	/** 终端类型 */
	public static final int MSG_TAG_USER_TYPE = 0x000C;
	/** E-mail地址 */
	public static final int MSG_TAG_EMAIL_ADDRESS = 0x000D;
	/** 身份证号 */
	public static final int MSG_TAG_IDENTIFY_ID = 0x000E;
	/** 出生日期 */
	public static final int MSG_TAG_BIRTH_DAY = 0x000F;
	/** 账户级别 */
	public static final int MSG_TAG_ACCOUNT_LEVEL = 0x0011;
	/** 控制动作 */
	public static final int MSG_TAG_CONTROL_ACTION = 0x0012;
	/** 服务中心操作结果 */
	public static final int MSG_TAG_SERVER_OP_RESULT = 0x0013;
	/** 控制结果 */
	public static final int MSG_TAG_CTL_RESULT = 0x0014;
	/** 查询周期 */
	public static final int MSG_TAG_QUERY_PERIOD = 0x0015;
	/** 模块版本号码 */
	public static final int MSG_TAG_MODULE_VERSION = 0x0016;
	/** 模块运行结果 */
	public static final int MSG_TAG_MODULE_OP_RESULT = 0x0017;
	/** 升级文件名 */
	public static final int MSG_TAG_UPGRADE_FILE_NAME = 0x0018;
	/** 统一编码 */
	public static final int MSG_TAG_UNIFIED_CODE = 0x0019;
	/** 业务事务ID */
	public static final int MSG_TAG_TRANSCATION_ID = 0x001A;
	/** 版本号 */
	public static final int MSG_TAG_VERSION_NO = 0x001D;
	
	/** 名字 */
	public static final int MSG_TAG_REAL_NAME = 0x001E;
	/** 性别 */
	public static final int MSG_TAG_SEX = 0x001F;
	/** 年龄 */
	public static final int MSG_TAG_AGE = 0x0020;
	public static final int MSG_TAG_STAR = 0x0021;
	/** 身高 */
	public static final int MSG_TAG_HEIGHT = 0x0022;
	/** 体重 */
	public static final int MSG_TAG_WEIGHT = 0x0023;
	/** 工作 */
	public static final int MSG_TAG_JOB = 0x0024;
	/** 公司 */
	public static final int MSG_TAG_COMPANY = 0x0025;
	/** 电话号码 */
	public static final int MSG_TAG_PHONE_NUMBER = 0x0026;
	/** E-mail */
	public static final int MSG_TAG_E_MAIL = 0x0027;
	/** 设备名称，即控制器名称 */
	public static final int MSG_TAG_CONTROLLER_NAME = 0x0028;
	
	/** 错误代码 */
	public static final int MSG_TAG_ERROR_CODE = 0x002E;
	/** 错误描述 */
	public static final int MSG_TAG_ERROR_DESC_EX = 0x002F;
	
	/** 新密码 */
	public static final int MSG_TAG_NEW_PASSWORD = 0x0030;
	
	/** 热点SSID */
	public static final int MSG_TAG_WIFI_AP_SSID = 0x002C;
	/** 热点密码 */
	public static final int MSG_TAG_WIFI_AP_PASSWORD = 0x002D;
	
	/** 房间个数 */
	public static final int MSG_TAG_ROOM_NUM = 0x0110;
	/** 房间描述 */
	public static final int MSG_TAG_ROOM_DESC = 0x0111;
	/** 房间编号 */
	public static final int MSG_TAG_ROOM_NO = 0x0112;
	/** 房间名 */
	public static final int MSG_TAG_ROOM_NAME = 0x0113;
	/** 房间类型 */
	public static final int MSG_TAG_ROOM_TYPE = 0x0114;
	
	/** 房屋个数 */
	public static final int MSG_TAG_HOUSE_NUM = 0x0101;
	/** 房屋描述 */
	public static final int MSG_TAG_HOUSE_DESC = 0x0102;
	/** 房屋编号 */
	public static final int MSG_TAG_HOUSE_NO = 0x0103;
	/** 房屋名 */
	public static final int MSG_TAG_HOUSE_NAME = 0x0104;
	/** 房屋类型 */
	public static final int MSG_TAG_HOUSE_TYPE = 0x0105;
	/** 房屋信息 */
	public static final int MSG_TAG_HOUSE_INFO = 0x0106;
	/** 房屋地址 */
	public static final int MSG_TAG_HOUSE_LOCATION = 0x0107;
	
	/** 设备个数 */
	public static final int MSG_TAG_DEVICE_NUM = 0x0120;
	/** 设备描述 */
	public static final int MSG_TAG_DEVICE_DESC = 0x0121;
	/** 设备编号 */
	public static final int MSG_TAG_DEVICE_NO = 0x0122;
	/** 设备名称，即控制器名称 */
	public static final int MSG_TAG_DEVICE_NAME = 0x0123;
	/** 设备产商 */
	public static final int MSG_TAG_DEVICE_VENDOR = 0x0124;
	/** 设备类型 */
	public static final int MSG_TAG_DEVICE_TYPE = 0x0125;
	/** 设备版本 */
	public static final int MSG_TAG_DEVICE_VERSION = 0x0126;
	/** 设备ID，如Mac、IMEI等 */
	public static final int MSG_TAG_DEVICE_ID = 0x0127;
	/** 设备状态 */
	public static final int MSG_TAG_DEVICE_STATUS = 0x0128;
	/** 设备状态 */
	public static final int MSG_TAG_DEVICE_STATE = 0x0129;
	
	
	/** 成功标志 */
	protected boolean isSuccess = false;
	/** 错误代码，0为成功，其它均为失败代码 */
	protected int mErrCode = -1;
	
	/** tag域长度4字节 */
	public static final int IE_TAG_LEN = 4;
	/** length长度4字节 */
	public static final int IE_VALUE_LEN = 4;
	
	/** ap属性 */
	public static final String IE_VALUE_ACCESS_TYPE_APP = "0";
	/** 模块属性 */
	public static final String IE_VALUE_ACCESS_TYPE_MODULE = "1";
	
	/** 安卓系统类型 */
	public static final String OS_TYPE_ANDROID = "1";
	/** iOs系统类型 */
	public static final String OS_TYPE_iOS = "2";
	
	/**
	 * 解析ie提供的接口
	 * 需要具体的解析模块提供
	 * @param infoElement 
	 * */
	protected abstract void parseIeProc(InfoElement infoElement); 
	/**
	 * Walks the body entry by entry and hands each plain entry to parseIeProc. Parsing of a body
	 * or descriptor value stops quietly at the first entry getIE cannot read. A null body throws.
	 */
	public void parseProc(String msgBody) {
		
		String curBody = msgBody;	// 初始化消息体
		
		// 检查消息实体剩余长度
		Log.d(TAG,"wf+++  parseProc entry.original message is " + msgBody);
		// The loop ends when the body is used up or getIE returns null; a tail shorter than eight
		// characters, such as "abc", yields null.
		while (curBody.length() > 0) {
			
			Log.d(TAG,"wf+++  parseProc-0: restBody = " + curBody);
			// 从消息体中获取ie
			InfoElement infoElement = getIE(curBody);
			
			// 解析消息的ie是否为空
			if (null == infoElement) {
				// Anything after an unreadable entry is dropped, including readable entries
				// further on, and the caller gets no error for it.
				Log.d(TAG,"wf+++ parse ie failed!!!!");
				break;
			}
			
			// 描述类ie，进入其值继续解析
			int tag = infoElement.getIntTag();
			// A house, room or device descriptor carries nested entries in its value. Those are
			// parsed first, then parsing goes on with the entries after the descriptor.
			if (tag == MSG_TAG_HOUSE_DESC || 
					tag == MSG_TAG_ROOM_DESC ||
					tag == MSG_TAG_DEVICE_DESC) {
				// All three descriptor kinds are handled the same way: their value is parsed as a
				// body of its own and its entries go to the same parseIeProc.
				if (tag == MSG_TAG_HOUSE_DESC) {
					parseProc(infoElement.getValue());
				} else if (tag == MSG_TAG_ROOM_DESC) {
					parseProc(infoElement.getValue());
				} else if (tag == MSG_TAG_DEVICE_DESC) {
					parseProc(infoElement.getValue());
				}
				// Skipping the whole descriptor, nested value included, keeps its inner entries
				// from being read a second time at this level.
				curBody = curBody.substring(infoElement.length());

			} else {
				// Entries reach the subclass in the order they appear, with nested entries
				// delivered before the entries that follow their descriptor.
				parseIeProc(infoElement);

				// 移除消息实体比特流
				curBody = curBody.substring(infoElement.length());
				Log.d(TAG,"wf+++ parseProc-1:curBody = " + curBody);
			}

		}
	}
	
	/**
	 * 实现从board解析状态
	 * */
	protected Stove parse_stove_status(String msgBody) {
		// The Stove is returned even when parsing stops early; fields whose tags never arrived
		// keep their initial values.
		Stove stove = new Stove();
		
		String curBody = msgBody;
		while (curBody.length() > 0)
		{
			InfoElement infoElement = getIE(curBody);
			if(infoElement != null)
			{
				int tag = infoElement.getIntTag();
				String v = infoElement.getValue();
				// Every value is read as hex up front, though tag 0x0013 and the two time tags use
				// the raw text instead.
				int v_int = CommStringUtils.convertStrHex2Int(v);
				Log.d(TAG,"wsy parse_stove_status tag = " + tag + " v = " + v);
				
				// Tags outside this switch are skipped, and descriptor entries are not opened
				// here, unlike in parseProc.
				switch(tag)
				{
					case 0x0001:
						stove.setPowerStatus(v_int);
						break;
					case 0x0002:
						stove.setChildrenLock(v_int);
						break;
					case 0x0003:
						stove.setDisinfect(v_int);
						break;
					case 0x0004:
						stove.setDryingState(v_int);
						break;
					case 0x0005:
						stove.setDisinfectAndDrying(v_int);
						break;
					case 0x0012:
						stove.setCooking(v_int);
						break;
					case 0x0013:
						String smoke_temp = infoElement.getValue();
						// Tag 0x0013 packs two temperatures of two hex digits each, for example
						// "1e28" gives 30 for A and 40 for B; a value of any other length leaves
						// both unset.
						if(smoke_temp.length() == 4)
						{
							String smoke_a_temp = smoke_temp.substring(0, 2);
							int i_smoke_a_temp = CommStringUtils.convertStrHex2Int(smoke_a_temp);
							stove.setSmokeATemperature(i_smoke_a_temp);
							
							String smoke_b_temp = smoke_temp.substring(2, 4);
							int i_smoke_b_temp = CommStringUtils.convertStrHex2Int(smoke_b_temp);
							stove.setSmokeBTemperature(i_smoke_b_temp);
						}
						break;
					// Time values are stored as the raw hex text, not converted to numbers.
					case 0x0014:
						stove.setDisinfectTime(v);
						break;
					case 0x0015:
						stove.setDryingTime(v);
						break;
				}
				
				// 移除消息实体比特流
				curBody = curBody.substring(infoElement.length());
			}
			else
			{
				// ie解析失败，停止解析
				break;
			}
		}
		
		return stove;
	}
	
	/** 
	 * 从数据流开始解析一个ie。
	 * */
	public static InfoElement getIE(final String str) {
		InfoElement stIe = null;
		
		// 判断数据流长度合法性
		Log.d(TAG,"wf+++ getIE-0, Entry, msgBody = " + str);
		// All lengths count characters of the string, since every field is hex text.
		int length = str.length();
		// More than eight characters gives a full entry with a value, exactly eight gives a header
		// with no value, and fewer gives null; for "000C00011" the tag is "000C", the length
		// "0001" reads as 1 and the value is "1".
		if (length > IE_TAG_LEN + IE_VALUE_LEN) {
			stIe = new InfoElement();
			
			// 获取ie的tag
			String strValue = str.substring(0, IE_TAG_LEN);
			stIe.setTag(strValue);
			
			// 获取ie的长度
			strValue = str.substring(IE_TAG_LEN, IE_TAG_LEN + IE_VALUE_LEN);
			stIe.setLen(strValue);
			
			// 获取ie的值
			int valueLen = CommStringUtils.convertStrHex2Int(stIe.getLen());
			// A declared length longer than the text left would make substring throw, so null is
			// returned instead; with "000C00051" the length 5 exceeds the one remaining character.
			if (valueLen < 0 || valueLen > length - IE_TAG_LEN - IE_VALUE_LEN) {
				Log.d(TAG,"wf+++ getIE-1, invalid ie.len = " + stIe.getLen());
				return null;
			}
			strValue = str.substring(IE_TAG_LEN + IE_VALUE_LEN,
					IE_TAG_LEN
					+ IE_VALUE_LEN
					+ valueLen);
			stIe.setValue(strValue);
			
			Log.d(TAG,"wf+++ getIE-2, ie.tag = " + stIe.getTag() + ", ie.len = " +
					stIe.getLen() + ", ie.value = " + stIe.getValue());
			
			// 判断ie合法性
			if (stIe.getTag() == null ||
				stIe.getLen() == null ||
				stIe.getValue() == null) {
				stIe = null;
			}
		} else if (length == IE_TAG_LEN + IE_VALUE_LEN) {
			stIe = new InfoElement();
			
			// 获取ie的tag
			String strValue = str.substring(0, IE_TAG_LEN);
			stIe.setTag(strValue);
			
			// 获取ie的长度
			strValue = "0";
			stIe.setLen(strValue);
			
			// 获取ie的值
			strValue = "";
			stIe.setValue(strValue);
		}
		
		return stIe;
	}
	
	/**
	 * Set only by updateResult, so it stays false until a result entry has been handled.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
	
	/**
	 * Stays -1 until updateResult runs.
	 */
	public int getErrCode() {
		return mErrCode;
	}
	
	/**
	 * update the success flag and errCode
	 * @param strValue
	 */
	protected void updateResult(final String strValue) {
		// The value is read as hex: "cd" gives 205 and failure, while "0000" gives 0 and success.
		mErrCode = CommStringUtils.convertStrHex2Int(strValue);
		if(0 == mErrCode)
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}
		Log.d(TAG, "wsy updateStatus: errCode = " + mErrCode);
		Log.d(TAG, "wsy updateStatus: isSuccess = " + isSuccess);
	}
}
