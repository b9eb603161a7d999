/*
 * Treats the adapter's visible rows as a flat, depth-first list, so a node's descendants are
 * exactly the deeper-level rows right after it. Leaves are ignored, and every change ends with a
 * refresh that keeps the adapter's full data and keyword.
 */
package com.torlanex.android.qiujieda.formulas.englishgrammar;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.ArrayList;

/**
 * Expands or collapses the clicked node of the tree shown by a TreeViewAdapter. The visible rows
 * are copied before the change, so the lists the activity handed to the adapter stay as they were.
 */
public class TreeViewItemClickListener implements OnItemClickListener {
	private TreeViewAdapter treeViewAdapter;

	public TreeViewItemClickListener(Context context, TreeViewAdapter treeViewAdapter) {
		this.treeViewAdapter = treeViewAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Element element = (Element) treeViewAdapter.getItem(position);
		if (!element.isHasChildren()) {
			return;
		}
		ArrayList<Element> elements = new ArrayList<Element>(treeViewAdapter.getElements());
		if (element.isExpanded()) {
			// 收起：删除其后所有更深层级的行
			element.setExpanded(false);
			// Stops at the first row at the same or a shallower level; for example, collapsing a
			// level-0 chapter removes all level-1 and level-2 rows below it up to the next
			// chapter.
			while (position + 1 < elements.size() && elements.get(position + 1).getLevel() > element.getLevel()) {
				elements.remove(position + 1);
			}
		} else {
			// 展开：插入其直接子节点（收起状态）
			element.setExpanded(true);
			int insert = position + 1;
			// Children keep their order from the full data and each is reset to collapsed, so
			// reopening a node never shows grandchildren that were open before.
			for (Element e : treeViewAdapter.getElementsData()) {
				if (e.getParendId() == element.getId()) {
					e.setExpanded(false);
					elements.add(insert++, e);
				}
			}
		}
		treeViewAdapter.refresh(elements, treeViewAdapter.getElementsData(), treeViewAdapter.getKeyWord());
	}
}
