package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether a view can be seen on screen.
 */
public final class VisibilityChecker {

    /**
     * A view is visible when it is shown and at least visibilityFlag percent of its area lies on
     * screen. A null view (one the weak reference has lost) is not visible.
     */
    public static boolean isViewVisible(View view, int visibilityFlag) {
        Rect rect = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        return area > 0 && (long) rect.width() * rect.height() * 100 >= area * visibilityFlag;
    }
}
