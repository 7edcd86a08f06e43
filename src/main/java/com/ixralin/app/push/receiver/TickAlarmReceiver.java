/*
 * Turns each alarm broadcast into a startService call on ServerPushService carrying the extra CMD
 * set to "TICK", which starts the service if it is not running.
 */
package com.ixralin.app.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixralin.app.push.ServerPushService;

/*
 * 定时器广播：唤醒推送服务（CMD=TICK）
 */
public class TickAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, ServerPushService.class);
		i.putExtra("CMD", "TICK");
		context.startService(i);
	}
}
