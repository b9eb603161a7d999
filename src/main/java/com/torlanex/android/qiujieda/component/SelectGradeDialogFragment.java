/*
 * Lets the user pick a grade from one of four string-array lists chosen by school type, converting
 * between a single grade id used by the host and a position within the shown list. onCreate reads
 * the current grade and type from the fragment arguments and loads all four arrays. build turns
 * the incoming grade id into a list position for highlighting, and a tap maps the position back to
 * a grade id. The result goes to the host Activity through GradeSelectListener.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

public class SelectGradeDialogFragment extends SimpleDialogFragment {
	private Context	context;
	private int currentGrade = 0;
	private int schoolType = 0;

	private GradeAdapter gradeAdapter;
	private String[] grades_default;
	private String[] grades_primary;
	private String[] grades_junior;
	private String[] grades_high;

	// 回调接口
	public interface GradeSelectListener {
		void onGradeSelect(int gradeId);
	}

	private GradeSelectListener gradeSelectListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getArguments() must return a Bundle here; both keys default to 0 when absent.
		currentGrade = getArguments().getInt("currentGrade", 0);
		schoolType = getArguments().getInt("currentType", 0);

		grades_default = context.getResources().getStringArray(R.array.select_grade_default);
		grades_primary = context.getResources().getStringArray(R.array.select_grade_primary);
		grades_junior = context.getResources().getStringArray(R.array.select_grade_junior2);
		grades_high = context.getResources().getStringArray(R.array.select_grade_high);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host Activity does not implement GradeSelectListener.
		gradeSelectListener = (GradeSelectListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name, so the statistics service
		// can time how long the dialog is visible.
		StatService.onPageStart(context, this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(context, this.getClass().getSimpleName());
	}

	@SuppressLint("InflateParams")
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.select_grade_title);

		final ListView view = new ListView(context);
		
		// Converts the incoming grade id to a position in the chosen list, the inverse of the
		// click mapping below; with a 7-entry primary array, junior grade id 8 becomes position 8
		// - 7 + 2 = 3. For type 1, positions equal ids, and an id of 0 is left as 0.
		if(schoolType==0){
			currentGrade = 0;
		} else if(schoolType==1){
		} else if(schoolType==2){
			if(currentGrade>0){
				currentGrade = currentGrade - grades_primary.length + 2;
			}
		} else if(schoolType==3){
			if(currentGrade>0){
				currentGrade = currentGrade - grades_primary.length - grades_junior.length + 3;
			}
		}
		
		if(schoolType==0){
			gradeAdapter = new GradeAdapter(context, grades_default, currentGrade);
		} else if(schoolType==1){
			gradeAdapter = new GradeAdapter(context, grades_primary, currentGrade);
		} else if(schoolType==2){
			gradeAdapter = new GradeAdapter(context, grades_junior, currentGrade);
		} else if(schoolType==3){
			gradeAdapter = new GradeAdapter(context, grades_high, currentGrade);
		}
		
		view.setAdapter(gradeAdapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// School type 0 matches no branch, so the default list reports grade id 0 for
				// every row.
				int gradeId = 0;
				if(schoolType==1){
					gradeId = position;
				} else if(schoolType==2){
					// With the same 7-entry primary array, position 3 gives 7 + 3 - 2 = 8,
					// recovering the id converted above.
					gradeId = grades_primary.length + position - 2 ;
				} else if(schoolType==3){
					gradeId = grades_primary.length + position + grades_junior.length - 3;
				}
				
				// The first row of any list maps to grade id 0, overriding the offset arithmetic
				// that would otherwise shift it.
				if(position==0){
					gradeId = 0;
				}
				gradeSelectListener.onGradeSelect(gradeId);
				dismiss();
			}
		});

		
		builder.setView(view);
		
		builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}
	
	/**
	 * 年级适配器
	 */
	class GradeAdapter extends BaseAdapter {
		private Context context;
		private String[] grades;
		private LayoutInflater inflater;
		/**
		 * A list position, already converted from the grade id by build, not a grade id.
		 */
		private int currentGrade;

		public GradeAdapter(Context context, String[] grades, int currentGrade) {
			super();
			this.context = context;
			this.grades = grades;
			this.currentGrade = currentGrade;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces the rows but keeps the highlighted position unchanged.
		 */
		public void refresh(String[] grades) {
			this.grades = grades;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return grades.length;
		}

		@Override
		public String getItem(int position) {
			return grades[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when the list offers no recycled view to reuse.
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}

			TextView tv = (TextView) ViewHolder.get(convertView, android.R.id.text1);
			tv.setText(getItem(position));
			
			// 被选中则置为字体绿色
			if(currentGrade==position){
				tv.setTextColor(context.getResources().getColor(R.color.btn_text_normal)); 
			} else {
				// Resetting the colour is needed because a recycled row may still carry the
				// highlight colour from the position it showed before.
				tv.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			}

			return convertView;
		}
	}
}
