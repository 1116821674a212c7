package com.common.evrelin.basic.callback;

/**
 * 回调接口
 */
public interface BackCallback {
	/** 回调 */
	public void callback();
}
