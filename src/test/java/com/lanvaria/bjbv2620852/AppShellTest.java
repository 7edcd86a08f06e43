/*
 * Checks end to end that the started app, called through Cordova's bridge as its page would call
 * it, answers Hello's ssid action with the phone's connected SSID as a success string.
 */
package com.lanvaria.bjbv2620852;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import pagestub.CordovaPage;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startedAppAnswersSsidThroughHello() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home Net");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        CordovaPage page = new CordovaPage();
        // The reply is null if no callback comes within 5 seconds, and a null reply fails both
        // equality checks below.
        String reply = page.result(page.exec("Hello", "ssid", "[]"), 5000);

        assertEquals("success: " + info.getSSID(), reply);
        // The reply keeps the quotes that getSSID puts around a known name: "Home Net" comes back
        // as "\"Home Net\"".
        assertEquals("success: \"Home Net\"", reply);
    }
}
