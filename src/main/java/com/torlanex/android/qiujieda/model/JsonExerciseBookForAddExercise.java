/*
 * Exercise book id and name, plus the exerciseinbook flag.
 */
package com.torlanex.android.qiujieda.model;

public class JsonExerciseBookForAddExercise {
	public boolean exerciseinbook;
	public String id;
	public String name;
}
