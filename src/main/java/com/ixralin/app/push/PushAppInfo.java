/*
 * Serializable identity of one app that registers for push, passed as the "appInfo" Intent extra
 * to ServerPushService; the constructor overwrites every empty default.
 */
package com.ixralin.app.push;

import java.io.Serializable;

class PushAppInfo implements Serializable {

	public String mAppId = "";
	public String mCorpId = "";
	public String mSign = "";
	public String mDefLogo = "";//图标id
	public String mPackageName = "";

	public PushAppInfo(String sAppId, String sCorpId, String sSign, String sPackageName, String sDefLogo) {
		mAppId = sAppId;
		mCorpId = sCorpId;
		mDefLogo = sDefLogo;
		mPackageName = sPackageName;
		mSign = sSign;
	}
}
