/*
 * Marker event with no state; the empty constructor does nothing.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 收藏夹的收藏本中有变化的事件
 *
 */
public class EventDeleteFavoriteBook {


    public EventDeleteFavoriteBook() {


    }

}
