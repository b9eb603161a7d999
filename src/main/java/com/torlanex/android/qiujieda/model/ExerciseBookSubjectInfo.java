/*
 * Groups a subject name with its list of ExerciseBookItemInfo entries.
 */
package com.torlanex.android.qiujieda.model;

import java.util.ArrayList;
import java.util.List;

public class ExerciseBookSubjectInfo {
	public String subject;
	public List<ExerciseBookItemInfo> exercisebooks;
	
	/**
	 * Starts with an empty subject and an empty list, so callers can append without a null check.
	 */
	public ExerciseBookSubjectInfo(){
		subject = new String();
		exercisebooks = new ArrayList<ExerciseBookItemInfo>();
	}
}
