/*
 * Holds one section's description and its list of exercise items.
 */
package com.torlanex.android.qiujieda.view.paper;

import java.util.List;

public class SectionListItem {
		
		public String description;
		public List<ExerListItem> exerlist;

}
