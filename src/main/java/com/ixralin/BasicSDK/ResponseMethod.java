package com.ixralin.BasicSDK;

/**
 * T is the type of obj passed to success. Raw implementers, such as DLResponse, receive it as
 * Object.
 */
public interface ResponseMethod<T> {

	/**
	 * 请求成功时回调。
	 * 
	 * @param code 返回码
	 * @param obj 返回的数据
	 */
	public void success(int code, T obj);

	/**
	 * 请求失败时回调。
	 * 
	 * @param code 返回的错误码
	 */
	public void failure(int code);
}
