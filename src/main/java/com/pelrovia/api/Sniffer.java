/*
 * Sends Wi-Fi credentials to devices that are not yet on the network. Each SSID character and
 * password byte is encoded into the last three octets of a 224.x.y.z multicast address, and UDP
 * packets are sent to those addresses. A receiver thread listens on port 6001 for device replies.
 * startSniffer stores the credentials, picks a session token, registers the same address set with
 * SnifferReceive, and starts or wakes a SnifferThread that sends one full round and then waits.
 * SnifferReceive then calls onStartSniffer for another round or onStartAirKiss to hand over to
 * AirKiss, and replies reach the listener through a Handler, once per sender.
 */
package com.pelrovia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Sniffer implements SnifferReceive.SnifferReceiveListener {
	private String KEY;
	private SnifferReceive snifferReceive;
	private RecvThread recvThread;
	private SnifferThread snifferThread;
	private static String TAG = "Sniffer";
	private String ssid;
	private byte [] password;
	private UDPClient udpClient;
	private AirKiss airKiss;
	private static int sendPort = 8000;
	private EventListener eventListener;	
	private Boolean stopped;
	private static int sendIntervalMillis = 5;
	private static char checksumSeed = 'w';
	private static int recvPort = 6001;
	int sessionToken;
	
	List<String> onlineAddresses = new ArrayList<String>();
	private static Sniffer instance = null;
	class SnifferThread extends Thread {
		@Override
		public void run() {
			// Indexes are kept in 5 bits (index & 31), so at most 32 SSID characters or password
			// bytes get distinct indexes 0 to 31; longer input makes the thread send nothing and
			// end.
			if (ssid == null || password == null || ssid.length() > 32 || password.length > 32) {
				return;
			}
			
			while (!stopped) {
								
				//地址信息
				sendData.type = 0;
				sendData.index = 0;
				// The type goes into the upper bits and the index into the low 5 bits; for
				// example, type 1 with index 3 gives 32 + 3 = 35.
				sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
				sendData.value = (byte) (ssid.length());
				// For a 5-character SSID the header is 0, the value is 5 and the checksum is 5 ^
				// 'w' (119) = 114, giving the address 224.0.5.114.
				sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
				sendData.getData();
				// Only this first group uses a string of 40 + sessionToken zero chars; every later
				// packet uses 40.
				String seq = new String(new byte[(40 + sessionToken)]);
				// The two length packets are each sent five times, while per-character packets are
				// sent once.
				for (int i = 0; i < 5; i++) {				
					udpClient.send(seq, sendData.getData(), sendPort);
					sleepQuietly(sendIntervalMillis);
				}
					
				//ssid
				sendData.type = 1;
				for (int i = 0; i < ssid.length(); i++) {
					sendData.index = (byte) (i);				
					sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
					sendData.value = (byte) (ssid.charAt(i));
					sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
					sendData.getData();
					seq = new String(new byte[40]);
					udpClient.send(seq, sendData.getData(), sendPort);
					sleepQuietly(sendIntervalMillis);
				}
				
				//password
				sendData.type = 2;
				sendData.index = 0;				
				sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
				sendData.value = (byte) (password.length);
				sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
				sendData.getData();
				seq = new String(new byte[40]);
				for (int i = 0; i < 5; i++) {
					udpClient.send(seq, sendData.getData(), sendPort);
					sleepQuietly(sendIntervalMillis);
				}
					
				sendData.type = 3;
				for (int j = 0; j < password.length; j++) {
					sendData.index = (byte) (j);				
					sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
					sendData.value = (byte) (password[j]);
					sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
					sendData.getData();
					seq = new String(new byte[40]);
					udpClient.send(seq, sendData.getData(), sendPort);
					sleepQuietly(sendIntervalMillis);
				}
					
				sleepQuietly(0);
				

				// After one full round the thread blocks on its own monitor until onStartSniffer
				// notifies it; stopped is only re-checked after such a wake-up.
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}// while (!stopped)
		}
		
	}
	
	public interface EventListener {
		void onDeviceOnline(String deviceAddr);
	}
	
	/**
	 * 异步回调
	 */
	public interface Callback {
		void onFinish();
	}
	
	private SendData sendData;
	private Sniffer() {
		sendData = new SendData();
		udpClient = UDPClient.getInstance();
		recvThread = new RecvThread();
		airKiss = AirKiss.getInstance();
		snifferReceive = SnifferReceive.getInstance();
	}
	
	class RecvThread extends Thread {
		private DatagramSocket recvSocket;
		private boolean runRecv;
		@Override
		public void run() {
			while (runRecv) {
				try {
					// A fresh buffer is needed per packet because the packet object itself is
					// handed to the main thread and read there later.
					byte [] buffer = new byte[1024];
					DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
					recvSocket.receive(dp);
					
					if (eventListener != null) {
						Message msg = mHandler.obtainMessage(1, dp);
						mHandler.sendMessage(msg);
					}
				} catch (SocketTimeoutException e) {
					;
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
			if (recvSocket != null) {
				recvSocket.close();
				recvSocket = null;
			}
		}
		
		@Override
		public void start() {
			runRecv = true;
			// The socket is bound before the thread starts. If binding fails, start returns
			// without starting the thread, which then stays in state NEW.
			if (recvSocket == null) {
				try {
					recvSocket = new DatagramSocket(recvPort);
					recvSocket.setSoTimeout(1000);
				} catch (SocketException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					return;
				}
			}
			super.start();
		}
		
		public void stopReceiving() {
			runRecv = false;
		}
	}
	
	class SendData {
		public byte type;
		public byte index;
		public byte header;
		public byte value;
		public byte checksum;
		public String getData() {
			InetAddress add;
			String addr;
			try {
				add = InetAddress.getByAddress(new byte[]{(byte)224, 
						header, value, checksum});
				addr = add.toString();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				addr = null;
			}
			return addr.substring(1);
		}
	}
	
	public static byte[] Encrypt(String sSrc, String sKey) throws Exception {
		// The key bytes serve both as the AES key and as the CBC IV, so the same key and password
		// always give the same ciphertext.
		if (sKey == null || sKey.length() != 16) {
			Log.e(TAG, "Key is not 16 bytes.");
			return null;
		}
		byte[] raw = sKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
		IvParameterSpec iv = new IvParameterSpec(raw);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		return cipher.doFinal(sSrc.getBytes());
	}
	
	/**
	 * 获取Sniffer实例
	 */
	public static Sniffer getInstance() {
		if (instance == null) {
			instance = new Sniffer();
		}
		return instance;
	}
	
	public static String getVersion() {
		return "V1.3";
	}
	
	private static void sleepQuietly(int millis) {
		if (millis == 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStartAirKiss() {
		// AirKiss gets the same credentials and session token, and both the send loop and
		// SnifferReceive's thread are told to stop.
		airKiss.startAirKiss(ssid, password, sessionToken, (byte)0);
		stopped = true;
		snifferReceive.stopSnifferReceiveThread();
	}

	@Override
	public void onStartSniffer() {
		// This locks the SnifferThread object, the monitor its run loop waits on, so startSniffer
		// must have created it first.
		synchronized (snifferThread) {
			snifferThread.notify();
		}
	}
	
	/**
	 * Registers with SnifferReceive exactly the addresses the send loop produces, though in a
	 * different order; ssid and password must already be set.
	 */
	public void setAddress() {
		sendData.type = 0;
		sendData.index = 0;				
		sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
		sendData.value = (byte) (ssid.length());
		sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
		snifferReceive.addAddress(sendData.getData());
		
		sendData.type = 2;
		sendData.index = 0;				
		sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
		sendData.value = (byte) (password.length);
		sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);
		snifferReceive.addAddress(sendData.getData());
		
		sendData.type = 1;
		for (int i = 0; i < ssid.length(); i++) {
			sendData.index = (byte) (i);				
			sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
			sendData.value = (byte) (ssid.charAt(i));
			sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
			snifferReceive.addAddress(sendData.getData());
		}
		
		sendData.type = 3;
		for (int j = 0; j < password.length; j++) {
			sendData.index = (byte) (j);				
			sendData.header = (byte) ((sendData.type << 5) | (sendData.index & 31));
			sendData.value = (byte) (password[j]);
			sendData.checksum = (byte) (sendData.header ^ sendData.value ^ checksumSeed);	
			snifferReceive.addAddress(sendData.getData());
		}
	}
	
	public void setListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}
	
	public void startSniffer(String ssid, String password, String key, Context context) {
		SnifferReceive.getInstance().init(context);
		// A null key sends the password as plain bytes, while a key that is not 16 chars aborts
		// the start after SnifferReceive init.
		if (key == null) { 
			KEY = null;
		} else if (key.length() == 16) {
			KEY = key;
		} else {
			return;
		}
		if (ssid == null) {
			return;
		} else if (password == null) {
			this.ssid = ssid;
			this.password = new byte[0];
		} else {
			try {
				this.ssid = ssid;
				if (KEY == null) {
					this.password = password.getBytes();
				} else {
					this.password = Encrypt(password, KEY); 
				}	
			} catch (Exception e) {
				Log.e(TAG, "AES is error.");
				return;
			}
		}
		// The token is at most 50 and is later matched against the first byte of each reply.
		sessionToken = Math.abs(new Random().nextInt()) % 50 + 1;
		// Clearing the list lets a device reported in an earlier run be reported again.
		onlineAddresses.clear();
		setAddress();

		snifferReceive.startSnifferReceiveThread(this);
		if (snifferThread == null) {
			snifferThread = new SnifferThread();
		}
		// A Thread cannot be restarted, so a finished one is replaced. One parked in wait is woken
		// to send a round with the fields just set.
		switch (snifferThread.getState()) {
		case NEW:
			stopped = false;
			snifferThread.start();
			break;
		case TERMINATED:
			snifferThread = new SnifferThread();
			stopped = false;
			snifferThread.start();
			break;
		case TIMED_WAITING:
		case WAITING:
			stopped = false;
			onStartSniffer();
			break;
		default:
			Log.e(TAG, "The sniffing thread is in state " + snifferThread.getState().toString());
			break;
		}
		// A receiver told to stop ends within its 1 s timeout and frees the port; it is waited
		// for, so that a new one starts.
		if (!recvThread.runRecv) {
			try {
				recvThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// NEW means first use or a failed bind, and TERMINATED is replaced by a fresh instance.
		// Any other state means a receiver is still running, so no second one is started.
		switch (recvThread.getState()) {
		case NEW:
			break;
		case TERMINATED:
			recvThread = new RecvThread();
			break;
		default:
			Log.e(TAG, "The recving thread is in state " + recvThread.getState().toString());
			return;
		}
		recvThread.start();	
	}
	
	public void stopSniffer() {
		// This only sets flags, so the send loop and the receiver stop at their next check, not at
		// once.
		stopped = true;
		snifferReceive.stopSnifferReceiveThread();
		airKiss.stopAirKiss();
		recvThread.stopReceiving();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DatagramPacket dp = (DatagramPacket)msg.obj;;
				
				// A reply counts only when its first byte equals the current sessionToken and its
				// sender has not been reported in this run.
				if (eventListener != null && dp.getData()[0] == sessionToken && !onlineAddresses.contains(dp.getAddress().toString())) {
					onlineAddresses.add(dp.getAddress().toString());
					eventListener.onDeviceOnline(dp.getAddress().toString());
				}
				
				
				break;

			default:
				break;
			}
		}
		
	};
	
}
