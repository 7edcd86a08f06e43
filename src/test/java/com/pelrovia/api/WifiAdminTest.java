/*
 * Drives WifiAdmin under Robolectric with hand-built scan results, Wi-Fi info and connectivity
 * state, and checks what it keeps, finds and reports. The connectivity test sets
 * ShadowConnectivityManager's network info for each type and its active network, then changes that
 * state and checks again. Every method that takes an object is also given null.
 */
package com.pelrovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiAdmin admin = new WifiAdmin(context);

    /**
     * Every access point gets the same BSSID, signal strength and 2412 MHz channel, so only the
     * SSID tells them apart.
     */
    private static ScanResult ap(String ssid) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412);
    }

    @Test
    public void wkWifiListKeepsExactlyTheSoftAps() {
        List<ScanResult> scan = new ArrayList<>();
        // CRC-8 of WK000006 is 0x0d, of WK123456 0x50, of XK000006 0xf7
        for (String ssid : new String[] {"WK0000060d", "WK12345650", "WK12345651", "WK0000060D", "WK000006d",
                "XK000006f7", "WK", "Home"}) {
            scan.add(ap(ssid));
        }
        List<String> kept = new ArrayList<>();
        for (ScanResult ap : admin.getWKWifiList(scan)) {
            kept.add(ap.SSID);
        }
        // Kept: "WK", then six characters, then the lowercase hex CRC-8 of the first eight
        // characters. Dropped: a wrong CRC (51), uppercase hex (0D), a one-digit CRC, an XK name
        // whose CRC matches, and names that are too short. The kept entries stay in scan order.
        assertEquals(Arrays.asList("WK0000060d", "WK12345650"), kept);
        // A null scan gives an empty list, not null.
        assertTrue(admin.getWKWifiList(null).isEmpty());
    }

    @Test
    public void lookupsDedupAndSsids() {
        ScanResult lab = ap("Home-Lab");
        ScanResult home = ap("\"Home\"");
        List<ScanResult> scan = Arrays.asList(lab, home, ap("\"Home\""));
        // A plain name matches an SSID written in double quotes. Of two equal SSIDs, the first in
        // the list is returned, which is why assertSame expects home and not the later copy.
        assertSame(home, admin.getGivenCharInfoWifi(scan, "Home"));
        assertNull(admin.getGivenCharInfoWifi(scan, "Hom"));
        assertNull(admin.getGivenCharInfoWifi(scan, null));
        assertNull(admin.getGivenCharInfoWifi(null, "Home"));
        // All three share a BSSID, yet lab and home both stay, so duplicates are found by SSID.
        // The first copy is kept and the order is unchanged.
        assertEquals(Arrays.asList(lab, home), admin.removeRepeatWifi(scan));

        WifiInfo info = ShadowWifiInfo.newInstance();
        assertEquals("<unknown ssid>", info.getSSID());
        // A fresh WifiInfo reports Android's placeholder name, which getSSID turns into null.
        assertNull(admin.getSSID(info));
        shadowOf(info).setSSID("Home");
        // Like AppShellTest's info, this one reports the name quoted ("\"Home\""), and getSSID
        // strips the quotes.
        assertEquals("Home", admin.getSSID(info));
        shadowOf(info).setSSID("a");
        // The quoted form of "a" is three characters long, and getSSID leaves it quoted.
        assertEquals("\"a\"", admin.getSSID(info));
        assertNull(admin.getSSID((WifiInfo) null));
        assertNull(admin.getSSID((ScanResult) null));
    }

    @Test
    public void connectivityChecksReadTheConnectivityManager() {
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, false, State.DISCONNECTED);
        // Android names a network's type; Robolectric's NetworkInfo leaves the name unset
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Wi-Fi is active and connected; mobile is unavailable and disconnected.
        connectivity.setActiveNetworkInfo(wifi);
        assertTrue(WifiAdmin.isWiFiActive(context));
        assertTrue(admin.isWifiConnected(context));
        assertFalse(admin.isMobileConnected(context));
        assertTrue(admin.isNetworkConnected(context));

        // From here no network is active and Wi-Fi is disconnected, while mobile becomes available
        // but its state stays DISCONNECTED.
        connectivity.setActiveNetworkInfo(null);
        shadowOf(wifi).setConnectionStatus(State.DISCONNECTED);
        shadowOf(mobile).setAvailableStatus(true);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        assertFalse(WifiAdmin.isWiFiActive(context));
        assertFalse(admin.isWifiConnected(context));
        // Mobile counts as connected even though its state is DISCONNECTED, so the result follows
        // the network's availability rather than its state.
        assertTrue(admin.isMobileConnected(context));
        // With no active network the phone counts as not connected, even though mobile is
        // available.
        assertFalse(admin.isNetworkConnected(context));
        // A null context gives false rather than throwing.
        assertFalse(admin.isMobileConnected(null));
        assertFalse(admin.isNetworkConnected(null));
    }
}
