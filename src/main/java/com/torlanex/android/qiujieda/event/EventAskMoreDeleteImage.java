/*
 * Immutable event holding one image position; the int is fixed at construction and has no setter.
 */
package com.torlanex.android.qiujieda.event;

/**
 * 问更多 删除图片的事件
 *
 */
public class EventAskMoreDeleteImage {

    private int imgPosition;

    public EventAskMoreDeleteImage(int position)
    {
        this.imgPosition = position;
    }

    public int getImagePosition()
    {
        return imgPosition;
    }
}
