package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Poll a view for visibility.
 */
public final class ViewPoller {
    private final WeakReference<View> viewRef;
    private final int visibilityFlag;

    public ViewPoller(View view, int visibilityFlag, UpdateListener listener) {
        // Held weakly so polling does not keep the view alive; get() may then return null.
        this.viewRef = new WeakReference<>(view);
        this.visibilityFlag = visibilityFlag;

        // check every 100 ms for as long as the listener asks to continue
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returning false ends polling without stop().
                if (listener.onUpdate(VisibilityChecker.isViewVisible(viewRef.get(), visibilityFlag))) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public final void stop() {
        // A null token clears every pending poll this handler holds.
        handler.removeCallbacksAndMessages(null);
    }

    public interface UpdateListener {

        /**
         * @return true to keep polling, false to stop.
         */
        boolean onUpdate(boolean visible);
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor posts to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
}
