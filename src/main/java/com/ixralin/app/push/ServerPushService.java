/*
 * Background service that keeps the push client thread running and turns received messages into
 * notifications. onCreate schedules a repeating alarm, creates a partial wake lock and builds the
 * MessageThread through resetClient. onStartCommand handles "TICK" and "RESET" commands and
 * forwards app registrations. onDestroy stops the thread, releases the lock and cancels the alarm.
 * Received messages come in through the NotificatioMessage override, which posts a notification
 * that opens PushActivity and then passes the texts to a main-thread handler.
 */
package com.ixralin.app.push;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.ResourceUtil;
import com.ixralin.app.push.receiver.TickAlarmReceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerPushService extends ServerPushServiceBase {

    private static final String TAG = "ServerPushService";
    
    /**
     * This field is set once when the class initializes, so later changes to
     * PushIConstants.PushAddress never reach it. getServerAddress reads the current values
     * instead.
     */
    public final static String remoteAddress= PushIConstants.PushAddress;//推送服务地址
    
    public final static int remotePort = PushIConstants.PushPort;
    KeyguardManager.KeyguardLock keyguardLock;
    PowerManager.WakeLock wakeLock;
    public static boolean getCommonStatus(Context context){
    	SharedPreferences  rPreferences = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		// Returns false when "CommonStatus" has never been written.
		boolean bFlag =rPreferences.getBoolean("CommonStatus",false);
		Log.i("hw", bFlag+"CommonStatus");
		return  bFlag;
    }
    public static void setCommonStatus(Context context,boolean  bFlag){
    	SharedPreferences preferences = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = preferences.edit();
    	edit.putBoolean("CommonStatus", bFlag);
    	// commit writes synchronously, so the flag is stored before the method returns.
    	edit.commit();
    }
	private MessageThread messageThread = null;
	// 在主线程中把收到的消息交给pushMessage
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 is the only message type. NotificatioMessage sends it with a three-element array:
			// title, abstract, content.
			if (msg.what == 1) {
				String[] strs = (String[])msg.obj;
				pushMessage(strs[0], strs[1], strs[2]);
								
			}
		}
	};
	/**
	 * Does nothing here; it runs on the main thread once for each received message.
	 */
	public void pushMessage(String title,String abstractStr, String content) {}
	
	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}
	/**
	 * Binder returned to bound clients. Each call delegates to the static preference helpers, with
	 * this service as the context.
	 */
	IServicePush.Stub stub = new IServicePush.Stub() {
        
        @Override
        public void iSetEanbled(boolean bRun) throws RemoteException {
            setEanbled(ServerPushService.this, bRun);
        }
        
        @Override
        public boolean iIsEanbled() throws RemoteException {
            return isEanbled(ServerPushService.this);
        }
        
        @Override
        public boolean iGetCommonStatus() throws RemoteException {
        	return getCommonStatus(ServerPushService.this);
        }
        
        @Override
        public void iSetCommonStatus(boolean status) throws RemoteException{
        	setCommonStatus(ServerPushService.this,status);
        }
        
        @Override
        public String iGetPushTokenId() throws RemoteException{
        	return getPushTokenId(ServerPushService.this);
        }
    };
	/**
	 * Writes the "OpenFlag" that isEanbled, PushManager.isPushEnabled and PushApplication.openPush
	 * read. A false value blocks later registrations and starts, but does not stop a service that
	 * is already running.
	 */
	public static void setEanbled(Context context, boolean bRun) {
		SharedPreferences sp = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("OpenFlag", bRun);
			editor.commit();
		}
	}
	
	public static boolean isEanbled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PushMessage", Context.MODE_PRIVATE);
		boolean bFlag = true;
		if (sp != null){
			// Defaults to true, matching PushManager.isPushEnabled.
			bFlag = sp.getBoolean("OpenFlag", true) ;
			Log.i("hw", "推送值"+context.toString()+bFlag);
	}
		return bFlag;

	}

	/**
	 * Unregisters itself on its first broadcast, so it handles at most one broadcast per
	 * registration.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (keyguardLock != null)
				keyguardLock.reenableKeyguard();

			unregisterReceiver(screenReceiver);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// The alarm is scheduled before the client is built, so ticks still arrive if resetClient
		// fails.
		setTickAlarm();
		PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		// The lock is created here but acquired only on "TICK" or "RESET", and it is released by
		// tryReleaseWakeLock.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");

		resetClient();
	}
	
	/**
	 * 检测时钟服务,5分钟一次
	 */
	protected PendingIntent tickPendIntent;

	protected void setTickAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, TickAlarmReceiver.class);
		// 获取定时器 闹钟管理的意图
		tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime = System.currentTimeMillis();
		// 5 * 60 * 1000 = 300000 ms. The first trigger is now, and RTC_WAKEUP wakes the device for
		// each one.
		long intevel = 5*60*1000;///启动每隔5分钟检测时钟服务
		// 实现重复触发（闹钟提醒）
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, intevel, tickPendIntent);
	}
	
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("test","on statr Command=1");
		// The system passes a null intent when it restarts a sticky service, so there is no
		// command to handle.
		if (intent == null)
			return START_STICKY;

		String sCmd = intent.getStringExtra("CMD");
		if (sCmd == null)
			sCmd = "";

		// "TICK" only takes the wake lock, while "RESET" also rebuilds the client. The lock stays
		// held until trySystemSleep or onDestroy releases it.
		if (sCmd.equals("TICK")) {
			if (wakeLock != null && !wakeLock.isHeld())
				wakeLock.acquire();
		}
		if (sCmd.equals("RESET")) {
			if (wakeLock != null && !wakeLock.isHeld())
				wakeLock.acquire();
			resetClient();
		}
		// The appInfo from PushManager.startWork is dropped when no thread exists.
		if (intent.hasExtra("appInfo") && messageThread != null)
			messageThread.addNotify((PushAppInfo) intent.getSerializableExtra("appInfo"));
		// The result comes from ServerPushServiceBase, which receives START_REDELIVER_INTENT in
		// place of the incoming flags.
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			Log.d("test","push service is unbind");
			// Same teardown as resetClient and onDestroy. Exceptions are ignored, and because the
			// return is in finally, the base result is always returned.
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {

		} finally {
			return super.onUnbind(intent);
		}
	}

	protected void resetClient() {
		// 重建客户端

		try {
			// The old thread is stopped first so that only one client runs. Failures while
			// stopping are ignored so that a new client is still built.
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e1) {
		}

		Log.d("test","rest client");
		// The token is refreshed before each new thread is built.
		sTokenId = getPushTokenId(this);
		String sAddress = getServerAddress();

		try {
			Log.d("test","test ip="+sAddress);
			messageThread = new MessageThread(this, sAddress);
			// Registers the default identity from PushIConstants, signed with the MD5 of PushKey
			// and with an empty logo. Further registrations arrive through onStartCommand.
			messageThread.addNotify(new PushAppInfo(PushIConstants.PushAppId,PushIConstants.PushCorpId,MD5.getMD5String(PushIConstants.PushKey),getPackageName(),""));//此处传入注册信息（接入方）
			messageThread.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e1) {
		}

		// Cancelling uses the PendingIntent stored by setTickAlarm.
		tryReleaseWakeLock();
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(tickPendIntent);

		Log.i("hw","onDestroy");
		super.onDestroy();
	}

	protected void tryReleaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	@Override
	public boolean isNetworkAvailable() {
		// Becomes true as soon as any network reports CONNECTED. It stays false when there is no
		// ConnectivityManager or no networks.
		boolean networkAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
			if (net_info != null) {
				for (int i = 0; i < net_info.length; i++) {
					if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
						networkAvailable = true;
						break;
					}
				}
			}
		}
		return networkAvailable;
	}

	private String getServerAddress() {

		return "http://" + PushIConstants.PushAddress + ":" + PushIConstants.PushPort;
	}

	

	/**
	 * Parses length bytes starting at offset into a DOM. DOCTYPE declarations are refused and
	 * entity references are not expanded. On a parse or close failure the original is logged and a
	 * new exception of the same type is thrown without the message.
	 */
	public static Document getXmlDoc(byte[] xml, int offset, int length) throws Exception {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		domfac.setExpandEntityReferences(false);
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder dombuilder = null;
		try {
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		InputStream is = new ByteArrayInputStream(xml, offset, length);
		Document doc;
		try {
			doc = dombuilder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new SAXException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		return doc;

	}

	/**
	 * Same steps as the byte overload, after encoding the string as UTF-8.
	 */
	public static Document getXmlDoc(String str) throws Exception {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		domfac.setExpandEntityReferences(false);
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder dombuilder = null;
		try {
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		InputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
		Document doc;
		try {
			doc = dombuilder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new SAXException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		return doc;

	}

	public void trySystemSleep() {
		tryReleaseWakeLock();
	}
	
	/**
	 * NotificatioMessage increments this to give each notification its own id and request code: 0,
	 * 1, 2 and so on.
	 */
	int notifyId = 0;

	/**
	 * 在通知栏显示推送消息，点击后打开PushActivity
	 */
	@Override
	protected void postNotifyMessage(int nodifyid, String sLocalId,String sAction, String sLogo, String sNotifyData, String sTickMsg, String sTitle,
			String sClient, String sContent,String sMsgId) {

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// A tap opens PushActivity with the content JSON in "extra", and msgId and localId are
			// sent along.
			intent.setComponent(new ComponentName(this.getPackageName(),PushActivity.class.getName()));

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Calendar c=Calendar.getInstance();
			String dateStr="";
			
			intent.putExtra("extra",sContent);
			intent.putExtra("msgId",sMsgId);
			intent.putExtra("localId",sLocalId);
			// Only this one corp id gets a time. Months are unpadded and shifted by one because
			// Calendar counts them from 0, so January shows as 1. Hour and minute are padded to
			// two digits, so 9:05 becomes 09:05.
			if(PushIConstants.PushCorpId.equals("10006")){
				dateStr = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DATE) + " " + String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE)); // 消息日期
				intent.putExtra("time",dateStr);
			}else{
				intent.putExtra("time","");
			}
			// nodifyid is the request code, so each notification keeps its own extras despite
			// FLAG_UPDATE_CURRENT.
			PendingIntent contentIntent = PendingIntent.getActivity(this, nodifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			 int icon = PushIConstants.PushIcon==0?ResourceUtil.getDrawableId(this, "icon"):PushIConstants.PushIcon;
			 
			Notification notification = new Notification(icon, PushIConstants.PushAppTitle, System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(getPackageName(), ResourceUtil.getLayoutId(this, "item_push_notification"));
			contentView.setImageViewResource(ResourceUtil.getId(this, "image"), icon);
			// sClient holds the abstract text passed from NotificatioMessage.
			contentView.setTextViewText(ResourceUtil.getId(this, "notificat_context"), sClient);
			contentView.setTextViewText(ResourceUtil.getId(this, "notificat_title"), sTitle);
			
			int  hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			// Manual zero padding, so hour 7 and minute 4 display as "07:04".
			contentView.setTextViewText(ResourceUtil.getId(this, "notificat_time"),(hour<10?("0"+hour):hour)+ ":"+(min<10?("0"+min):min) );
			notification.contentView= contentView;  

			notification.defaults = Notification.DEFAULT_SOUND;
			// Assigning replaces all flags with auto-cancel alone, so a tap dismisses the
			// notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			notification.contentIntent = contentIntent;
			NotificationManager messageNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			messageNotificationManager.notify(nodifyid, notification);
		} catch (Exception e) {
			Log.d("postNotifyMessage", e.getMessage());
		}
	}

	@Override
	protected void NotificatioMessage(String sLocalId,String sAction, String sLogo, String sTickMsg, String corpId, String appId, String title, String abstractStr,
			String content,String sMsgId) {
		
		// 发通知消息
		postNotifyMessage(notifyId++,sLocalId, sAction, sLogo, "", sTickMsg, title, abstractStr, content,sMsgId);
		// The texts go through the handler so that pushMessage runs on the main thread after the
		// notification is posted.
		Message message = handler.obtainMessage();  
		  message.what = 1;  
		  message.obj = new String[]{title,abstractStr,content};  
		  handler.sendMessage(message);  
	}

}
