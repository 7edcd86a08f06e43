/*
 * Wraps one native SDK handle, opened once in the constructor, and runs Wi-Fi link and LAN scan
 * sessions on it. link_start and scan_start queue their work on TaskManager, and the native
 * library reports back through conf_callback and scan_callback, which read the current receiver
 * fields under this object's lock. configResponse and linkDone are always set and cleared
 * together, and stopLink is the only place that ends a link. As a result, exactly one of the
 * device callback or the timeout failure reaches the caller of a link.
 */
package com.ixralin.ConfigSDK;

import android.content.Context;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.BasicSDK.ConfigResponseDevice;
import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.BasicSDK.ScanningResponseDevice;
import com.ixralin.bean.SmartDevice;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Singleton for Wi-Fi configuration and the LAN scan over the native BasicSDK linker and scanner.
 * A link runs on TaskManager and holds it until a device reports through conf_callback or the
 * link's time runs out; a scan hands each answer from scan_callback on until scan_stop.
 */
public class DeviceConfigSDK {

	/**
	 * volatile so the double-checked getInstance never hands out a partly built object.
	 */
	private static volatile DeviceConfigSDK instance;
	private static Object key = new Object();
	/**
	 * Native handle shared by every link and scan call; it is -1 only until the constructor's
	 * bsdk_open returns.
	 */
	private int sdkfd = -1;
	private BasicSDK basicObj = null;
	private TaskManager taskManager;
	private ConfigResponseDevice configResponse;
	/**
	 * Latch of the running link; its identity tells stopLink whether a caller still owns that
	 * link.
	 */
	private CountDownLatch linkDone;
	/**
	 * volatile because scan_start writes it from a TaskManager thread without taking the lock.
	 */
	private volatile ScanningResponseDevice scanResponse;

	// 收到SDK的返回结果
	public ResponseObject objResponse;

	private DeviceConfigSDK(Context context) {
		loadLibrary();
		basicObj = BasicSDK.getInstance(this);
		basicObj.bsdk_init(1);
		sdkfd = basicObj.bsdk_open();
		taskManager = TaskManager.getInstance();
		objResponse = new ResponseObject(DataConstant.BSDK_COMMAND_Unknown, DataConstant.BSDK_ERROR_UNDEFINE, null);
	}

	public static DeviceConfigSDK getInstance(Context context) {
		if (null == instance) {
			synchronized (key) {
				if (null == instance) {
					instance = new DeviceConfigSDK(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Libraries load in this order; a missing one skips the rest, and the error is only printed,
	 * so the constructor still goes on to BasicSDK.
	 */
	private void loadLibrary() {
		try {
			System.loadLibrary("cares");
			System.loadLibrary("curl");
			System.loadLibrary("BasicSDK_share");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the linker with the network's name and key. timeOutSecond is how long the link waits
	 * for a device: a device that reports goes to device, none in time stops the link and fails
	 * with BSDK_ERROR_NETWORK_TIMEOUT.
	 */
	public void link_start(final String ssid, final String password, final String bssid, final int timeOutSecond,
			final ResponseMethod<Object> response, final ConfigResponseDevice device) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				basicObj.bsdk_link_open(sdkfd);
				// A fresh latch for each link, so a late callback or timeout from an earlier link
				// cannot end this one.
				CountDownLatch done = new CountDownLatch(1);
				synchronized (DeviceConfigSDK.this) {
					configResponse = device;
					linkDone = done;
				}
				int iRet = basicObj.bsdk_link_start(sdkfd, ssid, password, bssid, 0);
				if (iRet != 0) {
					// The start failed, so the link is torn down before the caller receives the
					// native code.
					stopLink(done);
					response.failure(iRet);
					return;
				}
				boolean found = false;
				try {
					// An interruption leaves found false, and it is then reported as a timeout.
					found = done.await(timeOutSecond, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// stopLink returns false when conf_callback has already ended the link, so the
				// timeout failure is sent only if no device claimed it; success arrives only
				// through device.onConfiging, never through response.
				if (stopLink(done) && !found)
					response.failure(DataConstant.BSDK_ERROR_NETWORK_TIMEOUT);
			}
		});
	}

	// 停止配置；返回true表示这次调用停止了该次配置
	private synchronized boolean stopLink(CountDownLatch done) {
		// Compares identity, not state: a latch that is no longer current means another caller
		// already stopped this link.
		if (linkDone != done)
			return false;
		linkDone = null;
		configResponse = null;
		basicObj.bsdk_link_stop(sdkfd);
		basicObj.bsdk_link_close(sdkfd);
		return true;
	}

	/**
	 * Starts the LAN scan with cgi and mainId as bsdk_scan_start takes them: each device that
	 * answers goes to device until scan_stop. A scanner that does not start fails with its code.
	 */
	public void scan_start(final String cgi, final String mainId, final ResponseMethod<Object> response,
			final ScanningResponseDevice device) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				basicObj.bsdk_scan_open(sdkfd);
				// Set before bsdk_scan_start so that answers arriving at once are not dropped by
				// the null check in scan_callback.
				scanResponse = device;
				int iRet = basicObj.bsdk_scan_start(sdkfd, cgi, mainId);
				if (iRet != 0) {
					scan_stop();
					response.failure(iRet);
				} else
					response.success(0, null);
			}
		});
	}

	// 停止扫描；返回后不再交出设备
	public synchronized void scan_stop() {
		// Cleared first, and under the same lock as scan_callback, so no device is handed on once
		// this returns.
		scanResponse = null;
		basicObj.bsdk_scan_stop(sdkfd);
		basicObj.bsdk_scan_close(sdkfd);
	}

	/**
	 * A device that answered the running scan: parsed with its address and handed on.
	 */
	public synchronized void scan_callback(String remoteIP, byte[] data, long userData) {
		if (scanResponse == null)
			return;
		SmartDevice device = new SmartDevice();
		// A reply that parseDevice rejects with a nonzero result is skipped silently.
		if (SDKFunctions.parseDevice(data, device, remoteIP) != 0)
			return;
		scanResponse.onScanning(device);
	}

	/**
	 * A device configured by the running link: parsed with its address, handed on, and the link
	 * stops.
	 */
	public void conf_callback(String remoteIP, byte[] data, long userData) {
		ConfigResponseDevice receiver;
		CountDownLatch done;
		// Receiver and latch are read together under the lock; the parse then runs outside it, so
		// stopLink is not held up by parsing.
		synchronized (this) {
			receiver = configResponse;
			done = linkDone;
		}
		if (receiver == null)
			return;
		SmartDevice device = new SmartDevice();
		// A reply that fails to parse leaves the link running, so it can still finish with another
		// device or time out.
		if (SDKFunctions.parseDevice(data, device, remoteIP) != 0)
			return;
		// Claiming the link through stopLink settles the race with the timeout; if the timeout
		// already won, this device is dropped.
		if (stopLink(done)) {
			// countDown wakes the waiting task, which then finds the link already stopped and
			// reports nothing more.
			done.countDown();
			receiver.onConfiging(device);
		}
	}
}
