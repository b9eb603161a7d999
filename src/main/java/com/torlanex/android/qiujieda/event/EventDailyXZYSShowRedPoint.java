/*
 * Carries one show-red-point flag chosen at construction and returned unchanged by
 * shouldShowRedPoint.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 是否显示每日奖励页面内的按钮红点的事件
 *
 */
public class EventDailyXZYSShowRedPoint {
    private boolean show = false;

    public EventDailyXZYSShowRedPoint(boolean isShow) {
        this.show = isShow;
    }

    public boolean shouldShowRedPoint() {

        return show;
    }

}
