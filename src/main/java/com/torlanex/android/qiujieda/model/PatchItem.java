/*
 * Patch description: version code, download URL, file name and md5.
 */
package com.torlanex.android.qiujieda.model;

public class PatchItem {
	public int versionCode;
	public String url;
	public String fileName;
	public String md5;
}
