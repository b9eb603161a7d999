/*
 * Stores a past search as subject and grade ints plus a string list, where element 0 is the search
 * text and the rest are formula pieces.
 */
package com.torlanex.android.qiujieda.model;

import java.util.List;

public class SearchHistoryItem {

	public int subject;
	public int grade;
	public List<String> strArray;

	public SearchHistoryItem(int subject, int grade, List<String> strArray) {
		super();
		this.subject = subject;
		this.grade = grade;
		this.strArray = strArray;
	}

	public String getSearchContent() {
		// Throws if strArray is empty.
		return strArray.get(0);
	}

	public String formulaToString() {
		StringBuilder builder = new StringBuilder();
		// Starts at index 1 to skip the search text, and each @@#@@ becomes a space, so ["x",
		// "a@@#@@b"] gives "a b".
		for (int i = 1; i < strArray.size(); ++i) {
			builder.append(strArray.get(i).replaceAll("@@#@@", " "));
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Joins every element, search text included, with no separator between them.
		for (String str : strArray) {
			builder.append(str.replaceAll("@@#@@", " "));
		}
		return builder.toString();
	}

}
