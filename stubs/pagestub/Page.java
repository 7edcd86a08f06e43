// Stands in for the app's web page: started by the README's start command (mvn test -Dtest=Page),
// it starts MainActivity under Robolectric on a phone joined to the network -Dssid, places a device
// waiting for that network (-Dnetwork.password, by default -Dpassword) on the LAN and one for
// topband's smart configuration, then calls Hello's ssid, greet and topband through Cordova's bridge
// with -Dpassword and prints what the page receives for each.
package pagestub;

import com.example.plugin.DLResponse;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkstub.Lan;

@RunWith(RobolectricTestRunner.class)
public class Page {

    @Test
    public void start() throws Exception {
        String ssid = System.getProperty("ssid", "Home");
        String password = System.getProperty("password", "secret-1");
        String network = System.getProperty("network.password", password);
        PrintStream out = System.out;
        Phone.joinWifi(ssid);
        Lan.placeDevice("SN-0001", "Lamp", ssid, network);
        try (TopbandDevice device = new TopbandDevice("a4cf12b3c4d5", ssid, network)) {
            CordovaPage page = new CordovaPage();
            String args = "[" + org.json.JSONObject.quote(password) + "]";
            // A page's cordova.exec returns at once and reports through callbacks, but here each
            // call waits for its result, or its timeout, before the next one starts.
            String ssidResult = page.result(page.exec("Hello", "ssid", "[]"), 5000);
            String greet = page.result(page.exec("Hello", "greet", args), 10000);
            String topband = page.result(page.exec("Hello", "topband", args), 15000);
            out.println("page received for ssid:    " + ssidResult);
            out.println("page received for greet:   " + (greet != null ? greet
                    : "nothing (DLResponse.status " + DLResponse.status + ")"));
            out.println("page received for topband: " + (topband != null ? topband : "nothing"));
        }
    }
}
