/*
 * Holds one creation time and that day's list of article items.
 */
package com.torlanex.android.qiujieda.view.daily;

import java.util.List;

public class DailyArticleItemInfo {

    public long createtime;
    public List<DailyItemInfo> articlelist;
}
