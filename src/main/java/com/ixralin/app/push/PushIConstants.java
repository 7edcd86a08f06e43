/*
 * Mutable static push defaults, read by ServerPushService and PushManager and overwritten by
 * PushApplication.setPushAppParameter.
 */
package com.ixralin.app.push;

public class PushIConstants {

	/**
	 * Zero means no custom icon, and notifications then use the drawable named "icon".
	 */
	public static  int PushIcon;//图标
	public static String PushAppTitle = "示例推送消息";//当前app标题，用在消息推送接收显示
	
	public static String PushAddress = "acc.psh.example";//推送服务器地址
	public static int PushPort = 13121;//端口号
	
	public static String PushAppId = "1";// 应用id
	public static String PushCorpId = "1";// 开发者的公司id
	public static String PushKey = "YOUR_PUSH_KEY";// 开发者的密钥
}
