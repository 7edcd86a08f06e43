/*
 * Serializable bundle of ids, key, package name, ticker text and the activity class that a
 * notification opens. PushManager.NotifyMessage reads only the ticker text and that class. mIcon
 * is public, and the constructor does not set it.
 */
package com.ixralin.app.push;

import java.io.Serializable;

/*
 * 对话框属性，通知栏信息
 * 
 */
public class PushNotificationBuilder implements Serializable {

	private static final long serialVersionUID = -3535246670057133145L;
	private String mCorpId = "";
	private String mAppId = "";
	private String mCorpKey = "";
	private String mLogo = "";
	private String mPackName = "";
	private String mTickerText = "";
	/**
	 * Returned by getNotifyClass; when it is null, PushManager.NotifyMessage fails and returns
	 * false.
	 */
	Class<?> mCallClass;

	public int mIcon = 0;// 图标

	public PushNotificationBuilder(String sCorpId, String sAppId, String sCorpKey,String sPackName, String sTickerText,String sLogo, Class<?> callClass) {

		mCorpId = sCorpId;
		mAppId = sAppId;
		mCorpKey = sCorpKey;
		mCallClass = callClass;
		mPackName = sPackName;
		mLogo = sLogo;
		mTickerText = sTickerText;
	}

	public String getTickerText() {
		return mTickerText;
	}

	public Class<?> getNotifyClass() {
		return mCallClass;
	}

	public String getCorpId() {
		return mCorpId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getCorpKey() {
		return mCorpKey;
	}

	public String getPackName() {
		return mPackName;
	}

	public String getLogo() {
		return mLogo;
	}

}
