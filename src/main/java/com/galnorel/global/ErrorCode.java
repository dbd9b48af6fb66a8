/*
 * Turns a server reply's message type and numeric error code into a Chinese message for the user.
 * getString picks a per-type table by msgType and delegates to it. Each table is a switch on
 * errCode, and its default appends the raw code to a generic failure text, so every path returns a
 * non-null string. The same number means different things in different tables: 300 is a missing
 * user for login, a failed user-ID lookup for queries and a registered-but-not-logged-in device
 * for operations. The msgType must therefore match the reply being decoded.
 */
package com.galnorel.global;

import android.util.Log;

public class ErrorCode {
	private static final String TAG = "ErrorCode";
	
	public final static int TYPE_REGISTER = 3;
	public final static int TYPE_LOGIN    = 11;
	public final static int TYPE_QUERY    = 16;
	public final static int TYPE_OPERATOR = 19;
	public final static int TYPE_CONTROL  = 20;
	
	/**
	 * Example: getString(TYPE_QUERY, 200) goes to getStringQuery and returns the not-logged-in
	 * text. getString(7, 200) matches no type constant and falls to the default, which embeds only
	 * the error code.
	 */
	public static String getString(int msgType, int errCode) {
		String errMsg = null;
		Log.d(TAG, "wsy getString, tag = " + msgType + ",errCode = " + errCode);
		
		switch (msgType) {
		case TYPE_REGISTER:
			errMsg = getStringRegister(errCode);
			break;
			
		case TYPE_LOGIN:
			errMsg = getStringLogin(errCode);
			break;
			
		case TYPE_QUERY:
			errMsg = getStringQuery(errCode);
			break;
			
		case TYPE_OPERATOR:
			errMsg = getStringOperator(errCode);
			break;
			
		case TYPE_CONTROL:
			errMsg = getStringControl(errCode);
			break;
			
		// Unknown message types never reach a per-type table, and the msgType itself does not
		// appear in the returned message.
		default:
			errMsg = "未知错误，错误码 = " + errCode;
			break;
		}
		
		return errMsg;
	}

	/**
	 * Both 0 (verification SMS sent) and 3 (registered) map to success texts, so a non-zero code
	 * is not by itself a failure in this table.
	 */
	public static String getStringRegister(int errCode) {
		String errMsg = null;
		switch (errCode) {
			case 0:
				errMsg = "短消息发送成功";
				break;
			case 1:
				errMsg = "用户名已经存在";
				break;
			case 2:
				errMsg = "用户名不合法";
				break;
			case 3:
				errMsg = "注册成功";
				break;
			
			case 11:
				errMsg = "验证码不正确，请重新输入验证码";
				break;
			case 12:
				errMsg = "验证码已过期，请重新获取验证码";
				break;
			case 13:
				errMsg = "用户不存在";
				break;
			case 14:
				errMsg = "用户的电话号码不存在";
				break;
			
			case 100:
				errMsg = "DB连接错误";
				break;
			case 200:
				errMsg = "account表插入失败";
				break;
				
			// Any code not listed, such as 4 or 15, gets the generic registration-failed text with
			// the code appended.
			default:
				errMsg = "注册失败 errCode = " + errCode;
				break;
		}
		return errMsg;
	}
	
	/**
	 * Low codes report the login outcome, 100-series codes report database and device-limit
	 * conditions, and 200-series codes report account, device and version problems. Gaps such as 2
	 * or 4 fall to the default.
	 */
	public static String getStringLogin(int errCode) {
		String errMsg = null;
		switch (errCode) {
			case 0:
				errMsg = "登录成功";
				break;
			case 1:
				errMsg = "登录失败";
				break;
			case 3:
				errMsg = "用户名/用户密码不正确";
				break;
			case 5:
				errMsg = "房间名称/房间序列号不正确";
				break;
				
			case 100:
				errMsg = "DB连接错误";
				break;
			
			case 101:
				errMsg = "SELECT查询无复合条件结果";
				break;
			
			case 106:
				errMsg = "当前设备的用户数达到上限，增加设备失败";
				break;
			case 107:
				errMsg = "当前用户的设备数达到上限，增加设备失败";
				break;
			
			case 200:
				errMsg = "接入密码/用户密码错误";
				break;
			case 203:
				errMsg = "登陆用户名/密码不匹配";
				break;
			case 204:
				errMsg = "设备查询命令超时";
				break;
			case 205:
				errMsg = "用户在其他终端登陆";
				break;
			case 206:
				errMsg = "登陆的用户不存在";
				break;
			case 207:
				errMsg = "增加的设备在服务器没有注册";
				break;
			case 208:
				errMsg = "增加的设备在当前用户下已经存在";
				break;
			case 209:
				errMsg = "删除的设备在当前用户下不存在";
				break;
			case 210:
				errMsg = "[智慧厨房]应用查不到最新版本号";
				break;
				
			case 300:
				errMsg = "用户不存在";
				break;
				
			case 400:
				errMsg = "登陆状态更新出错";
				break;
				
			case 500:
				errMsg = "control_result更新出错！";
				break;
			
			default:
				errMsg = "登录失败，错误码 errCode = " + errCode;
				break;
		}
		return errMsg;
	}
	
	/**
	 * No success code is mapped here, so a 0 comes back as the generic query-failed text with code
	 * 0.
	 */
	public static String getStringQuery(int errCode) {
		String errMsg = null;
		switch (errCode) {
		case 100:
			errMsg = "DB连接错误！";
			break;
		case 200:
			errMsg = "当前用户未登陆！";
			break;
		case 300:
			errMsg = "通过用户名查找不到用户ID！";
			break;
		case 400:
			errMsg = "更新设备APP时间出错！";
			break;
		
		default:
			errMsg = "查询失败 errCode = " + errCode;
			break;
		}
		
		return errMsg;
	}
	

	
	
	/**
	 * Shares most of its 100- and 200-series meanings with getStringLogin. Codes 200, 210, 300 and
	 * 400 differ in wording or meaning, so the two tables have to be edited separately.
	 */
	public static String getStringOperator(int errCode) {
		String errMsg = null;
		switch (errCode) {
		case 0:
			errMsg = "操作成功";
			break;
		case 1:
			errMsg = "操作失败";
			break;
		case 2:
			errMsg = "用户名/设备序列号不正确";
			break;
		case 3:
			errMsg = "用户名/用户密码不正确";
			break;
		case 4:
			errMsg = "房屋名称/房屋序列号不正确";
			break;
		case 5:
			errMsg = "房间名称/房间序列号不正确";
			break;
		case 6:
			errMsg = "设备名称/设备序列号不正确";
			break;
			
		case 9:
			errMsg = "用户不在线";
			break;
		case 10:
			errMsg = "设备不在线";
			break;
			
		case 100:
			errMsg = "DB连接错误！";
			break;
			
		case 101:
			errMsg = "SELECT查询无复合条件结果";
			break;
		
		case 102:
			errMsg = "INSERT出错";
			break;
		case 103:
			errMsg = "UPDATE出错";
			break;
		case 104:
			errMsg = "INSERT/UPDATE出错";
			break;
		case 105:
			errMsg = "DELETE出错";
			break;
			
		case 106:
			errMsg = "当前设备的用户数达到上限，增加设备失败";
			break;
		
		case 107:
			errMsg = "当前用户的设备数达到上限，增加设备失败";
			break;
		
		case 200:
			errMsg = "用户未登陆！";
			break;
		case 201:
			errMsg = "20s内没有查询到设备结果！";
			break;
		case 202:
			errMsg = "设备不存在！";
			break;
		case 203:
			errMsg = "登陆用户名/密码不匹配";
			break;
		case 204:
			errMsg = "设备查询命令超时";
			break;
		case 205:
			errMsg = "用户在其他终端登陆";
			break;
		case 206:
			errMsg = "登陆的用户不存在";
			break;
		case 207:
			errMsg = "增加的设备在服务器没有注册";
			break;
		case 208:
			errMsg = "增加的设备在当前用户下已经存在";
			break;
		case 209:
			errMsg = "删除的设备在当前用户下不存在";
			break;
		case 210:
			errMsg = "GalnoRel.apk应用查不到最新版本号";
			break;
			
		case 300:
			errMsg = "设备状态为注册/未登陆！";
			break;
		case 400:
			errMsg = "control_command插入出错！";
			break;
		case 500:
			errMsg = "control_result更新出错！";
			break;
		
		default:
			errMsg = "控制命令执行失败 errCode = " + errCode;
			break;
		}
		
		return errMsg;
	}
	
	/**
	 * Results of a device control command: 0 is success, 1 to 5 say where the failure arose
	 * (server, connection, device, invalid or unrecognised command), and anything else gets the
	 * generic text.
	 */
	public static String getStringControl(int errCode) {
		String errMsg = null;
		switch (errCode) {
		case 0:
			errMsg = "成功";
			break;
		case 1:
			errMsg = "服务器处理异常";
			break;
		case 2:
			errMsg = "设备连接故障";
			break;
		case 3:
			errMsg = "设备处理异常";
			break;
		case 4:
			errMsg = "无效的控制命令，例如关闭已经关闭的设备";
			break;
		case 5:
			errMsg = "设备无法识别的命令";
			break;
			
		default:
			errMsg = "控制失败 errCode = " + errCode;
			break;
		}
		
		return errMsg;
	}
}
