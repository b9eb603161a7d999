/*
 * num is a String even though it holds a count, so comparing counts needs parsing first.
 */
package com.torlanex.android.qiujieda.formulas.classicalchinese;

/**
 * One classical Chinese character and how often it was looked up (Gson keys name, id, num).
 */
public class CCItem {
	public String name;
	public int id;
	public String num;

	public CCItem(String name, int id, String num) {
		this.name = name;
		this.id = id;
		this.num = num;
	}
}
