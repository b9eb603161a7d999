// Stand-in for ShareSDK's platform (cn.sharesdk.framework): authorisation lives in memory and a
// share is recorded, not sent. Listeners are called on the calling thread.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Locale;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private boolean valid;
    private PlatformActionListener listener;
    private String[] lastShare;

    public abstract String getName();

    public boolean isValid() {
        return valid;
    }

    /** No client apps here, so there is no single sign-on to switch. */
    public void SSOSetting(boolean disable) {
    }

    public void removeAccount() {
        valid = false;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** Authorises and answers with a small user map (account null: the signed-in user). */
    public void showUser(String account) {
        valid = true;
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("id", account != null ? account : getName().toLowerCase(Locale.US) + "_user");
            user.put("nickname", getName() + " user");
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }

    /** Records {title, text, url} as this platform's last share and reports it complete. */
    public void share(String title, String text, String url) {
        // Nothing leaves the device and onError or onCancel are never called here, unlike the real
        // ShareSDK, which sends the share and reports failures or cancellation.
        lastShare = new String[]{title, text, url};
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public String[] getLastShare() {
        return lastShare;
    }
}
