/*
 * Keeps the server-assigned push token in memory and in the PushMessage preferences, and declares
 * the hooks MessageThread calls for the network check and for each incoming message.
 */
package com.ixralin.app.push;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

/*
 * 推送服务基类：保存推送令牌，声明MessageThread要用的方法
 */
public abstract class ServerPushServiceBase extends Service {

	// 当前推送令牌（服务器分配）
	protected volatile String sTokenId = "";

	/**
	 * Static, so it works without a running service; a token that was never stored reads as "".
	 */
	public static String getPushTokenId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		if (sp == null)
			return "";
		return sp.getString("TokenId", "");
	}

	// 保存服务器分配的新令牌（MessageThread调用）
	void setPushTokenId(String sToken) {
		if (sToken == null)
			sToken = "";
		// Preferences are written before the field, so sTokenId only ever holds a token that has
		// already been committed.
		SharedPreferences sp = getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("TokenId", sToken);
			editor.commit();
		}
		sTokenId = sToken;
	}

	/**
	 * Checked by MessageThread before every round; false skips all of that round's requests.
	 */
	public abstract boolean isNetworkAvailable();

	protected abstract void postNotifyMessage(int nodifyid, String sLocalId, String sAction, String sLogo, String sNotifyData,
			String sTickMsg, String sTitle, String sClient, String sContent, String sMsgId);

	protected abstract void NotificatioMessage(String sLocalId, String sAction, String sLogo, String sTickMsg, String corpId,
			String appId, String title, String abstractStr, String content, String sMsgId);
}
