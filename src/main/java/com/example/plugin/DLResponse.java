/*
 * Records SDK failure codes in a static field shared by all instances; a success only writes a log
 * line.
 */
package com.example.plugin;

import android.util.Log;

import com.ixralin.BasicSDK.ResponseMethod;

import org.apache.cordova.CallbackContext;

public class DLResponse implements ResponseMethod {

    /**
     * Holds 99999 until the first failure; a later failure from any instance overwrites it.
     */
    public static int status = 99999;
    private CallbackContext cc;

    public DLResponse(CallbackContext cc) {
        this.cc = cc;
    }

    @Override
    public void failure(int code) {
        status = code;
    }

    @Override
    public void success(int code, Object obj) {
        Log.e("@@@@@bjb@@@@@@@@", code + "#");
    }


}
