package com.ixralin.BasicSDK;

import com.ixralin.bean.SmartDevice;

/**
 * 接收配置好的设备实例
 * 
 */
public interface ConfigResponseDevice {

	/**
	 * 获取到配置好的设备实例
	 */
	public void onConfiging(SmartDevice device);

}
