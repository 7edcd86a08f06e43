// Stands in for the phone's Wi-Fi link, set on Robolectric's shadows: connected to one network,
// with DHCP info on loopback (so AirKiss's broadcast address is 127.0.0.1) and a scan that holds
// that network.
package pagestub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

public class Phone {

    /** Connects the phone to the 2.4 GHz network ssid. */
    public static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:01:01");
        // Only WifiManager's shadow changes here. When a real phone joins a network,
        // ConnectivityManager's network info changes too, but that state is left as it was.
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, first byte lowest as Android stores it
        dhcp.netmask = 0xffffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
    }
}
