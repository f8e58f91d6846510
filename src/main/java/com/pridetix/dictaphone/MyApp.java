/*
 * Initializes the advertising SDK with the app id once the application process starts, and turns
 * off its splash ad.
 */
package com.pridetix.dictaphone;

import android.app.Application;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.disableSplash();
    }
}
