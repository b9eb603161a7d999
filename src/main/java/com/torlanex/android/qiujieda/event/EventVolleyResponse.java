/*
 * Immutable result of a request. responseType and result are ints whose meaning belongs to the
 * senders, and message may be absent.
 */
package com.torlanex.android.qiujieda.event;

/**
 * Posted when a network request has finished (8989 for a failed or refused request), so that
 * screens can dismiss their loading dialogs and show the message.
 */
public class EventVolleyResponse {
	private int responseType;
	private String message;
	private int result;

	/**
	 * Constructors that omit fields leave message null and result 0, so subscribers see those
	 * values for them.
	 */
	public EventVolleyResponse(int responseType) {
		this.responseType = responseType;
	}

	public EventVolleyResponse(int responseType, int result) {
		this.responseType = responseType;
		this.result = result;
	}

	public EventVolleyResponse(int responseType, String message, int result) {
		this.responseType = responseType;
		this.message = message;
		this.result = result;
	}

	public int getResponseType() {
		return responseType;
	}

	public String getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}
}
