package com.torlanex.android.qiujieda.event;

/**
 * 头像保存成功的消息
 */
public class EventAvatarSaved {
}
