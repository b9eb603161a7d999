package com.torlanex.android.qiujieda.event;

/**
 * 通知 关闭首页的 引导页
 */
public class EventDismissHomeYinDao {
}
