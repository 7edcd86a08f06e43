/*
 * Sends UDP datagrams through one process-wide socket, and runs request-reply exchanges as
 * background tasks. The eager singleton creates a broadcast-enabled DatagramSocket, which both
 * send overloads use; these block the caller and only print send failures. sendAndRecv instead
 * hands a UDPTask to a cached thread pool. The task opens its own socket, waits up to the given
 * timeout for one reply and reports through UDPListener. getBroadcastAddress derives the subnet
 * broadcast address from the Wi-Fi DHCP lease.
 */
package com.pelrovia.api;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class UDPClient {
	private DatagramSocket socket = null;
	private ExecutorService executor;

	private static final UDPClient instance = new UDPClient();

	private UDPClient() {
		// A cached pool creates threads as tasks arrive and reuses idle ones, so concurrent
		// sendAndRecv calls do not queue behind each other.
		executor = Executors.newCachedThreadPool();

		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public static InetAddress getBroadcastAddress(WifiManager wifiManager) throws IOException {
	    DhcpInfo dhcp = wifiManager.getDhcpInfo();
	    if (dhcp == null) {
	    	Log.e("UDPHelper","Could not get dhcp info");
	        return null;
	    }
	    int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
	    byte[] quads = new byte[4];
	    for (int k = 0; k < 4; k++)
	    quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
	    return InetAddress.getByAddress(quads);
	}
	
	public static UDPClient getInstance() {
		return instance;
	}

	// Send data without response
	public void send(String data, String ip, int port) {
		InetAddress dstAddress = null;
		try {
			dstAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}

		int len = data.getBytes().length;
		DatagramPacket packet = new DatagramPacket(data.getBytes(), len,
				dstAddress, port);
		try {
			socket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void send(byte[] data, InetAddress address, int port) {
		DatagramPacket packet = new DatagramPacket(data, data.length, address,
				port);
		try {
			socket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class UDPTask extends AsyncTask {
		private String address;
		private int port;
		private String message;
		private int timeOut;

		public UDPTask(String message, String address, int port, int timeOut,
				UDPListener listener) {
			this.address = address;
			this.port = port;
			this.message = message;
			this.timeOut = timeOut;
			this.listener = listener;
		}

		private UDPListener listener;

		/**
		 * Uses its own socket with the caller's timeout in ms and reads one reply of up to 1024
		 * bytes, so longer datagrams are cut. Listener callbacks run on the background thread.
		 * onMessage fires only after the socket is closed and only if a reply came.
		 */
		private Void sendAndReceive() {
			InetAddress dstAddress = null;
			try {
				dstAddress = InetAddress.getByName(address);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				socket.setSoTimeout(timeOut);
			} catch (SocketException e) {
				e.printStackTrace();
				return null;
			}

			int len = message.getBytes().length;
			DatagramPacket packet = new DatagramPacket(message.getBytes(), len,
					dstAddress, port);
			// Stays null unless receive returns, which is how a timeout or other error keeps
			// onMessage from firing.
			String receiveCommand = null;
			try {
				socket.send(packet);
				byte[] recvBuf = new byte[1024];
				DatagramPacket recvPacket = new DatagramPacket(recvBuf,
						recvBuf.length);
				socket.receive(recvPacket);
				receiveCommand = new String(recvBuf, 0,
						recvPacket.getLength());
			} catch (SocketTimeoutException e) {
				if (listener != null)
					listener.onTimeout();
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null)
					listener.onIOException();
			}
			socket.close();

			if (listener != null && receiveCommand != null)
				listener.onMessage(receiveCommand);

			return null;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return sendAndReceive();
		}
	}

	// send and receive data for response
	public void sendAndRecv(String message, String ip, int port,
			UDPListener listener, int timeOut) {
		try {
			InetAddress inetAddress = InetAddress.getByName(ip);
			// A multicast target returns before any task is created. An unresolvable host is only
			// logged; the task still runs and repeats the lookup itself.
			if (inetAddress.isMulticastAddress()) {
				Log.e("","Calling _send_ on an multicast address is not allowed");
				return;
			}
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		try {
			// This timeout is set on the shared socket too. The task waits on its own socket with it.
			socket.setSoTimeout(timeOut);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		// From API 11 the task runs on this class's cached pool. Older platforms fall back to
		// execute with AsyncTask's default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new UDPTask(message, ip, port, timeOut, listener).executeOnExecutor(
					executor, new Void[0]);
		} else {
			new UDPTask(message, ip, port, timeOut, listener).execute(new Void[0]);
		}
	}

	public interface UDPListener {
		void onIOException();

		void onTimeout();

		void onMessage(String msg);
	}
}
