/*
 * On creation the Cordova base activity sets up its web view first, and only then is launchUrl
 * loaded into it.
 */
package com.lanvaria.bjbv2620852;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
