/*
 * Gson shape of one grammar tree node, nesting its children in subItems.
 */
package com.torlanex.android.qiujieda.formulas.englishgrammar;

import java.util.List;

public class GrammarItem {
	public int id;
	public String name;
	public List<GrammarItem> subItems;
}
