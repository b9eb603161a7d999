/*
 * Callback interface that a recorder calls, with no details, when recording fails.
 */
package com.czt.mp3recorder;

public interface RecordErrorListener {

	public void onError();
}
