package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.bean.SmartDevice;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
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

        Res.fails(DataConstant.BSDK_ERROR_NETWORK_TIMEOUT, r -> sdk.link_start("HomeNet", "pw-bad", "", 1, r, got::add));
        assertTrue(got.isEmpty());

        sdk.link_start("HomeNet", "pw-123", "", 10, new Res<>(), got::add);
        SmartDevice device = got.poll(10, TimeUnit.SECONDS);
        assertEquals("SN-L1", device.devSerial);
        assertEquals("127.0.0.1", device.devIPAddress);
        assertEquals("Lamp Küche", device.devName);
    }
}
