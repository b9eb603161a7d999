/*
 * One node of a tree that owns its list of children. addChild is the only place mhasChild becomes
 * true, and nothing here resets it.
 */
package com.torlanex.android.qiujieda.component.treeview;

import java.util.ArrayList;

/**
 * 知识点树的一个节点：标题、层级、是否展开，以及子节点（加入子节点即标记为有子节点）。
 */
public class TreeElement {
	private String id;
	private String outlineTitle;
	/**
	 * Defaults to 0 and is set only by the caller; nothing here derives it from a parent.
	 */
	private int level;
	private boolean expanded;
	private boolean mhasChild;
	private ArrayList<TreeElement> childList = new ArrayList<TreeElement>();

	public TreeElement(String id, String outlineTitle) {
		this.id = id;
		this.outlineTitle = outlineTitle;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public void addChild(TreeElement child) {
		childList.add(child);
		mhasChild = true;
	}

	/**
	 * Returns the live list, so changes made through it alter the children without updating
	 * mhasChild.
	 */
	public ArrayList<TreeElement> getChildList() {
		return childList;
	}
}
