package com.galnorel.iface;

/**
 * Callback asked before a custom button action runs; returning false blocks that action.
 */
public interface ICustButtonOperate {
	/***
	 * 返回值
	 * true 允许操作
	 * false 不允许操作
	 */
	public boolean custButtonOperate(final int btnType, final int btnState);
	
}
