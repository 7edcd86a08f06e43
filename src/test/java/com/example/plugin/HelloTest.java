/*
 * Drives the Hello plugin's actions through a CordovaPage: exec starts a call and returns a
 * handle, and result waits up to the given milliseconds for its answer, giving null if none came.
 * Phone sets the network the phone is on, and Lan and TopbandDevice play devices waiting there for
 * a password. greet and topband must answer only on a matching password, ssid must stop a running
 * topband search, and bad input or a held port must give errors.
 */
package com.example.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixralin.BasicSDK.DataConstant;

import java.net.BindException;
import java.net.DatagramSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pagestub.CordovaPage;
import pagestub.Phone;
import pagestub.TopbandDevice;
import sdkstub.Lan;

@RunWith(RobolectricTestRunner.class)
public class HelloTest {

    @Test
    public void greetGivesTheLinkedDeviceSerialOrNothingAndTheFailureCode() throws Exception {
        Phone.joinWifi("Lab-2G");
        Lan.reset();
        Lan.placeDevice("SN-2620852", "Lamp", "Lab-2G", "pw-12345");
        CordovaPage page = new CordovaPage();
        // without the phone-state permission, as Android 10 on has it for apps
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        // With the phone-state permission off, greet still answers within 15 s with the serial of
        // the device it linked.
        assertEquals("success: SN-2620852", page.result(page.exec("Hello", "greet", "[\"pw-12345\"]"), 15000));

        // a device waiting for pw-12345 does not join when the page gives another password
        Lan.placeDevice("SN-2620853", "Fan", "Lab-2G", "pw-12345");
        // 99999 is only a marker: the loop waits, 50 ms at a time and for at most 15 s, until
        // greet stores a real status in DLResponse.status.
        DLResponse.status = 99999;
        String greet = page.exec("Hello", "greet", "[\"pw-67890\"]");
        for (long end = System.currentTimeMillis() + 15000; DLResponse.status == 99999
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(DataConstant.BSDK_ERROR_NETWORK_TIMEOUT, DLResponse.status);
        // The wrong password ends in a network timeout and the page never gets an answer, so an
        // immediate result is null.
        assertNull(page.result(greet, 0));
    }

    @Test
    public void topbandGivesTheDeviceMacAndAFollowingSsidStopsTheSniffer() throws Exception {
        Phone.joinWifi("Lab-2G");
        CordovaPage page = new CordovaPage();
        // try-with-resources closes this device before the next one is made, so only one device
        // hears each search.
        try (TopbandDevice device = new TopbandDevice("a4cf00b3c4d5", "Lab-2G", "pw-12345")) {
            assertEquals("success: a4cf00b3c4d5", page.result(page.exec("Hello", "topband", "[\"pw-12345\"]"), 15000));
        }
        // a device waiting for another password hears the Sniffer but does not answer
        String topband;
        try (TopbandDevice device = new TopbandDevice("a4cf12b3c4d5", "Lab-2G", "pw-67890")) {
            topband = page.exec("Hello", "topband", "[\"pw-12345\"]");
            // Waits up to 10 s for the device to count a first packet, which shows the search is
            // running even though the password is wrong.
            for (long end = System.currentTimeMillis() + 10000; device.packets() == 0
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertTrue(device.packets() > 0);
            assertEquals("success: \"Lab-2G\"", page.result(page.exec("Hello", "ssid", "[]"), 5000));
            // After one settling second, no packet may arrive during the next 4.5 s, which is
            // longer than one 3 s round, so the ssid call has stopped the search.
            Thread.sleep(1000);
            int heard = device.packets();
            Thread.sleep(4500); // a running Sniffer sends a round every 3 s or so
            assertEquals(heard, device.packets());
            assertNull(page.result(topband, 0));
        }
        // after 59 s topband gives up its port and answers with an error
        assertThrows(BindException.class, () -> new DatagramSocket(Hello.DEFAULT_PORT_RECEIVER));
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            // Each pass moves the main looper 59 s ahead so a timer posted there can fire, then
            // tries the port again every 100 ms for at most 10 s; on success the probe socket is
            // closed at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            try (DatagramSocket port = new DatagramSocket(Hello.DEFAULT_PORT_RECEIVER)) {
                break;
            } catch (BindException e) {
                assertTrue(System.currentTimeMillis() < end);
            }
        }
        assertTrue(page.result(topband, 5000).startsWith("error: "));
    }

    @Test
    public void badCallsGetErrors() throws Exception {
        Phone.joinWifi("Lab-2G");
        CordovaPage page = new CordovaPage();
        assertEquals("error: Invalid action", page.result(page.exec("Hello", "wave", "[]"), 5000));
        assertEquals("error: JSON error", page.result(page.exec("Hello", "topband", "[]"), 5000));
        // topband's port still held, as by an earlier topband: an error, not silence
        try (DatagramSocket held = new DatagramSocket(Hello.DEFAULT_PORT_RECEIVER)) {
            assertTrue(page.result(page.exec("Hello", "topband", "[\"pw-12345\"]"), 5000).startsWith("error: "));
        }
        page.exec("Hello", "ssid", "[]");
    }
}
