// Robolectric's own TabHost and TabSpec shadows keep the tabs in a list, draw no tab and switch no
// content. These shadows replace them and implement nothing, so Android's own TabHost code runs:
// the tabs show, and choosing one shows its content and calls the tab listener.
package com.pridetix.dictaphone.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
