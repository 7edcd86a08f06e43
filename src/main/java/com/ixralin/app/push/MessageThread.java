/*
 * Runs one daemon thread that polls the push server once per registered app in each round, while
 * bRunning stays true and the service reports a network, and sleeps a second between rounds.
 * addNotify may be called from any thread, because the loop copies the app list under its lock
 * before each round. poll reads the token from the service, performs the HTTP request, and then
 * hands the new token and the parsed messages back to the service. A failure for a single app is
 * logged and stops neither the other apps nor the loop.
 */
package com.ixralin.app.push;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 推送客户端：在内部线程中轮询推送服务器
 *
 * Protocol (HTTP/1.1, plain GET, one request per registered app per poll):
 *
 *   Request:
 *     GET {address}/poll?appId=APPID&corpId=CORPID&sign=SIGN&package=PACKAGE&token=TOKEN
 *       {address}  "http://host:port" as passed to the constructor (a trailing "/" is dropped)
 *       each value is URL-encoded with java.net.URLEncoder, UTF-8 (form encoding: space -> "+");
 *       the parameters are always sent in this order
 *       appId, corpId, sign, package come from PushAppInfo (mAppId, mCorpId, mSign, mPackageName)
 *       token is the token last given by the server ("" before the first one)
 *     The client polls every POLL_INTERVAL ms (1 s) while the network is available;
 *     connect and read timeouts are TIMEOUT ms (5 s) each.
 *
 *   Reply: HTTP 200, body UTF-8 XML:
 *     <?xml version="1.0" encoding="UTF-8"?>
 *     <push token="TOKEN">
 *       <msg id="MSGID" localId="LOCALID" action="ACTION" logo="LOGO" tick="TICK"
 *            title="TITLE" abstract="ABSTRACT" content="CONTENT"/>
 *       ...
 *     </push>
 *     - token: the client's token. If it is not empty and differs from the one the client
 *       holds, the client stores it (SharedPreferences "PushMessage", key "TokenId", and
 *       service.sTokenId) and sends it in every later request. Empty/missing = keep the old one.
 *     - zero or more <msg> elements (any depth under <push>); a missing attribute reads as "".
 *       For each one the client calls
 *       service.NotificatioMessage(localId, action, logo, tick, corpId, appId, title, abstract, content, id)
 *       with corpId/appId from the PushAppInfo the request was made for.
 *     - the client does not de-duplicate: the server must return each message in one reply only.
 *     Any other status code, a network error or bad XML is logged and ignored; the loop goes on.
 */
public class MessageThread {

	private static final String TAG = "MessageThread";
	private static final int POLL_INTERVAL = 1000;
	private static final int TIMEOUT = 5000;

	private ServerPushServiceBase service;
	private String address;
	private List<PushAppInfo> appInfos = new ArrayList<PushAppInfo>();
	/**
	 * volatile so the polling thread sees userStop and stop, called from other threads, at its
	 * next check.
	 */
	private volatile boolean bRunning = false;
	/**
	 * Non-null while a thread started by start has not been cleared by stop; start refuses to
	 * create a second thread while it is set.
	 */
	private Thread thread = null;

	public MessageThread(ServerPushServiceBase service, String address) {
		this.service = service;
		if (address != null && address.endsWith("/"))
			address = address.substring(0, address.length() - 1);
		this.address = address;
	}

	public void addNotify(PushAppInfo info) {
		synchronized (appInfos) {
			appInfos.add(info);
		}
	}

	public synchronized void start() {
		// After userStop this field stays set, so start does nothing until stop clears it.
		if (thread != null)
			return;
		bRunning = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runLoop();
			}
		}, TAG);
		// A daemon thread does not keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	// 结束轮询（当前请求结束后退出）
	public void userStop() {
		bRunning = false;
	}

	// 结束轮询并中断线程
	public synchronized void stop() {
		bRunning = false;
		if (thread != null) {
			// interrupt cuts the sleep short; the loop then sees bRunning false and ends.
			thread.interrupt();
			thread = null;
		}
	}

	private void runLoop() {
		while (bRunning) {
			try {
				if (service.isNetworkAvailable()) {
					List<PushAppInfo> infos;
					synchronized (appInfos) {
						// The copy is taken under the lock, so addNotify during a round neither
						// waits on the network nor disturbs the iteration.
						infos = new ArrayList<PushAppInfo>(appInfos);
					}
					for (PushAppInfo info : infos) {
						// Checked before each app, so a stop during a long round skips the
						// remaining requests.
						if (!bRunning)
							break;
						try {
							// Each app's request is isolated: any exception it throws, including
							// one from bad XML, is logged and the next app still gets its request.
							poll(info);
						} catch (Exception e) {
							Log.d(TAG, "poll failed: " + e);
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "loop error: " + e);
			}
			if (!bRunning)
				break;
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt that arrives while the loop is still running just starts the next
				// round early.
				if (!bRunning)
					break;
			}
		}
		Log.d(TAG, "stopped");
	}

	private void poll(PushAppInfo info) throws Exception {
		// Read once, so the request and the comparison below use the same token even if the
		// service changes it in between.
		String sToken = service.sTokenId;
		String sUrl = address + "/poll?appId=" + enc(info.mAppId) + "&corpId=" + enc(info.mCorpId) + "&sign=" + enc(info.mSign)
				+ "&package=" + enc(info.mPackageName) + "&token=" + enc(sToken);

		byte[] data;
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			// Any other status returns before the body is read.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "server returned " + code);
				return;
			}
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream and never 0 with a 4096-byte buffer, so the
				// test of > 0 ends the loop only at the end of the body.
				while ((n = is.read(buf)) > 0)
					bos.write(buf, 0, n);
				data = bos.toByteArray();
			} finally {
				is.close();
			}
		} finally {
			// disconnect runs even when the status check returns early or reading throws.
			conn.disconnect();
		}

		// Parsed only after the connection is closed, from the whole body held in memory.
		Document doc = ServerPushService.getXmlDoc(data, 0, data.length);
		Element root = doc.getDocumentElement();

		String sNewToken = root.getAttribute("token");
		// getAttribute gives "" for a missing attribute, and an empty value keeps the current
		// token.
		if (sNewToken.length() > 0 && !sNewToken.equals(sToken))
			service.setPushTokenId(sNewToken);

		NodeList list = root.getElementsByTagName("msg");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// corpId and appId come from the PushAppInfo this request was made for, not from the
			// message element.
			service.NotificatioMessage(e.getAttribute("localId"), e.getAttribute("action"), e.getAttribute("logo"),
					e.getAttribute("tick"), info.mCorpId, info.mAppId, e.getAttribute("title"), e.getAttribute("abstract"),
					e.getAttribute("content"), e.getAttribute("id"));
		}
	}

	private static String enc(String s) throws Exception {
		// A null field is sent as an empty parameter rather than the text "null".
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
