/*
 * Shows the formula categories as an expandable list and opens the matching screen when an entry
 * is tapped. initCommonFormulasData loads one string array per category into childArray and builds
 * the adapter from it, and onCreate then attaches that adapter to the list. Child taps in groups 0
 * to 4 open FormulasContentActivity, while group 5 maps each child position to its own calculator
 * activity. Every child launch carries the entry's label and both positions as extras. Taps on
 * groups 6 and 7 open the English grammar and classical Chinese screens instead of expanding.
 */
package com.torlanex.android.qiujieda.formulas;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.CommonFormulasExpandaAdapter;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/*************************
 * 公式类别
 * 
 *************************/
public class CommonFormulasActivity extends VolleyBaseActivity implements View.OnClickListener {

	/**
	 * Child labels per group, in rangchildArray order; the child click listener reads the tapped
	 * label from here.
	 */
	private List<List<String>> childArray;
	private CommonFormulasExpandaAdapter commonFormulasExpandaAdapter;
	/**
	 * Set in onCreate before initCommonFormulasData, which reads the string arrays through it.
	 */
	private Resources res;
	private ExpandableListView expandableListView;
	private ImageButton imageButton_back;
	/**
	 * Resource ids of the child label arrays. An id's index is its group position, so index 5 must
	 * stay the calculator list whose child positions the switch below maps to activities.
	 */
	private int[] rangchildArray = {R.array.common_formulas_range_expand_childmath,R.array.common_formulas_range_expand_childphysics,R.array.common_formulas_range_expand_childchemistry,
									R.array.common_formulas_range_expand_childbiology,R.array.common_formulas_range_expand_childgeography,R.array.common_formulas_range_expand_childcalculato};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = activity.getResources();
		setContentView(R.layout.activity_common_formulas);
		imageButton_back = (ImageButton) findViewById(R.id.common_formulas_btn_back);
		expandableListView = (ExpandableListView) findViewById(R.id.common_formulas_expandableListView);
		// Passing null removes the default expand/collapse arrow.
		expandableListView.setGroupIndicator(null);
		// Must run before setAdapter, because it is what creates commonFormulasExpandaAdapter.
		initCommonFormulasData();
		
		expandableListView.setAdapter(commonFormulasExpandaAdapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				// Groups 0 to 4 share one content screen, which tells them apart by the position
				// extras added below.
				if(groupPosition < 5){
					intent.setClass(activity,com.torlanex.android.qiujieda.formulas.FormulasContentActivity.class);
				}else{
					// Child positions of group 5 follow the entry order of its string array; for
					// example, position 2 opens BinaryEquationActivity and position 11 opens
					// CirclePerimeterAndAreaActivity.
					switch (childPosition) {
					case 0:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.QuadraticEquationActivity.class);
						break;
					case 1:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.CubicEquationsActivity.class);
						break;
					case 2:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.BinaryEquationActivity.class);
						break;
					case 3:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.LogarithmActivity.class);
						break;
					case 4:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.QuadraticFunctionActivity.class);
						break;
					case 5:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.DistanceBetweenTwoPointsActivity.class);
						break;
					case 6:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.ConsistingOfThreeTriangleAreaActivity.class);
						break;
					case 7:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.TriangleAreaActivity.class);
						break;
					case 8:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.ParallelogramAreaActivity.class);
						break;
					case 9:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.RhombusAreaActivity.class);
						break;
					case 10:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.TrapezoidActivity.class);
						break;
					case 11:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.CirclePerimeterAndAreaActivity.class);
						break;
					case 12:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.SectorAreaAndArclengthActivity.class);
						break;
					case 13:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.PolygonAreaActivity.class);
						break;
					case 14:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.RectangularVolumeActivity.class);
						break;
					case 15:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.SphereSurfaceAreaAndVolumeActivity.class);
						break;
					case 16:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.CylinderSideAreaAndVolumeActivity.class);
						break;
					case 17:
						intent.setClass(activity,com.torlanex.android.qiujieda.formulas.VertebralSideAreaAndVolumeActivity.class);
						break;
					default:
						break;
					}
					
				}
				// formulasname becomes the title of the launched screen; the child and group
				// positions are passed along as well.
				intent.putExtra("formulasname", childArray.get(groupPosition).get(childPosition));
				intent.putExtra("childPosition", childPosition);
				intent.putExtra("groupPosition", groupPosition);
				startActivity(intent);
				// Returning true marks the tap as handled.
				return true;
			}
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Other groups return false, which lets the list expand or collapse them as usual;
				// groups 6 and 7 return true because they open a screen instead.
				boolean return_ = false;
				if(groupPosition == 6){
					//如果是英语语法下的直接跳入拓展界面
					Intent intent = new Intent(activity,com.torlanex.android.qiujieda.formulas.englishgrammar.EnglishGrammarActivity.class);
					startActivity(intent);
					return_ = true;
				}else if(groupPosition == 7){
					//如果是历史古文下的直接跳入拓展界面
					Intent intent = new Intent(activity,com.torlanex.android.qiujieda.formulas.classicalchinese.HotClassicalChineseActivity.class);
					startActivity(intent);
					return_ = true;
				}
				return return_;
			}
		});
		imageButton_back.setOnClickListener(this);
	}

	private void initCommonFormulasData() {
		childArray = new ArrayList<List<String>>();
		// One list is added per array id, so childArray has as many entries as rangchildArray and
		// group indexes line up.
		for (int i = 0; i < rangchildArray.length; i++) {
			List<String> list = new ArrayList<String>();
			String[] childs = res.getStringArray(rangchildArray[i]);
			for (int j = 0; j < childs.length; j++) {
				list.add(childs[j]);
			}
			childArray.add(list);
		}
		commonFormulasExpandaAdapter = new CommonFormulasExpandaAdapter(activity, childArray);
	}

	/**
	 * These callbacks are empty because this screen sends no request.
	 */
	@Override
	public void response(String url, int jsonType) {

	}

	@Override
	public void repeatRequest(int jsonType) {

	}

	@Override
	public void beforeLogin() {

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch(v.getId()){
		case R.id.common_formulas_btn_back:
			finish();
			break;
		default:break;
		}
	}
}
