package com.torlanex.android.qiujieda.event;

/**
 * 问更多  删除语音的事件
 *
 */
public class EventAskMoreDeleteVoice {
}
