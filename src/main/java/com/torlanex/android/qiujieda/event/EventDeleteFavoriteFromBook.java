/*
 * Stateless marker event; subscribers learn everything from its type alone.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 从收藏本中删除题目的事件
 *
 */
public class EventDeleteFavoriteFromBook {


    public EventDeleteFavoriteFromBook() {


    }

}
