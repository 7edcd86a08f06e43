package com.ixralin.BasicSDK;

import com.ixralin.bean.SmartDevice;

/**
 * 接收扫描到的设备实例
 * 
 */
public interface ScanningResponseDevice {

	/**
	 * 获取到扫描的设备实例
	 */
	public void onScanning(SmartDevice device);
}
