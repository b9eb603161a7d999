/*
 * Serializable pair of a paper id and its title.
 */
package com.torlanex.android.qiujieda.model;

import java.io.Serializable;

public class PaperInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
}
