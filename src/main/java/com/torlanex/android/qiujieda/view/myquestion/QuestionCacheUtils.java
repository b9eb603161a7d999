/*
 * Keeps a lazily created, process-wide map from question id to question details in memory, capped
 * by clearing it entirely once it grows past 50 entries.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class QuestionCacheUtils {
	
	private static QuestionCacheUtils utils;
	private final int MAX_NUM = 50;
	private final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/qiujieda/searchhistory/qc.db";
	private Map<String, String> cacheList;
	
	public static QuestionCacheUtils getInstance(){
		if(utils == null){
			utils = new QuestionCacheUtils();
		}
		return utils;
	}
	
	public void setCacheItem(QuestionCacheItem qci){
		if(cacheList == null){
			cacheList = new HashMap<String, String>();
		}
		// Clearing happens before the put, so with 51 entries the next call empties the map and
		// leaves only the new item.
		if(cacheList.size() > MAX_NUM){
			cacheList.clear();
		}
		cacheList.put(qci.getQuestionId(), qci.getQuestionDetails());
	}
	
	public String getCacheItem(String questionId){
		// Returns null both before the first put and for unknown ids.
		return (cacheList == null)?null:cacheList.get(questionId);
	}
}
