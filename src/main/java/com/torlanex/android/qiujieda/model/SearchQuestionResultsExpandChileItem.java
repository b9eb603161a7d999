/*
 * Serializable checkable entry that pairs a range name with a check state, with a getter and a
 * setter for each.
 */
package com.torlanex.android.qiujieda.model;

import java.io.Serializable;

public class SearchQuestionResultsExpandChileItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public SearchQuestionResultsExpandChileItem(boolean checkState, String rangeName) {
		super();
		this.checkState = checkState;
		this.rangeName = rangeName;
	}

	/**
	 * The false initializer is always overwritten, because the only constructor assigns checkState
	 * from its argument.
	 */
	private boolean checkState = false;
	private String rangeName;

	public boolean getCheckState() {
		return checkState;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}

	public String getRangeName() {
		return rangeName;
	}

	public void setRangeName(String rangeName) {
		this.rangeName = rangeName;
	}

}
