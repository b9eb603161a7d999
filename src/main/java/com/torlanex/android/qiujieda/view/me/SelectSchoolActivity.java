/*
 * Presents a tabbed pager of school types, one SelectSchoolContentFragment per entry of the
 * select_school_type array, and returns the school the user picks. onCreate reads cityId,
 * schoolType and schoolId from the intent and opens the tab for schoolType. GradeAdapter passes
 * each fragment its grade (position + 1) and the cityId, and passes schoolId only on that starting
 * tab. A fragment reports a pick through onSchoolSelect, which sets RESULT_OK with the school's
 * name, id, city and the current tab's type, then finishes.
 */
package com.torlanex.android.qiujieda.view.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.db.model.SchoolItem;
import com.torlanex.android.qiujieda.fragment.SelectSchoolContentFragment;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.zanlabs.widget.infiniteviewpager.indicator.TabPageIndicator;

/**
 * @description : 选择学校
 * 
 */
public class SelectSchoolActivity extends VolleyBaseFragmentActivity implements
		SelectSchoolContentFragment.SchoolSelectListener {
	public final static int SELECT_SCHOOL = 9088;
	private String[] grade_array;
	private ViewPager contentPager;
	private TabPageIndicator indicator;
	private GradeAdapter adapter;
	private long cityId;
	private long schoolId;
	private int currentPosition;
	private int schoolType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school_layout);
		grade_array = activity.getResources().getStringArray(
				R.array.select_school_type);
		// These extras are read as int and widened to long; when missing, cityId and schoolId
		// become 0 and schoolType becomes 2.
		cityId = getIntent().getIntExtra("cityId", 0);
		schoolType = getIntent().getIntExtra("schoolType", 2);
		schoolId = getIntent().getIntExtra("schoolId", 0);
		contentPager = (ViewPager) findViewById(R.id.select_school_pager);
		adapter = new GradeAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.select_school_indicator);
		indicator.setViewPager(contentPager);
		//数据初始化展示
		currentPosition = schoolType>=1?schoolType-1:1;
		indicator.setCurrentItem(currentPosition);
	}
	
	public void btnBackClick(View view){
		finish();
	}

	@Override
	public void response(String response, int requestTag) {
	}

	@Override
	public void repeatRequest(int requestTag) {
	}

	class GradeAdapter extends FragmentPagerAdapter {
		public GradeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SelectSchoolContentFragment fragment = new SelectSchoolContentFragment();
			Bundle args = new Bundle();
			// Only the starting tab's fragment gets a schoolId key; the other tabs' arguments have
			// no such key.
			if (position == currentPosition) { //如果是相当年级就需要加上schoolId  
				args.putLong("schoolId", schoolId);
			}
			// The grade is 1-based, so the first tab gets grade 1.
			args.putInt("grade", position+1);
			args.putLong("cityId", cityId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return grade_array.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return grade_array[position];
		}
	}

	@Override
	public void beforeLogin() {
	}

	@Override
	public void onSchoolSelect(SchoolItem schoolItem) {
		Intent intent = new Intent();
		intent.putExtra("school_name", schoolItem.name);
		intent.putExtra("school_id", schoolItem.id);
		intent.putExtra("city_id", schoolItem.cityId);
		// Turns the tab index back into a 1-based type, so a pick on the second tab returns 2, the
		// inverse of the mapping in onCreate.
		intent.putExtra("school_type", contentPager.getCurrentItem()+1);
		SelectSchoolActivity.this.setResult(RESULT_OK, intent);
		finish();
	}
}
