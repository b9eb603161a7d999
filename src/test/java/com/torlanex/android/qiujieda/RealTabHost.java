/*
 * Registers empty Robolectric shadows for TabHost and its TabSpec; because neither class overrides
 * anything, the framework's own tab code runs during tests.
 */
package com.torlanex.android.qiujieda;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and leaves the TabWidget empty,
 * which MainTabActivity reads. These shadows replace it and implement nothing, so the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
