/*
 * Computes a triangle's area from three typed vertex coordinates. onClick checks and parses the
 * six fields into the shared x1..y3 fields and rejects degenerate inputs. It then dispatches by
 * button: caculate shows the area as a whole number or fraction built from a scaled integer pair,
 * and caculate2 shows it as a plain double. Both read the coordinate fields, so onClick must fill
 * them before either runs.
 */
package com.torlanex.android.qiujieda.formulas;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.DoubleUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsistingOfThreeTriangleAreaActivity extends VolleyBaseActivity implements View.OnClickListener {
	
	private EditText editText_three_triangle_area_x1, editText_three_triangle_area_x2, editText_three_triangle_area_x3 ;
	private EditText editText_three_triangle_area_y1, editText_three_triangle_area_y2, editText_three_triangle_area_y3 ;
	private ImageView three_triangle_area_btn_back;
	private TextView button_three_triangle_area_calculate, button_three_triangle_area_calculate2;
	private TextView three_triangle_area_textview_title;
	/**
	 * Accepts an optional minus sign, digits and at most one dot, but also "-", "." and "-.";
	 * those pass find() and are then rejected by the NumberFormatException catch.
	 */
	private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

	/**
	 * Parsed vertex coordinates, written by onClick and read by both calculations; they keep the
	 * last parsed values between clicks.
	 */
	private double x1, x2, x3;
	private double y1, y2, y3; 
	private TextView  tv_result, tv_result2;
	
	/**
	 * Last computed area, overwritten by whichever calculation runs.
	 */
	private double result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consisting_of_three_triangle_area);
		initView();
		// The caller supplies the heading text through the formulasname extra.
		String title_name = getIntent().getStringExtra("formulasname");
		three_triangle_area_textview_title.setText(title_name);

		three_triangle_area_btn_back.setOnClickListener(this);
		button_three_triangle_area_calculate.setOnClickListener(this);
		button_three_triangle_area_calculate2.setOnClickListener(this);
	}
	
	private void initView() {

		editText_three_triangle_area_x1 = (EditText) findViewById(R.id.editText_three_triangle_area_x1);
		editText_three_triangle_area_x2 = (EditText) findViewById(R.id.editText_three_triangle_area_x2);
		editText_three_triangle_area_x3 = (EditText) findViewById(R.id.editText_three_triangle_area_x3);
		editText_three_triangle_area_y1 = (EditText) findViewById(R.id.editText_three_triangle_area_y1);
		editText_three_triangle_area_y2 = (EditText) findViewById(R.id.editText_three_triangle_area_y2);
		editText_three_triangle_area_y3 = (EditText) findViewById(R.id.editText_three_triangle_area_y3);

		three_triangle_area_btn_back = (ImageView) findViewById(R.id.three_triangle_area_btn_back);
		button_three_triangle_area_calculate = (TextView) findViewById(R.id.button_three_triangle_area_calculate);
		button_three_triangle_area_calculate2 = (TextView) findViewById(R.id.button_three_triangle_area_calculate2);
		tv_result = (TextView) findViewById(R.id.textView_three_triangle_area_result);
		tv_result2 = (TextView) findViewById(R.id.textView_three_triangle_area_result2);

		three_triangle_area_textview_title = (TextView) findViewById(R.id.three_triangle_area_textview_title);
		// Giving focus to the title keeps it off the first input field when the screen opens.
		three_triangle_area_textview_title.setFocusable(true);
		three_triangle_area_textview_title.setFocusableInTouchMode(true);
		three_triangle_area_textview_title.requestFocus();
		three_triangle_area_textview_title.requestFocusFromTouch();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.three_triangle_area_btn_back:
			finish();
			break;
		// Both calculate buttons share the same validation and only diverge at the final dispatch.
		case R.id.button_three_triangle_area_calculate:
		case R.id.button_three_triangle_area_calculate2:
			// Any empty field skips parsing and goes straight to the no-input toast.
			if(!editText_three_triangle_area_x1.getText().toString().equals("")
					&&!editText_three_triangle_area_x2.getText().toString().equals("")
					&&!editText_three_triangle_area_x3.getText().toString().equals("")
					&&!editText_three_triangle_area_y1.getText().toString().equals("")
					&&!editText_three_triangle_area_y2.getText().toString().equals("")
					&&!editText_three_triangle_area_y3.getText().toString().equals(""))
			{
				Matcher mx1 = p.matcher(editText_three_triangle_area_x1.getText().toString());
				Matcher mx2 = p.matcher(editText_three_triangle_area_x2.getText().toString());
				Matcher mx3 = p.matcher(editText_three_triangle_area_x3.getText().toString());
				Matcher my1 = p.matcher(editText_three_triangle_area_y1.getText().toString());
				Matcher my2 = p.matcher(editText_three_triangle_area_y2.getText().toString());
				Matcher my3 = p.matcher(editText_three_triangle_area_y3.getText().toString());
				try{
				if(mx1.find()&&mx2.find()&&mx3.find()
						&&my1.find()&&my2.find()&&my3.find())
				{
					x1 = Double.parseDouble(editText_three_triangle_area_x1.getText().toString());
					x2 = Double.parseDouble(editText_three_triangle_area_x2.getText().toString());
					x3 = Double.parseDouble(editText_three_triangle_area_x3.getText().toString());
					y1 = Double.parseDouble(editText_three_triangle_area_y1.getText().toString());
					y2 = Double.parseDouble(editText_three_triangle_area_y2.getText().toString());
					y3 = Double.parseDouble(editText_three_triangle_area_y3.getText().toString());
				}
				else
				{
					Utils.showToast(activity, R.string.Calculator_no_input);
					// break leaves the outer switch, so on this path the keyboard is not hidden.
					break;
				}
				}catch(NumberFormatException e){
					Utils.showToast(activity, R.string.Calculator_no_input);
					break;
				}
				// a, b and c are the side lengths between vertex pairs 1-2, 2-3 and 3-1, used only
				// for the triangle-inequality test.
				double a = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
				double b = Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));
				double c = Math.sqrt((x3 - x1) * (x3 - x1) + (y3 - y1) * (y3 - y1));
				// All x equal or all y equal puts the points on one vertical or horizontal line,
				// so no triangle exists.
				if((x1 == x2 && x1 == x3) || (y1 == y2 && y1 ==y3)){
					Utils.showToast(activity, R.string.Calculator_input_tishi4);
					break;
				}else if(y1 != 0 && y2 != 0 && y3 != 0 &&
						( DoubleUtils.div(x1, y1) == DoubleUtils.div(x2, y2) &&
						  DoubleUtils.div(x1, y1) == DoubleUtils.div(x3, y3) &&
						  DoubleUtils.div(x2, y2) == DoubleUtils.div(x3, y3) ) ) {
					// Reached when every y is nonzero and DoubleUtils.div gives the same x/y
					// quotient for all three points, which places them on one line through the
					// origin.
					Utils.showToast(activity, R.string.Calculator_input_tishi4);
					break;
				} else{ 
					// Strict triangle inequalities on the sides; for (0,0),(1,0),(0,1) the sides
					// are 1, √2 and 1, all six hold, and the area comes out as 0.5. Exactly
					// collinear points make one side equal the sum of the other two and fail here.
					if(a+b>c && a-b<c && a+c>b && a-c<b && c+b>a && c-b<a){
						// A second switch on the same id picks the output format.
						switch (v.getId()) {
							case R.id.button_three_triangle_area_calculate:
								caculate();
								break;
							case R.id.button_three_triangle_area_calculate2:
								caculate2();
								break;
							default:
								break;
						}
					}else {
						Utils.showToast(activity, R.string.Calculator_input_tishi4);
					}
				}
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //强制隐藏键盘
				if (imm.isActive()) { 
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0 ); 
				}

			}
			else
			{
				// Shown when any of the six fields is empty.
				Utils.showToast(activity, R.string.Calculator_no_input);
			}
			break;
		}
	}

	/**
	 * Shows the area exactly: it scales the area by a power of ten taken from
	 * FormulaUtils.caculateExpand, rounds to an integer numerator over that power, and divides
	 * both parts by the value FormulaUtils.shortDivision returns.
	 */
	private void caculate() {
		// 面积=|(x1)(y2-y3)+(x2)(y3-y1)+(x3)(y1-y2)|/2

		result = Math.abs( DoubleUtils.sum(
		
		DoubleUtils.sum(
				DoubleUtils.mul(x1, DoubleUtils.sub(y2, y3)), 
				DoubleUtils.mul(x2, DoubleUtils.sub(y3, y1))), 
				DoubleUtils.mul(x3, DoubleUtils.sub(y1, y2))));
	
		result = DoubleUtils.div(result, 2);
		
		int intcount = FormulaUtils.caculateExpand(result,1,1);
		int expand = (int) Math.pow(10, intcount);
		
		// Rounding absorbs binary error, and a product beyond the int range saturates at
		// Integer.MAX_VALUE or MIN_VALUE. For example, an area of 2.5 with
		// expand 10 gives {25, 10}.
		int[] array = { (int) Math.round(result * expand), expand };

		int maxdivisor = FormulaUtils.shortDivision(array);
		// When the divisor equals expand the denominator cancels to 1, so only the numerator is
		// shown; with {25, 10} and a divisor of 5 the text is 5 / 2.
		if (maxdivisor == expand) {
			tv_result.setText("" + (array[0] / maxdivisor));
		} else {
			tv_result.setText((array[0] / maxdivisor) + " / " + (expand / maxdivisor));
		}
	}
	
	/**
	 * The same formula in plain double arithmetic; the (0,0),(1,0),(0,1) example shows 0.5.
	 */
	private void caculate2(){
		// 面积=|(x1)(y2-y3)+(x2)(y3-y1)+(x3)(y1-y2)|/2
		result = (x1) * (y2-y3) + (x2) * (y3-y1) + (x3) * (y1-y2);
		result = Math.abs(result)/2;
		tv_result2.setText("" + result);
	}

	/**
	 * This screen sends no requests, so the network callbacks inherited from VolleyBaseActivity do
	 * nothing.
	 */
	@Override
	public void response(String payload, int requestCode) {
	}

	@Override
	public void repeatRequest(int requestCode) {
	}

	@Override
	public void beforeLogin() {
	}

}
