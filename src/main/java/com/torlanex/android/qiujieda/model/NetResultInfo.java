/*
 * Read-only answer wrapper; payload is untyped, so callers must cast or convert it themselves, and
 * it is null when never filled.
 */
package com.torlanex.android.qiujieda.model;

/**
 * The server's common answer {result, message, payload}. result 0 means success.
 */
public class NetResultInfo {
	private int result;
	private String message;
	private Object payload;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public Object getPayload() {
		return payload;
	}
}
