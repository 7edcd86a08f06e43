/*
 * Application subclass that starts or stops ServerPushService on request and lets the host
 * override the static push settings in PushIConstants.
 */
package com.ixralin.app.push;

import android.app.Application;
import android.content.Intent;

import com.ixralin.Charset.StringUtils;

public class PushApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void openPush() {
		// The service starts only when the "OpenFlag" preference allows it, and that flag is
		// enabled by default.
		if (ServerPushService.isEanbled(this)) {
			Intent i = new Intent(this, ServerPushService.class);
			this.startService(i);

		}
	}

	public void closePush() {
		Intent i = new Intent(this, ServerPushService.class);
		this.stopService(i);
		
	}
	
	// 非空或非0的参数覆盖默认推送配置
	public void setPushAppParameter(int PushIcon, String PushAppTitle, String PushAddress, int PushPort, String PushAppId,
			String PushCorpId, String PushKey)
	{
		// A zero int or empty string keeps the current value. For example, passing 0 and empty
		// strings everywhere except the port changes only the port. The service reads these values
		// when it builds its client, so call this before starting it.
		if(PushIcon!=0)
		{
			PushIConstants.PushIcon = PushIcon;
		}
		
		if(!StringUtils.isEmpty(PushAppTitle)){
			PushIConstants.PushAppTitle = PushAppTitle;
		}
		if(!StringUtils.isEmpty(PushAddress)){
			PushIConstants.PushAddress = PushAddress;
		}
		if(PushPort!=0)
		{
			PushIConstants.PushPort = PushPort;
		}
		if(!StringUtils.isEmpty(PushAppId)){
			PushIConstants.PushAppId = PushAppId;
		}
		if(!StringUtils.isEmpty(PushCorpId)){
			PushIConstants.PushCorpId = PushCorpId;
		}
		if(!StringUtils.isEmpty(PushKey)){
			PushIConstants.PushKey = PushKey;
		}
		
		
	}
}
