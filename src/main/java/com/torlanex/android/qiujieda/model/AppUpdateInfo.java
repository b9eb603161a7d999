/*
 * Plain public-field holder for an app update: version code and name, release notes and date,
 * download URL and md5.
 */
package com.torlanex.android.qiujieda.model;

import java.util.List;

public class AppUpdateInfo {
	
	public String md5;
	public String releaseDate;
	public List<String> releaseNotes;
	public String downloadUrl;
	public int versionCode;
	public String versionName;
}
