// Stands in for a Wi-Fi device that Hello's `topband` configures by the Sniffer's multicast smart
// configuration. Placed for one network, it listens on loopback for the groups that carry that
// network's name and password (224, header, value, checksum, sent to port 8000); once it has heard
// them all it answers as the device does: its MAC bytes to the phone's UDP port 30011, then, to
// port 6001, a datagram whose first byte is the session token (the address packets' length less 40).
// AirKiss's packets go to the phone's own port 28888, which its receiver holds: this device does
// not hear them.
package pagestub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopbandDevice extends Thread implements AutoCloseable {
    private final byte[] mac = new byte[6];
    private final Selector selector = Selector.open();
    private final List<DatagramChannel> channels = new ArrayList<>();
    private final Set<InetAddress> heard = new HashSet<>();
    private volatile int packets;
    private volatile int answers;

    /** Places a device whose MAC is 12 hex digits, waiting to be configured for ssid and password. */
    public TopbandDevice(String macHex, String ssid, String password) throws IOException {
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(macHex.substring(2 * i, 2 * i + 2), 16);
        }
        Set<InetAddress> groups = new HashSet<>();
        groups.add(group(0, 0, ssid.length()));
        for (int i = 0; i < ssid.length(); i++) {
            groups.add(group(1, i, ssid.charAt(i)));
        }
        byte[] key = password.getBytes();
        groups.add(group(2, 0, key.length));
        for (int i = 0; i < key.length; i++) {
            groups.add(group(3, i, key[i]));
        }
        NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        for (InetAddress group : groups) {
            // One channel a group, as Java does not tell which group a datagram was sent to.
            DatagramChannel channel = DatagramChannel.open(StandardProtocolFamily.INET)
                    .setOption(StandardSocketOptions.SO_REUSEADDR, true).bind(new InetSocketAddress(8000));
            channels.add(channel);
            channel.join(group, lo);
            channel.configureBlocking(false).register(selector, SelectionKey.OP_READ, group);
        }
        setDaemon(true);
        start();
    }

    /** The group that carries one byte of a field: type 0 name length, 1 name, 2 key length, 3 key. */
    private static InetAddress group(int type, int index, int value) throws IOException {
        byte header = (byte) (type << 5 | index & 31);
        return InetAddress.getByAddress(new byte[] {(byte) 224, header, (byte) value, (byte) (header ^ value ^ 'w')});
    }

    /** Datagrams heard on the network's groups so far. */
    public int packets() {
        return packets;
    }

    /** Answers sent so far, one a full round heard. */
    public int answers() {
        return answers;
    }

    @Override
    public void run() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        int token = 0;
        try (DatagramSocket out = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            while (selector.isOpen()) {
                selector.select();
                for (SelectionKey key : selector.selectedKeys()) {
                    buffer.clear();
                    if (((DatagramChannel) key.channel()).receive(buffer) == null) {
                        continue;
                    }
                    packets++;
                    heard.add((InetAddress) key.attachment());
                    if (buffer.position() > 40) {
                        token = buffer.position() - 40;
                    }
                    if (heard.size() == channels.size() && token > 0) {
                        // The answer goes to the loopback address on the same machine, whereas a
                        // device on its own hardware could reach the phone only through the
                        // phone's network address.
                        InetAddress phone = InetAddress.getLoopbackAddress();
                        out.send(new DatagramPacket(mac, mac.length, phone, 30011));
                        out.send(new DatagramPacket(new byte[] {(byte) token}, 1, phone, 6001));
                        answers++;
                        heard.clear();
                        token = 0;
                    }
                }
                selector.selectedKeys().clear();
            }
        } catch (Exception e) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        for (DatagramChannel channel : channels) {
            channel.close();
        }
        selector.close();
    }
}
