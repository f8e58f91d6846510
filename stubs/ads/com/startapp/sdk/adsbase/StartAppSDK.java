// Stand-in for the ad SDK's entry point, which is not served here: there is no ad service, so
// init only notes the call. Only the member that the app calls.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init " + appId + ": no ad service in this build");
    }
}
