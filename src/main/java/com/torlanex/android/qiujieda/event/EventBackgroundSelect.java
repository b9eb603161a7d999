/*
 * Empty marker event: it carries no data, so only its type matters.
 */
package com.torlanex.android.qiujieda.event;

public class EventBackgroundSelect {

}
