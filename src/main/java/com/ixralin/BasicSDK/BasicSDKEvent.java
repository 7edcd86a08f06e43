package com.ixralin.BasicSDK;

/**
 * Callbacks the native library calls on BasicSDK.
 */
public interface BasicSDKEvent {

	/**
	 * Reply to a request: errCode and cmd of the reply, and its data.
	 */
	public int receive_callback(int sdkfd, int errCode, int cmd, byte[] pDatBuf, int datLen, long userData);

	/**
	 * A device found by a scan, with the address it answered from.
	 */
	public int scan_callback(int sdkfd, String remoteIP, byte[] pDatBuf, int datLen, long userData);

	/**
	 * A device that reported after Wi-Fi configuration, with the address it answered from.
	 */
	public int conf_callback(int sdkfd, String remoteIP, byte[] pDatBuf, int datLen, long userData);
}
