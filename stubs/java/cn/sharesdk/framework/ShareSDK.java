// Stand-in for ShareSDK (cn.sharesdk.framework): the platforms the app names, held in memory.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static final String[] NAMES = {"SinaWeibo", "TencentWeibo", "QZone", "Renren", "Wechat", "QQ"};
    private static Platform[] platforms;

    public static void initSDK(Context context) {
        // The context is ignored and no app keys or platform settings are loaded here, whereas the
        // real ShareSDK initSDK reads the app's platform configuration.
        getPlatformList();
    }

    public static synchronized Platform[] getPlatformList() {
        if (platforms == null) {
            platforms = new Platform[NAMES.length];
            for (int i = 0; i < NAMES.length; i++) {
                platforms[i] = new NamedPlatform(NAMES[i]);
            }
        }
        return platforms.clone();
    }

    /** The platform with this name (any letter case), or null. */
    public static Platform getPlatform(String name) {
        for (Platform p : getPlatformList()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
