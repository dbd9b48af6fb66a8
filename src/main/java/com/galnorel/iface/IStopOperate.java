/*
 * Declares one callback method that implementers provide; it takes no arguments and returns
 * nothing.
 */
package com.galnorel.iface;

public interface IStopOperate {
	public void stopOperateCallback();
}
