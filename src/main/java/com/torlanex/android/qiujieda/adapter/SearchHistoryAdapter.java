/*
 * Shows search history rows and narrows them with a Filter that keeps entries of the current grade
 * and subject whose first string contains the typed text, ignoring case. performFiltering takes a
 * copy of the list on first use and always filters that copy, so entries dropped by one query come
 * back for the next. publishResults then replaces the shown list with at most the first five
 * matches. The typed text is also escaped into a regex by setPrefixStr, and getView highlights
 * each match of it in the row's content in the app colour. setGradeAndSubject changes which
 * entries later filter passes keep.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.SearchHistoryItem;
import com.torlanex.android.qiujieda.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* 搜索历史记录适配
* 
*/
public class SearchHistoryAdapter extends BaseAdapter implements Filterable{

	private Context context;
	private int grade;
	private int subject;
	/**
	 * Regex-escaped form of the last filter text; getView compiles it again for every row.
	 */
	private String prefixString;
	private List<SearchHistoryItem> list;
	private LayoutInflater inflater;
    private ArrayFilter mFilter;
    /**
     * Copy of list taken at the first filtering; later refresh calls do not update it, so every
     * query starts from that copy.
     */
    private ArrayList<SearchHistoryItem> mUnfilteredData;
	
	public SearchHistoryAdapter(Context context, int grade, int subject, List<SearchHistoryItem> list) {
		this.context = context;
		this.grade = grade;
		this.subject = subject;
		this.list = list;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setGradeAndSubject(int grade, int subject){
		this.grade = grade;
		this.subject = subject;
	}

    /**
     * Builds a pattern that matches the text literally by putting a backslash before each
     * character from the set; for example "a+b" becomes "a\+b", so the plus is matched as text.
     * Null input clears the pattern.
     */
    public void setPrefixStr(String prefix){
        this.prefixString = prefix;
        String source = this.prefixString;
        if(source != null){
            String transfer;
            char[] temp = source.toCharArray();
            transfer = "";
            for (int x = 0; x < temp.length; x++) {
                if ("^*+|?{}()[].!\\".indexOf(temp[x]) != -1) {
                    transfer = transfer + "\\";
                }
                transfer = transfer + temp[x];
            }
            this.prefixString = transfer;
        }else{
            this.prefixString = null;
        }
    }

	public void refresh(List<SearchHistoryItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public SearchHistoryItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_search_history_item, parent,
					false);
		}

		final TextView content = ((TextView) ViewHolder.get(
				convertView, R.id.search_history_content));
		final TextView forluma = ((TextView) ViewHolder.get(
				convertView, R.id.search_history_forluma));

        SpannableString s = new SpannableString(list.get(position).getSearchContent());
        // CASE_INSENSITIVE keeps the highlight in step with the filter, which lowercases both
        // sides before comparing.
        Pattern p = Pattern.compile(prefixString, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        // Each non-overlapping match gets its own colour span; SPAN_EXCLUSIVE_EXCLUSIVE stops the
        // span from growing when text is inserted at its edges.
        while (m.find()){
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color_default)),
                    start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
		content.setText(s);
		forluma.setText(list.get(position).formulaToString());

		return convertView;
	}

    @Override
    public Filter getFilter() {
        // Created once and then reused, so the same filter and its copied list serve every query.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

	class ArrayFilter extends Filter {
	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) {
	        FilterResults results = new FilterResults();

	        // The copy is made here, on the filter's worker thread, from whatever list holds at
	        // the first query.
	        if (mUnfilteredData == null) {
	            mUnfilteredData = new ArrayList<SearchHistoryItem>(list);
	        }

	        // An empty query returns the whole copy without checking grade or subject, and leaves
	        // the highlight pattern as it was.
	        if (prefix == null || prefix.length() == 0) {
	            results.values = mUnfilteredData;
	            results.count = mUnfilteredData.size();
	        } else {
	            // This local hides the field of the same name; setPrefixStr stores the escaped
	            // form in the field, while this unescaped lowercase copy is used with indexOf.
	            String prefixString = prefix.toString().toLowerCase();

                setPrefixStr(prefixString);
	            final ArrayList<SearchHistoryItem> unfilteredValues = mUnfilteredData;
	            int count = unfilteredValues.size();

	            final ArrayList<SearchHistoryItem> newValues = new ArrayList<SearchHistoryItem>(count);

	            for (int i = 0; i < count; i++) {
	            	SearchHistoryItem shitem = unfilteredValues.get(i);
	                // An item is kept only when it matches the current grade and subject and its
	                // first string contains the prefix, ignoring case.
	                if (shitem != null && shitem.strArray.get(0) != null && shitem.grade == grade && shitem.subject == subject) {
	                	
	                    if (shitem.strArray.get(0).toLowerCase().indexOf(prefixString) != -1) {
	                        newValues.add(shitem);
	                    }
	                }
	            }
	            results.values = newValues;
	            results.count = newValues.size();
	        }
	        return results;
	    }

	    @Override
	    @SuppressWarnings("unchecked")
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	    	// list briefly holds the full result before refresh cuts it down; for example 8
	    	// matches show the first 5.
	    	list = (List<SearchHistoryItem>) results.values;
	    	// 最多显示 5 条
	    	refresh(list.size() > 5 ? list.subList(0, 5) : list);
	    }
	    
	}

}
