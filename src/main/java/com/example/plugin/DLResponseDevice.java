/*
 * Completes the page's Cordova callback with the serial of the device the configuration SDK
 * reports as configured.
 */
package com.example.plugin;

import com.ixralin.BasicSDK.ConfigResponseDevice;
import com.ixralin.bean.SmartDevice;

import org.apache.cordova.CallbackContext;

public class DLResponseDevice implements ConfigResponseDevice {

    private CallbackContext cc;

    public DLResponseDevice(CallbackContext cc) {
        this.cc = cc;
    }

    @Override
    public void onConfiging(SmartDevice device) {
        // 获取到配置好的设备实例
        cc.success(device.devSerial);
    }
}
