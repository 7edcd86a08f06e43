/*
 * Static entry points for push registration and for showing one notification. registerPushMessage
 * checks the stored enable flag, signs the corp id and app id with the key, wraps the result in a
 * PushAppInfo and sends it to ServerPushService in a start intent. NotifyMessage builds a
 * notification whose tap opens the builder's activity with the content in the "extra" and "time"
 * extras that PushActivity reads. The enable flag lives in the "PushMessage" preferences, which
 * ServerPushService also uses.
 */
package com.ixralin.app.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.ResourceUtil;

import java.util.Date;
import java.util.List;

/*
 * 手机push消息管理类
 *
 */
@SuppressLint("NewApi")
@TargetApi(11) 
public class PushManager {

	/**
	 * 注册手机message推送
	 * 
	 * @param sCorpId
	 *            注册的公司Id
	 * @param sCorpKey
	 *            公司认证安全码
	 */
	public static boolean registerPushMessage(Context context, String sCorpId, String sCorpKey, String sAppId, String sDefLogo,
			String sAppTitle, String sNotifityAction) {
		// Returns false without contacting the service when "OpenFlag" was stored as false, which
		// ServerPushService.setEanbled does.
		if (!isPushEnabled(context))
			return false;

		// The signature input is the corp id followed by the app id and a fixed suffix, and the
		// corp key is passed to MD5.getMD5String as its third argument.
		String sNewCorpKey = sCorpId + sAppId + "YOUR_SIGN_SALT";
		String sSign = MD5.getMD5String(sNewCorpKey, "", sCorpKey); // 认证签名
		PushAppInfo appInfo = new PushAppInfo(sAppId, sCorpId, sSign, context.getPackageName(), sDefLogo);
		return startWork(context, appInfo, sAppTitle, sNotifityAction);
	}

	public static boolean unRegisterPushMessage(Context context, String sCorpId, String sAppId) {
		return true;
	}

	// 开始工作
	public static boolean startWork(Context context, PushAppInfo appInfo, String sNotifityAction, String sAppTitle) {

		// onStartCommand adds this appInfo to the running message thread only when a thread
		// exists.
		Intent i = new Intent(context, ServerPushService.class);
		i.putExtra("appInfo", appInfo);
		context.startService(i);
		return true;
	}

	// 是否允许Push
	public static boolean isPushEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		// A missing preferences object or an absent key both count as enabled.
		boolean bFlag = true;
		if (sp != null)
			bFlag = sp.getBoolean("OpenFlag", bFlag);
		return bFlag;
	}

	public static void setTags(Context context, List<String> tags) {
	}

	public static void delTags(Context context, List<String> tags) {
	}

	public static void activityStarted(Activity activity) {
	}

	public static void activityStoped(Activity activity) {
	}

	public static void setNotificationBuilder(Context context, int nId, PushNotificationBuilder builder) {
	}

	public static void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {

	}

	public static void setMediaNotificationBuilder(Context context, PushNotificationBuilder builder) {

	}

	/**
	 * 显示通知
	 * 
	 * @param sMsgId
	 *            消息代码
	 * @param msgTitle
	 *            消息标题
	 * @param sAbstract
	 *            消息摘要
	 * @param sContent
	 *            消息内容
	 */
	@SuppressLint("NewApi")
	public static boolean NotifyMessage(Context context, PushNotificationBuilder builderInfo, String sMsgId, String msgTitle, String sAbstract,
			String sContent) {

		boolean bOk = false;
		try {

			// The extras are collected in a separate intent and copied into showIntent by
			// putExtras.
			Intent extra = new Intent();
			extra.putExtra("extra", sContent);
			extra.putExtra("time", "");

			Intent showIntent = new Intent(Intent.ACTION_MAIN);
			showIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The target is the builder's notify class within this package. A null builder or
			// class throws, the exception is swallowed, and the method returns false.
			showIntent.setComponent(new ComponentName(context.getPackageName(), builderInfo.getNotifyClass().getName()));

			showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			Date now = new Date();
			// The current millisecond time, cast to int, serves as both the PendingIntent request
			// code and the notification id. Each call therefore gets its own notification and its
			// own pending extras, and FLAG_UPDATE_CURRENT does not overwrite an earlier one.
			int msgId = (int) now.getTime();

			PendingIntent messagePendingIntent = PendingIntent.getActivity(context, msgId, showIntent.putExtras(extra), PendingIntent.FLAG_UPDATE_CURRENT);
			
			 // When PushIcon is 0, the drawable named "icon" is used.
			 int icon = PushIConstants.PushIcon==0?ResourceUtil.getDrawableId(context, "icon"):PushIConstants.PushIcon;
			
			Notification.Builder nbuilder = new Notification.Builder(context).setTicker(builderInfo.getTickerText()).setSmallIcon(icon);
			Notification messageNotification = nbuilder.setContentIntent(messagePendingIntent).setContentTitle(msgTitle).setContentText(sAbstract).build();
			
			NotificationManager messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			messageNotificationManager.notify(msgId, messageNotification);

			// bOk is set only here, so any exception above leaves the result false.
			bOk = true;
		} catch (Exception e) {

		}
		return bOk;
	}

}
