// Stand-in for Tencent XG push's in-app text message.
package com.tencent.android.tpush;

/**
 * Unlike XG push's class, there is no getContent(); only a title and custom content are held.
 */
public class XGPushTextMessage {

    private final String title;
    private final String customContent;

    public XGPushTextMessage(String title, String customContent) {
        this.title = title;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getCustomContent() {
        return customContent;
    }
}
