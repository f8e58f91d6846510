/*
 * Keeps one process-wide monitor that sorts GSM signal strength into a status string. start
 * creates the instance once, then a new thread prepares a Looper, builds and registers the
 * listener with TelephonyManager, and loops so signal callbacks arrive on that thread. getStatus
 * reads the latest value, and stopListening unregisters the same stored listener.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Listens to the phone signal strength on a background looper thread and keeps the latest status.
 */

public final class PhoneStateMonitor {
    
    private static volatile PhoneStateMonitor instance;

    private volatile PhoneStateListener phoneStateListener = null;

    /**
     * "e106" until the listener reports, "e107" if registering the listener failed.
     */
    volatile String status = "e106";

    /**
     * Synchronized together with the null check, so repeated calls create only one instance and
     * one thread.
     */
    public static synchronized void start(final Context context) {
        if ( instance != null ) {
            return;
        }
        instance = new PhoneStateMonitor();

        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Built after Looper.prepare because PhoneStateListener delivers its callbacks
                    // through the looper of the thread that constructs it.
                    getInstance().phoneStateListener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            int strengthAmount = signalStrength.getGsmSignalStrength();
                            // Values below 1 give NoSignal, 99 is the GSM "unknown" value, and
                            // anything else, such as 15, gives SignalOn.
                            if ( strengthAmount < 1 )  {
                                PhoneStateMonitor.getInstance().status = "NoSignal";
                            } else if ( strengthAmount == 99 ) {
                                PhoneStateMonitor.getInstance().status = "Unknown";
                            } else {
                                PhoneStateMonitor.getInstance().status = "SignalOn";
                            }
                        }
                    };
                    getInstance().listen(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch ( Throwable e ) {
                    getInstance().status = "e107";
                }
                // Blocks for the life of the thread so callbacks keep arriving, and it is reached
                // even after registration fails.
                Looper.loop();
            }
        }).start();
    }

    public final void stopListening(Context context) {
        listen(context, PhoneStateListener.LISTEN_NONE);
    }

    private void listen(Context context, int type) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, type);
    }

    public final String getStatus() {
        return status;
    }

    public static PhoneStateMonitor getInstance() {
        return instance;
    }
}
