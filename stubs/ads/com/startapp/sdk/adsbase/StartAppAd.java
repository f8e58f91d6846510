// Stand-in for the ad SDK's ad class, which is not served here: no ad is shown, the call is only
// logged and the app goes on. Only the members that the app calls.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd: no ad service in this build");
    }

    public static void disableSplash() {
        Log.i("StartAppAd", "splash disabled");
    }
}
