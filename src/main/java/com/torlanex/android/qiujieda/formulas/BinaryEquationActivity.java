/*
 * Solves the linear system a1·x + b1·y = c1, a2·x + b2·y = c2 entered in six fields, using
 * Cramer's rule. onClick checks that every field is filled and numeric, parses the values into the
 * shared coefficient fields, and then branches on which of the two calculate buttons was pressed.
 * The first button tests the determinant with DoubleUtils arithmetic and calls caculate2, which
 * passes each numerator and denominator pair to opt so x and y print as integer fractions. The
 * second button tests it with plain double products and calls caculate, which prints decimals in
 * the second pair of result views. Both calculations read the coefficients, so parsing must come
 * first.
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

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BinaryEquationActivity extends VolleyBaseActivity implements View.OnClickListener {

	// 两个方程的各未知数的系数，常数项
	private double a1, b1, c1, a2, b2, c2;
	// 求结果
	private double result_x, result_y;
	private ImageView binaryequation_area_btn_back;
	private TextView binaryequation_area_textview_title;
	private TextView button_binaryequation_calculate;
	private TextView button_binaryequation_calculate2;
	private TextView tishi1;
	private TextView tishi2;
	private TextView tv_result_x;
	private TextView tv_result_y;
	private TextView tv_result_x2;
	private TextView tv_result_y2;
	private EditText editText_binaryequation_a1;
	private EditText editText_binaryequation_b1;
	private EditText editText_binaryequation_c1;
	private EditText editText_binaryequation_a2;
	private EditText editText_binaryequation_b2;
	private EditText editText_binaryequation_c2;
	//格式化
	private DecimalFormat df = new DecimalFormat("#0.0000");
	// 正则判断属于数字还是字符
    private Pattern numberPattern = Pattern.compile("^-?\\d*(\\.)?\\d*$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binary_equation);
		initView();
		// The title is the "formulasname" extra that CommonFormulasActivity puts on the launching
		// intent, which is the label of the tapped list entry.
		String title_name = getIntent().getStringExtra("formulasname");
		binaryequation_area_textview_title.setText(title_name);
		binaryequation_area_btn_back.setOnClickListener(this);
		button_binaryequation_calculate.setOnClickListener(this);
		button_binaryequation_calculate2.setOnClickListener(this);
	}

	private void initView() {
		editText_binaryequation_a1 = (EditText) findViewById(R.id.editText_binaryequation_a1);
		editText_binaryequation_b1 = (EditText) findViewById(R.id.editText_binaryequation_b1);
		editText_binaryequation_c1 = (EditText) findViewById(R.id.editText_binaryequation_c1);
		editText_binaryequation_a2 = (EditText) findViewById(R.id.editText_binaryequation_a2);
		editText_binaryequation_b2 = (EditText) findViewById(R.id.editText_binaryequation_b2);
		editText_binaryequation_c2 = (EditText) findViewById(R.id.editText_binaryequation_c2);
		binaryequation_area_btn_back = (ImageView) findViewById(R.id.binaryequation_area_btn_back);
		button_binaryequation_calculate = (TextView) findViewById(R.id.button_binaryequation_calculate);
		button_binaryequation_calculate2 = (TextView) findViewById(R.id.button_binaryequation_calculate2);
		tv_result_x = (TextView) findViewById(R.id.textView_binaryequation_result_x);
		tv_result_y = (TextView) findViewById(R.id.textView_binaryequation_result_y);
		tv_result_x2 = (TextView) findViewById(R.id.textView_binaryequation_result_x2);
		tv_result_y2 = (TextView) findViewById(R.id.textView_binaryequation_result_y2);
		binaryequation_area_textview_title = (TextView) findViewById(R.id.binaryequation_area_textview_title);
		// Giving the title focus at start-up keeps every EditText unfocused until the user taps
		// one.
		binaryequation_area_textview_title.setFocusable(true);
		binaryequation_area_textview_title.setFocusableInTouchMode(true);
		binaryequation_area_textview_title.requestFocus();
		binaryequation_area_textview_title.requestFocusFromTouch();
		tishi1 = (TextView) findViewById(R.id.tishi_cal1);
		tishi2 = (TextView) findViewById(R.id.tishi_cal2);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.binaryequation_area_btn_back:
			finish();
			break;
		case R.id.button_binaryequation_calculate:
		case R.id.button_binaryequation_calculate2:

			// All six fields must be non-empty; otherwise only the hint toast appears and no
			// result view changes.
			if (editText_binaryequation_a1.getText().toString().equals("") || editText_binaryequation_b1.getText().toString().equals("") || editText_binaryequation_c1.getText().toString().equals("") || editText_binaryequation_a2.getText().toString().equals("")
					|| editText_binaryequation_b2.getText().toString().equals("") || editText_binaryequation_c2.getText().toString().equals("") ) {

				Utils.showToast(activity,R.string.Calculator_input_tishi2);

			}else{
				
				//正则表达判断输入的是合法数字。
				Matcher ma1 = numberPattern.matcher(editText_binaryequation_a1.getText().toString());
				Matcher mb1 = numberPattern.matcher(editText_binaryequation_b1.getText().toString());
				Matcher mc1 = numberPattern.matcher(editText_binaryequation_c1.getText().toString());
				Matcher ma2 = numberPattern.matcher(editText_binaryequation_a2.getText().toString());
				Matcher mb2 = numberPattern.matcher(editText_binaryequation_b2.getText().toString());
				Matcher mc2 = numberPattern.matcher(editText_binaryequation_c2.getText().toString());
				try {
					// Every field must pass the regex before any parse happens; because the
					// pattern is anchored with ^ and $, find() succeeds only when the whole text
					// matches.
					if (ma1.find()&& mb1.find() && mc1.find()&& ma2.find()&& mb2.find() && mc2.find()) {
						a1 = Double.parseDouble(editText_binaryequation_a1.getText().toString());
						b1 = Double.parseDouble(editText_binaryequation_b1.getText().toString());
						c1 = Double.parseDouble(editText_binaryequation_c1.getText().toString());
						a2 = Double.parseDouble(editText_binaryequation_a2.getText().toString());
						b2 = Double.parseDouble(editText_binaryequation_b2.getText().toString());
						c2 = Double.parseDouble(editText_binaryequation_c2.getText().toString());
					}else{
						Utils.showToast(activity,R.string.Calculator_input_tishi2);
						// This break leaves the outer switch, so neither calculation runs and the
						// soft keyboard stays open.
						break;
					}
				} catch (NumberFormatException e) {
					//异常处理
					Utils.showToast(activity,R.string.Calculator_input_tishi2);
					// Text that the regex accepts but parseDouble rejects, such as "-" or ".",
					// ends here and skips both the calculation and the keyboard hiding.
					break;
				}
			 
			// Dispatches again on the same id. The first button leads to fractions in
			// tv_result_x/y, the second to decimals in tv_result_x2/y2, and each hint view and
			// result pair belongs to one button.
			switch (v.getId()) {
			case R.id.button_binaryequation_calculate:

				// A zero determinant means there is no unique solution, so the hint is shown and
				// only this button's result views are cleared. The determinant is worked out in
				// decimal as caculate2 works it, so every denominator it would divide by is caught.
				if (DoubleUtils.sub(DoubleUtils.mul(a1, b2), DoubleUtils.mul(a2, b1)) == 0) {
					tishi1.setVisibility(View.VISIBLE);
					tv_result_x.setText("");
					tv_result_y.setText("");
				} else {
					tishi1.setVisibility(View.GONE);
					caculate2();
				}
				
				break;
			case R.id.button_binaryequation_calculate2:

				// Compares the double products directly. For example, a1=1, b1=2, a2=2, b2=4 gives
				// 4 == 4, so the hint shows and this button's results are cleared instead of
				// caculate dividing by zero.
				if ((a1 * b2) == (a2 * b1)) {
					tishi2.setVisibility(View.VISIBLE);
					tv_result_x2.setText("");
					tv_result_y2.setText("");
				}else{
					tishi2.setVisibility(View.GONE);
					caculate();
				}

				break;

			default:
				break;
			}

			// Reached only after valid input, whichever button was pressed; it hides the soft
			// keyboard using the clicked view's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}

		}
			break;

		default:
			break;
		}

	}

	/**
	 * Applies Cramer's rule in plain doubles. For example, a1=1, b1=1, c1=3, a2=1, b2=-1, c2=1
	 * gives x = (-3-1)/(-2) = 2 and y = (3-1)/(1+1) = 1. The y line negates both its numerator and
	 * its denominator relative to the usual form, which leaves the quotient unchanged.
	 */
	private void caculate() {

		// a1*b2==a2*b1 时两直线平行或重合，无唯一解，由调用处排除
		result_x = (b2 * c1 - b1 * c2) / (a1 * b2 - a2 * b1);
		result_y = (a2 * c1 - a1 * c2) / (a2 * b1 - a1 * b2);

		// dotlength counts the characters after the dot in Double.toString. A value of 3.0 equals
		// its intValue and prints "3". A value of 2.5 has 1 decimal and prints "2.5". A value of
		// 0.3333333333333333 has 16 decimals and prints "0.3333" through df.
		int dotlength_x = Double.toString(result_x).length()- Double.toString(result_x).indexOf(".") - 1;
		if (result_x == Double.valueOf(result_x).intValue()) {
			tv_result_x2.setText(Double.valueOf(result_x).intValue() + "");
		} else if (dotlength_x < 4) {
			tv_result_x2.setText(result_x + "");
		} else {
			tv_result_x2.setText(df.format(result_x) + "");
		}

		// The same three-way display rule, applied to y.
		int dotlength_y = Double.toString(result_y).length()- Double.toString(result_y).indexOf(".") - 1;
		if (result_y == Double.valueOf(result_y).intValue()) {
			tv_result_y2.setText(Double.valueOf(result_y).intValue() + "");
		} else if (dotlength_y < 4) {
			tv_result_y2.setText(result_y + "");
		} else {
			tv_result_y2.setText(df.format(result_y) + "");
		}
	}

	/**
	 * Builds the Cramer numerator and denominator for x, then for y, with DoubleUtils arithmetic,
	 * and lets opt render each quotient into the view whose id it passes. The x denominator is the
	 * expression onClick tested before calling, so it is non-zero on entry.
	 */
	private void caculate2() {

		double tmp1 = DoubleUtils.sub(DoubleUtils.mul(b2,c1),DoubleUtils.mul(b1,c2)) ;
		double tmp2 = DoubleUtils.sub(DoubleUtils.mul(a1,b2), DoubleUtils.mul(a2,b1));
		opt(tmp1,tmp2,R.id.textView_binaryequation_result_x);
		
		// For y the pair is (a2·c1 − a1·c2, a2·b1 − a1·b2), which negates both terms of the usual
		// formula, so the quotient's sign is unchanged.
		tmp1 = DoubleUtils.sub(DoubleUtils.mul(a2,c1),DoubleUtils.mul(a1,c2));
		tmp2 = DoubleUtils.sub(DoubleUtils.mul(a2,b1),DoubleUtils.mul(a1,b2));
		opt(tmp1,tmp2,R.id.textView_binaryequation_result_y);
	}
	
	/**
	 * Scales both numbers by 10 to the power of caculateExpand and rounds them to int. It
	 * writes "0", "1", "-1" or "n1 / n2" (with a "- " prefix when negative) into the x or y view
	 * chosen by id.
	 */
	private void opt(double tmp1,double tmp2, int id ) {
		int exp = (int)Math.pow(10, FormulaUtils.caculateExpand(tmp1, tmp2, 1.0));
		int n1 =(int) Math.round(exp*tmp1);
		int n2 =(int) Math.round(exp*tmp2);
		//两个数异号
		int zf = 1; 
		if ((long) n1 * n2 < 0)  
			zf = -1;
		if (n1 <= 0)
			n1 *= -1;
		if (n2 <= 0)
			n2 *= -1;
		int[] numbers = new int[] {n1,n2};
		// With n2 positive, a quotient of 0 with no remainder means n1 is 0, and a quotient of 1
		// with no remainder means n1 equals n2. Both cases print fixed text, and divisor is
		// applied only in the last branch.
		int divisor = FormulaUtils.shortDivision(numbers);
		//分子为0的情况
		if( n1 / n2 == 0  && n1 % n2 == 0){
			(id == R.id.textView_binaryequation_result_x ? tv_result_x :tv_result_y).setText("0");
		}else if(n1 / n2 == 1  && n1 % n2 == 0) {
			
			(id == R.id.textView_binaryequation_result_x ? tv_result_x :tv_result_y).setText(
					new StringBuilder().append(zf > 0 ? "1": "-1").toString());
		}else {
			// For example, tmp1 = 3 and tmp2 = -6 at scale 1 with a divisor of 3 gives "- 1 / 2".
			// A denominator reduced to 1 prints the numerator alone.
			n1 /= divisor;
			n2 /= divisor;
			(id == R.id.textView_binaryequation_result_x ? tv_result_x :tv_result_y).setText(
					new StringBuilder().append(zf > 0 ? "": "- ").append(n1)
					.append(n2 == 1 ? "":" / " + n2).toString());
		}
	}

	/**
	 * These VolleyBaseActivity callbacks are empty because this activity sends no request, so
	 * there is nothing to handle.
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
}
