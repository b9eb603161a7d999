/*
 * One exercise entry whose exer body stays an unparsed Gson JsonObject, next to its id, type and
 * update time.
 */
package com.torlanex.android.qiujieda.model;

import com.google.gson.JsonObject;

public class ExerciseItemInfo {
	
	public String exerid;
	public String exertype;
	public long lastupdatetime;
	public JsonObject exer;
}
