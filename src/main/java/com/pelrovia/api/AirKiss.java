/*
 * Encodes a Wi-Fi SSID and password into the lengths of UDP packets; only a packet's length
 * carries data, never its content. A sender thread repeats a round made of a preamble, header
 * packets for the combined length and its CRC, and data packets for the password length, the flag
 * and the 4-byte chunks of the payload. Then it waits on its own monitor. A receiver thread bound
 * to the same port notifies it on every 5-second receive timeout, so rounds repeat at that pace.
 * startAirKiss stores the credentials in the shared singleton fields and starts or reuses both
 * threads, init supplies the address every packet goes to, and stopAirKiss sets the flags both
 * loops check.
 */
package com.pelrovia.api;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class AirKiss {
  /**
   * Runs rounds until stopped is set, but stopped is only rechecked after wait() returns, so a
   * stop takes effect on the next notify from the receiver.
   */
  class AirKissThread extends Thread {
    private AirKiss owner;

    private AirKissThread()
    {
      owner = AirKiss.this;
    }

    public void run() {
      if ((ssid == null) || (passwordBytes == null)) {
        return;
      }
      // This bounds the total at 65, so it fits in the signed byte used below. The check counts
      // the SSID's encoded bytes, which are what is sent.
      if ((ssid.getBytes().length > 32) || (passwordBytes.length > 32)) {
        return;
      }
      while (!stopped) {
        // Sends packets of length 1, 2, 3, 4 in turn, 25 times, giving 100 packets 15 ms apart
        // before the 100 ms pause.
        for (int i = 0; i < preambleCycles; i++) {
          for (int j = 1; j < 5; j++) {
            byte[] pureBuf = new byte[j];
            pureBuf[0] = 48;
            udpClient.send(pureBuf, targetAddress, port);
            logPacket(pureBuf);
            AirKiss.sleepMs(packetDelay);
          }
        }
        
        AirKiss.sleepMs(100);
        
        for (int i = 0; i < headerCycles; i++) {
          // The payload is the password bytes, then the random byte, then the SSID bytes; for an
          // 8-byte password and a 5-byte SSID the total is 14.
          byte ssidPasswordTotalLen = (byte)(passwordBytes.length + ssid.getBytes().length + 1);
          
          byte[] ssidPasswordBuf = new byte[ssidPasswordTotalLen];
          byte[] passwordBuf_ = passwordBytes;
          byte[] ssidBuf = ssid.getBytes();
          
          for (int j = 0; j < passwordBuf_.length; j++) {
            ssidPasswordBuf[j] = passwordBuf_[j];
          } ssidPasswordBuf[passwordBuf_.length] = ((byte)randomByte);
          for (int k = passwordBuf_.length + 1; k < ssidPasswordTotalLen; 
              k++) {
            ssidPasswordBuf[k] = ssidBuf[(k - (passwordBuf_.length + 1))];
          }
          
          // The CRC covers the whole payload in that order and is then XORed with xorKey before
          // being split into nibbles.
          byte crc = (byte)(CRC8.calcCrc8(ssidPasswordBuf) ^ AirKiss.xorKey);
          
          byte[] bufH = { -16, 0 };
          // The high nibble of each length tags the field (0x0, 0x10, 0x20, 0x30 here) and the low
          // nibble carries the value; for a total of 14 (0x0E) the high part is 0 and becomes 8,
          // and the low part gives a 0x1E = 30-byte packet.
          bufH[0] = ((byte)(((ssidPasswordTotalLen >> 4 & 0xF | 0xF0) & 0xF) & 0xFF));
          // a zero value would give an empty packet
          if (bufH[0] == 0) {
            bufH[0] = 8;
          }
          byte[] bufL = { -16, 0 };
          bufL[0] = ((byte)(((ssidPasswordTotalLen & 0xF | 0xF0) & 0x1F) & 0xFF));
          byte[] crcH = { -16, 0 };
          crcH[0] = ((byte)(((crc >> 4 & 0xF | 0xF0) & 0x2F) & 0xFF));
          byte[] crcL = { -16, 0 };
          crcL[0] = ((byte)(((crc & 0xF | 0xF0) & 0x3F) & 0xFF));
          
          // With the second byte 0, byteArrayToInt returns the unsigned first byte, so the packet
          // length equals the tagged nibble value.
          byte[] byteH = new byte[AirKiss.byteArrayToInt(bufH)];
          byteH[0] = 48;
          udpClient.send(byteH, targetAddress, port);
          logPacket(byteH);
          AirKiss.sleepMs(packetDelay);
          
          byte[] byteL = new byte[AirKiss.byteArrayToInt(bufL)];
          byteL[0] = 48;
          udpClient.send(byteL, targetAddress, port);
          logPacket(byteL);
          AirKiss.sleepMs(packetDelay);
          
          byte[] byteCrcH = new byte[AirKiss.byteArrayToInt(crcH)];
          byteCrcH[0] = 48;
          udpClient.send(byteCrcH, targetAddress, port);
          logPacket(byteCrcH);
          AirKiss.sleepMs(packetDelay);
          
          byte[] byteCrcL = new byte[AirKiss.byteArrayToInt(crcL)];
          byteCrcL[0] = 48;
          udpClient.send(byteCrcL, targetAddress, port);
          logPacket(byteCrcL);
          AirKiss.sleepMs(packetDelay);
        }
        for (int i = 0; i < dataCycles; i++) {
          byte pwdLen = (byte)passwordBytes.length;
          byte pwdFlag = passwordFlag;
          
          byte[] pwdLenh = { -16, 0 };
          // The data phase uses tags 0x40 and 0x50 for the password length nibbles and 0x60 and
          // 0x70 for the flag nibbles.
          pwdLenh[0] = ((byte)(((pwdLen >> 4 & 0xF | 0xF0) & 0x4F) & 0xFF));
          
          byte[] pwdLenl = { -16, 0 };
          pwdLenl[0] = ((byte)(((pwdLen & 0xF | 0xF0) & 0x5F) & 0xFF));
          
          byte[] pwdFlagh = { -16, 0 };
          pwdFlagh[0] = ((byte)(((pwdFlag >> 4 & 0xF | 0xF0) & 0x6F) & 0xFF));
          
          byte[] pwdFlagl = { -16, 0 };
          pwdFlagl[0] = ((byte)(((pwdFlag & 0xF | 0xF0) & 0x7F) & 0xFF));
          
          byte[] byteH_PwdLen = new byte[AirKiss.byteArrayToInt(pwdLenh)];
          byteH_PwdLen[0] = 48;
          udpClient.send(byteH_PwdLen, targetAddress, port);
          logPacket(byteH_PwdLen);
          AirKiss.sleepMs(packetDelay);
          
          byte[] byteL_PwdLen = new byte[AirKiss.byteArrayToInt(pwdLenl)];
          byteL_PwdLen[0] = 48;
          udpClient.send(byteL_PwdLen, targetAddress, port);
          logPacket(byteL_PwdLen);
          AirKiss.sleepMs(packetDelay);
          
          byte[] byteH_PwdFlag = new byte[AirKiss.byteArrayToInt(pwdFlagh)];
          byteH_PwdFlag[0] = 48;
          udpClient.send(byteH_PwdFlag, targetAddress, port);
          logPacket(byteH_PwdFlag);
          AirKiss.sleepMs(packetDelay);
          
          byte[] byteL_PwdFlag = new byte[AirKiss
            .byteArrayToInt(pwdFlagl)];
          byteL_PwdFlag[0] = 48;
          udpClient.send(byteL_PwdFlag, targetAddress, port);
          logPacket(byteL_PwdFlag);
          AirKiss.sleepMs(packetDelay);
          
          byte[] passwordBuf = passwordBytes;
          byte[] ssidBuf = ssid.getBytes();
          int total_len = passwordBuf.length + 1 + ssidBuf.length;
          
          byte[] totalBuf = new byte[total_len];
          for (int k = 0; k < passwordBuf.length; k++) {
            totalBuf[k] = passwordBuf[k];
          }
          totalBuf[passwordBuf.length] = ((byte)randomByte);
          for (int k = passwordBuf.length + 1; k < total_len; k++) {
            totalBuf[k] = 
              ssidBuf[(k - (passwordBuf.length + 1))];
          }
          // sequence number of the current 4-byte chunk
          int index = 0;
          // Splits the payload into chunks of four bytes with a shorter last one; a 14-byte
          // payload gives chunks at 0, 4, 8 and 12 of sizes 4, 4, 4 and 2, with index 0 to 3.
          for (int m = 0; m < total_len; m += 4) {
            byte[] sendBuf;
            if (m + 4 < total_len) {
              sendBuf = new byte[4];
              for (int k = 0; k < sendBuf.length; k++)
                sendBuf[k] = totalBuf[(m + k)];
            }
            else {
              sendBuf = new byte[total_len - m];
              for (int k = 0; k < sendBuf.length; k++) {
                sendBuf[k] = totalBuf[(m + k)];
              }
            }
            // Each chunk's CRC is taken over its index byte followed by the chunk bytes, so a
            // chunk with the wrong sequence number fails the check.
            byte[] crcBuf = new byte[sendBuf.length + 1];
            crcBuf[0] = (byte) index;
            for (int k = 0; k < sendBuf.length; k++) {
              crcBuf[(k + 1)] = sendBuf[k];
            }
            byte crc = CRC8.calcCrc8(crcBuf);
            
            // Setting bit 0x80 puts the CRC packet and the index packet that follows in the 128 to
            // 255 length range, apart from the header tags.
            byte crc_checker = (byte)(crc | 0x80);
            
            byte[] bufH = new byte[2];
            bufH[0] = crc_checker;
            bufH[1] = 0;
            byte[] byteH = new byte[AirKiss.byteArrayToInt(bufH)];
            byteH[0] = 48;
            udpClient.send(byteH, targetAddress, port);
            logPacket(byteH);
            AirKiss.sleepMs(packetDelay);
            
            crc_checker = (byte)(index | 0x80);
            
            byte[] bufL = new byte[2];
            bufL[0] = crc_checker;
            bufL[1] = 0;
            byte[] byteL = new byte[AirKiss.byteArrayToInt(bufL)];
            byteL[0] = 48;
            udpClient.send(byteL, targetAddress, port);
            logPacket(byteL);
            AirKiss.sleepMs(packetDelay);
            
            for (int kk = 0; kk < sendBuf.length; kk++) {
              byte bb = sendBuf[kk];
              // The cast back to byte drops the 0x100 bit again; it is bufR[1] = 1 that adds 256,
              // so a data byte 0x41 becomes a 256 + 65 = 321-byte packet.
              crc_checker = (byte)(bb | 0x100);
              
              byte[] bufR = new byte[2];
              bufR[0] = crc_checker;
              bufR[1] = 1;
              byte[] byteR = new byte[AirKiss.byteArrayToInt(bufR)];
              byteR[0] = 48;
              udpClient.send(byteR, targetAddress, port);
              logPacket(byteR);
              AirKiss.sleepMs(packetDelay);
            }
            index++;
          }
        }
        
        // Blocks until the receiver's timeout notify; notify() called before this wait() is
        // reached wakes nothing, so the thread then waits for the next timeout.
        synchronized (this) {
          try {
            wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  class RecvThread extends Thread {
    private boolean running;
    private DatagramSocket socket;
    private AirKiss owner;

    public RecvThread()
    {
      owner = AirKiss.this;
    }

    /**
     * Received packets are read into the buffer and ignored; only timeouts drive the sender.
     */
    public void run() {
      int resendCount = 0;
      byte[] buffer = new byte[1024];
      while (running) {
        try {
          DatagramPacket paket = new DatagramPacket(buffer, buffer.length);
          socket.receive(paket);
        } catch (SocketTimeoutException e) {
          resendCount++;
          // resendCount counts timeouts and resets only here, so the sixth timeout since the last
          // reset adds a 30-second pause before the next notify.
          if (resendCount > 5) {
            AirKiss.sleepMs(30000);
            resendCount = 0;
          }
          synchronized (owner.airKissThread) {
            owner.airKissThread.notify();
          }
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      if (socket != null) {
        socket.close();
        socket = null;
      }
    }

    /**
     * Sets running before the thread starts so the loop is entered; if the socket on port cannot
     * be opened the thread is never started and stays NEW, so the next startAirKiss tries again.
     */
    public void start()
    {
      running = true;
      if (socket == null) {
        try {
          socket = new DatagramSocket(owner.port);
          socket.setSoTimeout(5000);
        } catch (SocketException e) {
          e.printStackTrace();
          return;
        }
      }
      super.start();
    }

    public void stopReceiving() {
      running = false;
    }
  }

  private static AirKiss instance = null;
  private boolean stopped;
  private static char xorKey = 'w';

  private String TAG = "AirKiss";

  private String ssid;
  private byte[] passwordBytes;
  private byte passwordFlag;
  private int randomByte;
  private InetAddress targetAddress;
  /**
   * The receiver binds this port and every packet is sent to it.
   */
  private int port = 28888;

  /**
   * Milliseconds slept after every packet.
   */
  private int packetDelay = 15;
  private int preambleCycles = 25;
  private int headerCycles = 3;
  private int dataCycles = 3;
  private UDPClient udpClient = UDPClient.getInstance();
  private AirKissThread airKissThread;
  private RecvThread recvThread = new RecvThread();

  private void logPacket(byte[] pack) {
    String HexString = Integer.toHexString(pack.length);
    String numString = String.valueOf(pack.length);
    HexString = new StringBuilder(String.valueOf(HexString)).append("//")
      .append(numString).toString();
  }

  /**
   * Reads two bytes as a little-endian unsigned 16-bit value, e.g. {0x41, 1} gives 0x141 = 321.
   */
  public static int byteArrayToInt(byte[] resource)
  {
    return resource[0] & 0xFF | resource[1] << 8 & 0xFF00;
  }

  private static void sleepMs(int ms)
  {
    if (ms != 0)
      try {
        Thread.sleep(ms);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
  }

  /**
   * Sets every host bit of the address to get the subnet broadcast; the loop takes the lowest byte
   * of the int as the first octet. With ip 0x1701A8C0 and mask 0x00FFFFFF the result is
   * 0xFF01A8C0, i.e. 192.168.1.255. Returns null when no DHCP info is available.
   */
  public static InetAddress getBroadcastAddress(WifiManager wifi)
    throws IOException
  {
    DhcpInfo dhcpInfo = wifi.getDhcpInfo();
    if (dhcpInfo != null) {
      int broadcast = dhcpInfo.ipAddress & dhcpInfo.netmask | 
        ~dhcpInfo.netmask;

      byte[] quads = new byte[4];
      for (int k = 0; k < 4; k++) {
        quads[k] = (byte)(broadcast >> k * 8 & 0xFF);
      }
      return InetAddress.getByAddress(quads);
    }
    return null;
  }

  /**
   * Creates the shared instance on the first call; later calls return the same object and its
   * state.
   */
  public static AirKiss getInstance() {
    if (instance == null) {
      instance = new AirKiss();
    }
    return instance;
  }

  /**
   * A null argument keeps the address set before.
   */
  public void init(InetAddress targetAddress) {
    if (targetAddress != null)
      this.targetAddress = targetAddress;
  }

  /**
   * A null ssid is ignored entirely; a null password is sent as an empty one. The fields are
   * updated before any thread is started so a new round reads the new values.
   */
  public void startAirKiss(String ssid, byte[] passwordBytes, int randomByte, byte passwordFlag)
  {
    if (ssid == null)
      return;
    if (passwordBytes == null) {
      passwordBytes = new byte[0];
    }
    this.randomByte = randomByte;
    this.passwordFlag = passwordFlag;
    this.ssid = ssid;
    this.passwordBytes = passwordBytes;
    if (airKissThread == null) {
      airKissThread = new AirKissThread();
    }
    // A running or blocked sender gets no action here and picks up the new fields as it reads
    // them; a waiting one only has stopped cleared and resumes on the receiver's next notify.
    switch (airKissThread.getState()) {
    case TERMINATED:
      airKissThread = new AirKissThread();
      stopped = false;
      airKissThread.start();
      break;
    case NEW:
      stopped = false;
      airKissThread.start();
      break;
    case TIMED_WAITING:
    case WAITING:
      stopped = false;
      break;
    }

    // A receiver told to stop ends at its next timeout and frees the port; it is waited for, so
    // that a new one starts.
    if (!recvThread.running) {
      // Thread.join on a thread that was never started returns at once, so a fresh receiver does
      // not block here.
      try {
        recvThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // A still-running receiver is left as is and keeps notifying the current sender.
    switch (recvThread.getState()) {
    case NEW:
      recvThread.start();
      break;
    case TERMINATED:
      recvThread = new RecvThread();
      recvThread.start();
      break;
    }
  }

  /**
   * The receiver exits after its next timeout, which still notifies the sender first, so a sender
   * waiting between rounds wakes, sees stopped and ends.
   */
  public void stopAirKiss() {
    recvThread.stopReceiving();
    stopped = true;
  }
}
