/*
 * Watches a multicast port to choose between sniffer-based provisioning and an AirKiss fallback.
 * Group addresses collected by addAddress are joined only when the inner thread's init binds port
 * 8000, so they must be added before startSnifferReceiveThread. The outer init should run first,
 * because isNormalWifi needs the WifiAdmin it creates. The thread loops on receive with a 3000 ms
 * timeout and reports to the listener on each timeout. stopSnifferReceiveThread only raises a
 * flag, which the loop reads after its current receive ends.
 */
package com.pelrovia.api;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class SnifferReceive {
	
	private static String TAG = "SnifferReceive";
	
	private static int multicastPort = 8000;
	/**
	 * Guarded by its own monitor and read only when the thread's init binds the socket, so later
	 * changes do not reach a socket that is already running.
	 */
	private ArrayList<String> addresses = new ArrayList<String>();
	
	private static int soTimeout = 3000;

	private MulticastSocket multicastSocket;
	private SnifferReceiveThread receiveThread = new SnifferReceiveThread();
	
	private Context mContext;
	private WifiManager.MulticastLock multicastLock;
	private WifiAdmin wifiAdmin;
	private boolean stopRequested;
	private SnifferReceiveListener listener;
	
	private static SnifferReceive instance;

	public static SnifferReceive getInstance(){
		if (instance == null) {
			instance = new SnifferReceive();
		}
		return instance;
	}
	
	public interface SnifferReceiveListener {
		void onStartAirKiss();
		void onStartSniffer();
	}

	public void addAddress(String address) {
		synchronized (addresses) {
			// The size check runs before the add, so the list can hold 19 entries: at size 18 one
			// more is still accepted. Duplicate strings are ignored.
			if (!addresses.contains(address) && addresses.size() <= 18) {
				addresses.add(address);
			}
		}
	}

	public void clearAddress() {
		synchronized (addresses) {
			addresses.clear();
		}
	}

	public void init(Context context) {
		mContext = context;
		// A lock acquired by an earlier call is reused, so repeated init calls acquire it only
		// once.
		if (this.multicastLock == null) {
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			this.multicastLock = wifiManager
					.createMulticastLock("multicast.test");
			this.multicastLock.acquire();
		}

		wifiAdmin = new WifiAdmin(context);
		
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		try {
			AirKiss.getInstance().init(
					AirKiss.getBroadcastAddress(wifiManager));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the connected SSID appears in a fresh scan with a frequency above
	 * 5000 MHz. An unknown SSID, or one missing from the scan, counts as normal. GetWifiList polls
	 * until results exist, so this call can block the receive thread that makes it.
	 */
	public boolean isNormalWifi() {
		WifiInfo wifiInfo = wifiAdmin.GetWifiInfo();
		String ssid = wifiAdmin.getSSID(wifiInfo);
		if (ssid != null) {
			List<ScanResult> lists = wifiAdmin.GetWifiList();
			ScanResult scanResult = wifiAdmin.getGivenCharInfoWifi(lists, ssid);
			if(scanResult != null){
				int frequency = scanResult.frequency;
				// A network above 5000 MHz is not a normal one
				if ((frequency <= 2400 || frequency >= 2500) && frequency > 5000) {
					return false;
				}
			}
		}
		return true;
	}

	public void setListener(SnifferReceiveListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only the NEW and TERMINATED states start a thread. A finished Thread cannot be restarted, so
	 * TERMINATED builds a new one. In any other state the running loop carries on and uses the new
	 * listener at its next timeout.
	 */
	public void startSnifferReceiveThread(SnifferReceiveListener listener) {
		stopRequested = false;
		setListener(listener);
		if(receiveThread == null)
			receiveThread = new SnifferReceiveThread();
		switch(receiveThread.getState()) {
		case BLOCKED:
			stopRequested = false;
			break;
		case NEW:
			stopRequested = false;
			receiveThread.init();
			receiveThread.start();
			break;
		case TERMINATED:
			receiveThread = new SnifferReceiveThread();
			stopRequested = false;
			receiveThread.init();
			receiveThread.start();
			break;
		case TIMED_WAITING:
			stopRequested = false;
			break;
		case WAITING:
			break;
		case RUNNABLE:
			break;
		default:
			break;
		}
	}

	/**
	 * The loop sees the flag after its current receive returns or times out, which can be up to
	 * about 3000 ms later.
	 */
	public void stopSnifferReceiveThread() {
		if (receiveThread != null) {
			stopRequested = true;
			clearAddress();
		}
	}

	class SnifferReceiveThread extends Thread {
		/**
		 * Must run before start: it replaces any earlier socket and joins each stored group. An
		 * IOException here reports AirKiss to the listener.
		 */
		public void init() {
			try {
				if (multicastSocket != null && !multicastSocket.isClosed()) {
					multicastSocket.close();
				}
				multicastSocket = new MulticastSocket(multicastPort);
				synchronized (addresses) {
					for (int i = 0; i < addresses.size(); i++) {
						InetAddress inetAddress = InetAddress
								.getByName(addresses.get(i));
						multicastSocket.joinGroup(inetAddress);
					}
				}
				multicastSocket.setSoTimeout(soTimeout);
			} catch (IOException e) {
				listener.onStartAirKiss();
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			byte[] receiveBuffer = new byte[1024];
			int packetSeen = 0;
			DatagramPacket datagramPacket = new DatagramPacket(receiveBuffer,
					receiveBuffer.length);
			// packetSeen becomes 1 once any packet arrives. A timeout on a non-normal network
			// resets it to 0 until another packet arrives. Before the first packet, every timeout
			// reports AirKiss.
			while (!stopRequested) {
				try {
					multicastSocket.receive(datagramPacket);
					packetSeen = 1;
				} catch (SocketTimeoutException e) {
					if (isNormalWifi())
						packetSeen &= 1;
					else
						packetSeen &= 0;
					
					if (packetSeen != 0) {
						listener.onStartSniffer();
					} else {
						listener.onStartAirKiss();
					}
				} catch (Exception e) {
					Log.e(TAG,"Sniffer receive is error.");
					listener.onStartAirKiss();
					return;
				}
			}
			multicastSocket.close();
		}
	}
}
