/*
 * Exposes three Cordova actions for putting a device onto the phone's current Wi-Fi. "greet" hands
 * the network name and the page's password to the configuration SDK, whose answers arrive through
 * DLResponse and DLResponseDevice. "ssid" stops the Sniffer and returns the raw SSID. "topband"
 * starts the Sniffer and a BroadCastUdp thread that waits on port 30011 for a device datagram and
 * sends it to the page as hex. initialize must run first, because execute uses the services and
 * SDK it obtains, and every execute call replaces the shared callbackContext that onDeviceOnline
 * later answers.
 */
package com.example.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.pelrovia.api.Sniffer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Hello extends CordovaPlugin implements Sniffer.EventListener {
    Context context;
    WifiManager wifiManager;
    TelephonyManager tManager;
    DLResponse resp;
    DLResponseDevice respDevice;
    DeviceConfigSDK dlsdk;
    /**
     * Replaced on every execute call, so onDeviceOnline answers whichever call came last, not
     * necessarily the topband call that started the Sniffer.
     */
    CallbackContext callbackContext;
    private String message = "46 46 20 46 46 20 36 36 20 30 34 20 30 44 20 30 41 20 34 46 20 34 42 20 30 44 20 30 41";
    public static final int TIMEOUT = 30;
    public static final int DEFAULT_PORT = 30010;
    /**
     * Local port the BroadCastUdp thread binds while it waits for the device's reply.
     */
    public static final int DEFAULT_PORT_RECEIVER = 30011;
    private static final int MAX_DATA_PACKET_LENGTH = 40;
    /**
     * One buffer per plugin, shared by every BroadCastUdp thread; a datagram longer than 40 bytes
     * is cut to its first 40.
     */
    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];

    private boolean start = true;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        tManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        dlsdk = DeviceConfigSDK.getInstance(context);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
            throws JSONException {
        // Stored before dispatch so the Sniffer callback can reach the page after execute has
        // returned.
        this.callbackContext = callbackContext;
        if (action.equals("greet")) {
            // Fresh responders per call, so results of this link attempt go to this call's
            // callback.
            resp = new DLResponse(callbackContext);
            respDevice = new DLResponseDevice(callbackContext);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // Drops the quotes getSSID adds around a UTF-8 name, e.g. "Home" becomes Home; a name
            // without them is kept whole.
            String name = ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
            // Throws JSONException when the page passes no first argument, which ends execute
            // before any SDK call.
            String password = data.getString(0);
            try {
                // A missing phone-state permission raises SecurityException here, which is only
                // logged so configuration still starts.
                tManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            Log.e("@@@@@Wifiname@@@@@@@@", name);
            // Results come back asynchronously through resp and respDevice; returning true only
            // tells Cordova the action was accepted.
            dlsdk.link_start(name, password, "", 5, resp, respDevice);

            return true;
        }
        // 获取 当前SSID
        else if (action.equals("ssid")) {
            //关闭 topband 配网
            Sniffer.getInstance().stopSniffer();
            // 获取wifi 信息
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // Unlike the other two actions, the SSID goes back exactly as getSSID gives it, quotes
            // included.
            callbackContext.success(ssid);
            return true;
        } else if (action.equals("topband")) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // 去掉首尾字符
            String name = ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
            // 获取前台传递过来的密码
            String password = data.getString(0);
            Log.e("@@@@@Wifiname@@@@@@@@", name);
            Sniffer mSniffer = Sniffer.getInstance();
            // Registers this plugin so the Sniffer's onDeviceOnline completes the callback.
            mSniffer.setListener(this);
            mSniffer.startSniffer(name, password, null, context);
            // Two paths can now answer this call: onDeviceOnline from the Sniffer and the datagram
            // received by this thread.
            BroadCastUdp receive = new BroadCastUdp(callbackContext, message);
            receive.start();
            return true;
        }
        // Any other action name returns false, which Cordova reports to the page as an invalid
        // action.
        return false;

    }

    @Override
    public void onDeviceOnline(String data) {
        callbackContext.success(data);
        Log.e("@@@@@topband@@@@@@@@", "onDeviceOnline:" + data);

    }

    /**
     * 监听设备通过 UDP 回传的数据，并以十六进制字符串返回给前台
     */
    public class BroadCastUdp extends Thread {
        private CallbackContext callbackContext;
        private String dataString;
        private DatagramSocket udpSocketReceiver;

        /**
         * Built while execute constructs the thread, so it posts to that thread's looper rather
         * than to this worker; the timeout runs there.
         */
        Handler mHandler = new Handler();
        /**
         * Closing the socket makes a blocked receive throw. run then catches that, and the page
         * gets it as an error.
         */
        Runnable mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops configuration even when no reply has arrived before the socket is closed.
                Sniffer.getInstance().stopSniffer();
                udpSocketReceiver.close();
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
        };


        public BroadCastUdp(CallbackContext callbackContext, String dataString) {
            this.dataString = dataString;
            this.callbackContext = callbackContext;
        }

        /**
         * Hex-encodes two lowercase digits per byte, e.g. {0x0A, 0x00, 0xFF} gives "0a00ff". Null
         * or empty input returns null.
         */
        public String bytesToHexString(byte[] src) {
            StringBuilder stringBuilder = new StringBuilder("");
            String s = null;
            if (src != null && src.length > 0) {
                for (int i = 0; i < src.length; i++) {
                    // Masking turns a negative byte into 0 to 255, e.g. -1 becomes 255 and gives
                    // "ff" rather than "ffffffff".
                    int v = src[i] & 0xFF;
                    String hv = Integer.toHexString(v);
                    System.out.println("#######################");
                    System.out.println(src[i]);
                    if (hv.length() >= 2) {
                        stringBuilder.append(hv);
                    } else {
                        // Pads one-digit values, e.g. 0x0A gives "a" and is written as "0a".
                        stringBuilder.append("0" + hv);
                    }
                }
                s = stringBuilder.toString();
            }
            return s;
        }

        @Override
        public void run() {
            DatagramPacket receiveDataPacket = null;
            try {
                udpSocketReceiver = new DatagramSocket(DEFAULT_PORT_RECEIVER);
                receiveDataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
                //59 秒后停止 topband
                mHandler.postDelayed(mTimeoutRunnable, 59000);


            } catch (Exception e) {
                // A bind fails e.g. when an earlier topband thread still holds port 30011.
                Log.e("@@@@@SendMessage@@@@@@@@", e.toString());
            }
            // If the first bind failed, the bind is tried once more before receiving.
            try {
                if (udpSocketReceiver == null) {
                    udpSocketReceiver = new DatagramSocket(DEFAULT_PORT_RECEIVER);
                    receiveDataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
                    mHandler.postDelayed(mTimeoutRunnable, 59000);
                }
                // Blocks until a datagram arrives or the timeout closes the socket.
                udpSocketReceiver.receive(receiveDataPacket);
                Log.e("@@@@@ReceiveMessage@@@@@@@@", receiveDataPacket.getData().toString());
                // Only the received bytes, not the whole 40-byte buffer.
                byte[] macByte = Arrays.copyOf(receiveDataPacket.getData(), receiveDataPacket.getLength());
                Log.e("@@@@@ReceiveMessage@@@@@@@@", bytesToHexString(macByte));
                String mac = bytesToHexString(macByte);
                // An empty datagram gives no MAC, so nothing is sent to the page from here.
                if (mac != null && !mac.isEmpty()) {
                    start = false;
                    //停止计时器
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    // 停止 topband
                    Sniffer.getInstance().stopSniffer();
                    // Closing releases port 30011 so a later topband call can bind it again.
                    udpSocketReceiver.close();
                    callbackContext.success(mac);
                }
            } catch (Exception e) {
                Log.e("@@@@@SendMessage---receive@@@@@@@@", e.toString());
                // Reached on the timeout close, on a second failed bind, and on any receive error.
                callbackContext.error(e.toString());
            }

        }

    }

}
