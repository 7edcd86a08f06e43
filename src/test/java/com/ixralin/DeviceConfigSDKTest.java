/*
 * Checks DeviceConfigSDK against Lan. link_start hands each device it configures to a consumer and
 * reports the outcome to a ResponseMethod, while scan_start hands over only devices already
 * linked, until scan_stop.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.bean.SmartDevice;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkstub.Lan;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigSDKTest {

    @Test
    public void linkConfiguresTheWaitingDeviceOnlyWithItsPassword() throws Exception {
        Lan.reset();
        Lan.placeDevice("SN-L1", "Lamp Küche", "HomeNet", "pw-123");
        DeviceConfigSDK sdk = DeviceConfigSDK.getInstance(RuntimeEnvironment.getApplication());
        BlockingQueue<SmartDevice> got = new ArrayBlockingQueue<>(2);

        // With the wrong password, and 1 where the later call passes 10, link_start ends in a
        // network timeout and hands over no device.
        Res.fails(DataConstant.BSDK_ERROR_NETWORK_TIMEOUT, r -> sdk.link_start("HomeNet", "pw-bad", "", 1, r, got::add));
        assertTrue(got.isEmpty());

        // This Res is never awaited; the queue poll is how the test waits, up to 10 s.
        sdk.link_start("HomeNet", "pw-123", "", 10, new Res<>(), got::add);
        SmartDevice device = got.poll(10, TimeUnit.SECONDS);
        assertEquals("SN-L1", device.devSerial);
        assertEquals("127.0.0.1", device.devIPAddress);
        assertEquals("Lamp Küche", device.devName);
    }

    @Test
    public void scanHandsOnlyLinkedDevicesUntilStopped() throws Exception {
        Lan.reset();
        Lan.placeDevice("SN-S1", "Plug Flur", "HomeNet", "pw-1");
        Lan.placeDevice("SN-S2", "Fan", "HomeNet", "pw-2");
        DeviceConfigSDK sdk = DeviceConfigSDK.getInstance(RuntimeEnvironment.getApplication());
        BlockingQueue<SmartDevice> linked = new ArrayBlockingQueue<>(2);
        sdk.link_start("HomeNet", "pw-1", "", 10, new Res<>(), linked::add);
        assertEquals("SN-S1", linked.poll(10, TimeUnit.SECONDS).devSerial);

        BlockingQueue<SmartDevice> found = new LinkedBlockingQueue<>();
        // Res.ok waits only for scan_start's own callback; found devices arrive later through the
        // queue.
        Res.ok(r -> sdk.scan_start("bsid=1&timestamp=2&devType=1&user=u", "sss=0", r, found::add));
        SmartDevice device = found.poll(10, TimeUnit.SECONDS);
        assertEquals("SN-S1", device.devSerial);
        assertEquals("Plug Flur", device.devName);
        assertEquals("127.0.0.1", device.devIPAddress);
        // SN-S2 was placed but never linked, so nothing more arrives within 1 s.
        assertNull(found.poll(1, TimeUnit.SECONDS));

        // an answer that comes after the stop reaches no one
        sdk.scan_stop();
        byte[] late = "<message><body><device serial=\"SN-S2\"/></body></message>".getBytes("UTF-8");
        // A reply naming SN-S2 is fed straight into BasicSDK's scan_callback, as if it came from
        // the LAN after the stop.
        BasicSDK.getInstance(null).scan_callback(0, "127.0.0.1", late, late.length, 0L);
        assertTrue(found.isEmpty());
    }
}
