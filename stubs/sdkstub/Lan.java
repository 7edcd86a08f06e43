// Stands in for the devices on the local network behind the native library BasicSDK_share and for
// that library's Wi-Fi linker and LAN scanner. A placed device waits to be configured for one
// network; the linker listens on 127.0.0.1, and a device that is given its network's name and
// password joins it and reports to the linker over UDP from 127.0.0.1, on a thread of its own.
// A scan, started on a scanner that also listens on 127.0.0.1, has every device that has joined a
// network answer with that same report.
package sdkstub;

import static com.ixralin.BasicSDK.DataConstant.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Lan {

    /** A device: what it was made with, the network it joined (null while it waits) and its firmware. */
    static class Device {
        final String serial, name, ssid, password, model;
        volatile String version, network;

        Device(String serial, String name, String ssid, String password, String model, String version) {
            this.serial = serial;
            this.name = name;
            this.ssid = ssid;
            this.password = password;
            this.model = model;
            this.version = version;
        }

        /** The device's answer to a command sent to it: the command's data, echoed. */
        byte[] answer(int cmd, byte[] data) {
            return data;
        }

        /** Joins the network and reports to the linker listening on port. */
        void join(int port) {
            network = ssid;
            report(port);
        }

        /** Sends the device's report to port on 127.0.0.1. */
        void report(final int port) {
            new Thread("device " + serial) {
                @Override
                public void run() {
                    try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
                        byte[] report = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message sn=" + Cloud.quote(serial)
                                + "><body><device serial=" + Cloud.quote(serial)
                                + " name=" + Cloud.quote(URLEncoder.encode(name, "UTF-8"))
                                + " model=" + Cloud.quote(model) + " ver=" + Cloud.quote(version)
                                + " ssid=" + Cloud.quote(network) + "/></body></message>").getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(report, report.length, socket.getLocalAddress(), port));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /** Where a linker or scanner hands a device's report: the address it came from and its data. */
    interface Receiver {
        void report(String remoteIP, byte[] data);
    }

    /** The linker or scanner of one SDK handle: a UDP socket on 127.0.0.1 that passes reports on while started. */
    private static class Listener extends Thread {
        final DatagramSocket socket;
        final Receiver receiver;
        volatile boolean started;

        Listener(DatagramSocket socket, Receiver receiver) {
            super("listener");
            this.socket = socket;
            this.receiver = receiver;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return; // closed
                }
                if (started)
                    receiver.report(packet.getAddress().getHostAddress(), Arrays.copyOf(packet.getData(), packet.getLength()));
            }
        }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<Integer, Listener> linkers = new HashMap<>();
    private static final Map<Integer, Listener> scanners = new HashMap<>();

    /** A device that waits to be configured for the network ssid with password (model "generic", firmware "1.0"). */
    public static void placeDevice(String serial, String name, String ssid, String password) {
        placeDevice(serial, name, ssid, password, "generic", "1.0");
    }

    public static synchronized void placeDevice(String serial, String name, String ssid, String password,
            String model, String version) {
        devices.put(serial, new Device(serial, name, ssid, password, model, version));
    }

    /** Removes every placed device. */
    public static synchronized void reset() {
        devices.clear();
    }

    /** The device of that serial asks the cloud for a key to be bound by (as its screen would show it). */
    public static int bindKey(String serial) {
        if (device(serial) == null)
            throw new IllegalArgumentException("no device " + serial);
        return Cloud.issueBindKey(serial);
    }

    static synchronized Device device(String serial) {
        return devices.get(serial);
    }

    static synchronized int linkOpen(int sdkfd, Receiver receiver) {
        return open(linkers, sdkfd, receiver, BSDK_ERROR_SMARTLINK_NOT_READY);
    }

    /** Gives the network's name and key to every waiting device: those made for them join. */
    static synchronized int linkStart(int sdkfd, String ssid, String key) {
        Listener linker = linkers.get(sdkfd);
        if (linker == null)
            return BSDK_ERROR_SMARTLINK_NOT_READY;
        if (ssid == null || ssid.isEmpty())
            return BSDK_ERROR_PARAMS_EXCEPTION;
        linker.started = true;
        for (Device device : devices.values()) {
            if (device.network == null && device.ssid.equals(ssid) && device.password.equals(key))
                device.join(linker.socket.getLocalPort());
        }
        return BSDK_ERROR_SUCCESS;
    }

    static synchronized int linkStop(int sdkfd) {
        return stop(linkers, sdkfd, BSDK_ERROR_SMARTLINK_NOT_READY);
    }

    static synchronized int linkClose(int sdkfd) {
        return close(linkers, sdkfd, BSDK_ERROR_SMARTLINK_NOT_READY);
    }

    static synchronized int scanOpen(int sdkfd, Receiver receiver) {
        return open(scanners, sdkfd, receiver, BSDK_ERROR_DEVSCAN_NOT_READY);
    }

    /** Every device that has joined a network answers the scan with its report. */
    static synchronized int scanStart(int sdkfd) {
        Listener scanner = scanners.get(sdkfd);
        if (scanner == null)
            return BSDK_ERROR_DEVSCAN_NOT_READY;
        scanner.started = true;
        for (Device device : devices.values()) {
            if (device.network != null)
                device.report(scanner.socket.getLocalPort());
        }
        return BSDK_ERROR_SUCCESS;
    }

    static synchronized int scanStop(int sdkfd) {
        return stop(scanners, sdkfd, BSDK_ERROR_DEVSCAN_NOT_READY);
    }

    static synchronized int scanClose(int sdkfd) {
        return close(scanners, sdkfd, BSDK_ERROR_DEVSCAN_NOT_READY);
    }

    private static int open(Map<Integer, Listener> listeners, int sdkfd, Receiver receiver, int notReady) {
        close(listeners, sdkfd, notReady);
        try {
            Listener listener = new Listener(new DatagramSocket(0, InetAddress.getByName("127.0.0.1")), receiver);
            listeners.put(sdkfd, listener);
            listener.start();
            return BSDK_ERROR_SUCCESS;
        } catch (IOException e) {
            return BSDK_ERROR_NETWORK_EXCEPTION;
        }
    }

    private static int stop(Map<Integer, Listener> listeners, int sdkfd, int notReady) {
        Listener listener = listeners.get(sdkfd);
        if (listener == null)
            return notReady;
        listener.started = false;
        return BSDK_ERROR_SUCCESS;
    }

    private static int close(Map<Integer, Listener> listeners, int sdkfd, int notReady) {
        Listener listener = listeners.remove(sdkfd);
        if (listener == null)
            return notReady;
        listener.socket.close();
        return BSDK_ERROR_SUCCESS;
    }
}
