package com.pelrovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pagestub.Phone;
import pagestub.TopbandDevice;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void snifferReportsTheDeviceOnceResumesAfterAStopAndStops() throws Exception {
        Phone.joinWifi("Lab-2G");
        List<String> online = new ArrayList<>();
        Sniffer sniffer = Sniffer.getInstance();
        try (TopbandDevice device = new TopbandDevice("a4cf12b3c4d5", "Lab-2G", "pw-12345")) {
            sniffer.setListener(online::add);
            // stopped in its first round: the round ends, then nothing until a new start
            sniffer.startSniffer("Lab-2G", "pw-12345", null, context);
            sniffer.stopSniffer();
            Thread.sleep(4000);
            ShadowLooper.idleMainLooper();
            online.clear();
            int answers = device.answers();
            sniffer.startSniffer("Lab-2G", "pw-12345", null, context);
            for (long end = System.currentTimeMillis() + 15000; device.answers() < answers + 2
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertTrue(device.answers() >= answers + 2);
            assertEquals(Collections.singletonList("/127.0.0.1"), online);

            // restarted at once, while the stopped receiver waits out its timeout: a new one takes the port
            sniffer.stopSniffer();
            sniffer.startSniffer("Lab-2G", "pw-12345", null, context);
            Thread.sleep(1500);
            assertThrows(BindException.class, () -> new DatagramSocket(6001));

            sniffer.stopSniffer();
            // a key that is not 16 characters long starts nothing
            sniffer.startSniffer("Lab-2G", "pw-12345", "short key", context);
            Thread.sleep(1000);
            int heard = device.packets();
            Thread.sleep(4500); // a running Sniffer sends a round every 3 s or so
            assertEquals(heard, device.packets());

            // no password: the open network's empty one is sent
            try (TopbandDevice open = new TopbandDevice("a4cf12b3c4d6", "Open-Lab", "")) {
                sniffer.startSniffer("Open-Lab", null, null, context);
                for (long end = System.currentTimeMillis() + 15000; open.answers() == 0
                        && System.currentTimeMillis() < end; Thread.sleep(50)) {
                }
                assertTrue(open.answers() > 0);
                sniffer.stopSniffer();
            }
        }
    }

    @Test
    public void airKissSendsTheLengthsOfItsRulesAndStopAirKissStopsIt() throws Exception {
        AirKiss airKiss = AirKiss.getInstance();
        airKiss.init(InetAddress.getLoopbackAddress());
        byte[] password = "pw-12345".getBytes();
        // bound before AirKiss's own receiver, which then cannot bind, so one round is sent
        try (DatagramSocket device = bind(28888)) {
            airKiss.startAirKiss("Home-Lab", password, 7, (byte) 0);
            StringBuilder lengths = new StringBuilder();
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            for (int i = 0; i < 205; i++) {
                device.receive(packet);
                lengths.append(packet.getLength()).append(' ');
            }
            // 17 bytes (password, token, SSID): header 0x00|1 0x10|1 then CRC-8 ^ 'w' = 0xbf as 0x2b 0x3f;
            // data: password length 0x40|0 0x50|8, flag 0x60|0 0x70|0, then per chunk of 4 bytes
            // CRC-8 of index and chunk | 0x80, index | 0x80, and 256 + each byte
            String data = "64 88 96 112 149 128 368 375 301 305 175 129 306 307 308 309 203 130 263 328 367 "
                    + "365 182 131 357 301 332 353 226 132 354 ";
            assertEquals("1 2 3 4 ".repeat(25) + "1 17 43 63 ".repeat(3) + data.repeat(3), lengths.toString());
        }
        airKiss.startAirKiss("Home-Lab", password, 7, (byte) 0); // its receiver now runs
        Thread.sleep(1000);
        airKiss.stopAirKiss();
        // started again at once: the stopping receiver is followed by a new one, which keeps the port
        airKiss.startAirKiss("Home-Lab", password, 7, (byte) 0);
        Thread.sleep(6000);
        assertThrows(BindException.class, () -> new DatagramSocket(28888));
        airKiss.stopAirKiss();
        // the receiver ends at its next timeout and wakes the sender, which ends too
        try (DatagramSocket device = bind(28888)) {
            assertSilent(device);
            // a password longer than 32 bytes is not sent
            airKiss.startAirKiss("Home-Lab", new byte[33], 7, (byte) 0);
            assertSilent(device);

            // a name whose encoding is longer than its characters: header length (under 16, so its high
            // nibble goes as 8) and CRC cover password, token and the name's bytes
            airKiss.startAirKiss("Café", password, 7, (byte) 0);
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            for (int i = 0; i < 100; i++) {
                device.receive(packet);
            }
            StringBuilder header = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                device.receive(packet);
                header.append(packet.getLength()).append(' ');
            }
            byte[] all = "pw-12345\u0007Café".getBytes();
            int crc = (CRC8.calcCrc8(all) ^ 'w') & 0xFF;
            assertEquals("8 " + (0x10 | all.length) + " " + (0x20 | crc >> 4) + " " + (0x30 | crc & 0xF) + " ", header.toString());
        }
    }

    @Test
    public void udpClientSendsEveryByteOfAMessage() throws Exception {
        String message = "Grüße";
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(5000);
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            UDPClient.getInstance().send(message, "127.0.0.1", peer.getLocalPort());
            peer.receive(packet);
            assertEquals(message, new String(packet.getData(), 0, packet.getLength()));
            UDPClient.getInstance().sendAndRecv(message, "127.0.0.1", peer.getLocalPort(), null, 1000);
            peer.receive(packet);
            assertEquals(message, new String(packet.getData(), 0, packet.getLength()));
        }
    }

    private static DatagramSocket bind(int port) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(100)) {
            try {
                return new DatagramSocket(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    private static void assertSilent(DatagramSocket socket) throws Exception {
        socket.setSoTimeout(2000);
        try {
            socket.receive(new DatagramPacket(new byte[1024], 1024));
            fail("a packet came");
        } catch (SocketTimeoutException expected) {
        }
    }
}
