/*
 * Holds one SDK reply; BasicSDK's receive_callback overwrites these public fields in place.
 */
package com.ixralin.BasicSDK;

public class ResponseObject {
	//收到SDK的返回码；
	public int retCode;
	
	//收到SDK的返回命令码；
	public int retCmd;
	
	//收到SDK的返回数据；
	public byte[] retData;
	
	public ResponseObject(int retCmd, int retCode, byte[] retData){
		this.retCmd = retCmd;
		this.retCode = retCode;
		this.retData  = retData;
	}
}
