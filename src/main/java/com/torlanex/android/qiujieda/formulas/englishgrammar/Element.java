/*
 * A tree node in flat form: its parent is found by parendId, and its children are the elements
 * whose parendId equals its id. Only the expanded flag changes after construction; hasChildren is
 * fixed and decides whether a row can open.
 */
package com.torlanex.android.qiujieda.formulas.englishgrammar;

/**
 * One node of the grammar tree: level 0 chapter, 1 category, 2 point; parendId is -1 at level 0.
 */
public class Element {
	private String content;
	private int level;
	private int id;
	private int parendId;
	private boolean hasChildren;
	private boolean expanded;

	public Element(String content, int level, int id, int parendId, boolean hasChildren, boolean expanded) {
		this.content = content;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.expanded = expanded;
	}

	public String getContent() {
		return content;
	}

	public int getLevel() {
		return level;
	}

	public int getId() {
		return id;
	}

	public int getParendId() {
		return parendId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
