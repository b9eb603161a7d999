/*
 * Computes a triangle's area from user input and shows it in three result views: base × height ÷ 2
 * in the first, and from three sides by Heron's formula as a radical expression in the second and
 * as a decimal in the third. onCreate inflates the layout, binds views through initView, shows the
 * title from the "formulasname" intent extra and routes every click to onClick. onClick validates
 * the text and parses it into fields. It then either formats the base-height result itself or,
 * after a triangle-inequality check, hands off to caculate2 or caculate, which read those fields.
 * Rejected input produces a toast instead of a result.
 */
package com.torlanex.android.qiujieda.formulas;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.DoubleUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TriangleAreaActivity extends VolleyBaseActivity implements View.OnClickListener {

	private EditText editText_tranglearea_b ;
	private EditText editText_tranglearea_h ;
	private EditText editText_tranglearea_a1 ;
	private EditText editText_tranglearea_b2 ;
	private EditText editText_tranglearea_c3 ;
	private TextView button_tranglearea_calculate1;
	private TextView button_tranglearea_calculate2;
	private TextView button_tranglearea_calculate3;
	private TextView textView_tranglearea_result1;
	private TextView textView_tranglearea_result2;
	private TextView textView_tranglearea_result3;
	/**
	 * Base and height from the last accepted first-panel input; zero in either is rejected before
	 * the area is computed.
	 */
	private double b ;
	private double h ;
	/**
	 * Three sides written by onClick just before caculate or caculate2 runs; those methods take no
	 * arguments and rely on these fields being set by the same click.
	 */
	private double a1 ;
	private double b2 ;
	private double c3 ;
	private double result_1 ;
	private double result_2 ;
	private ImageButton trangle_area_btn_back ;
	private TextView trangle_area_textview_title ;
	private String title_name ;

	// 判断是否为小数或者带符号的小数
	private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
	/**
	 * Always prints at least one integer digit and exactly four decimals, e.g. 1.23456 becomes
	 * "1.2346".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0000");// 保留四位小数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_triangle_area);

		initView();

		title_name = getIntent().getStringExtra("formulasname");
		trangle_area_textview_title.setText(title_name);

		// 按钮监听
		button_tranglearea_calculate1.setOnClickListener(this);
		button_tranglearea_calculate2.setOnClickListener(this);
		button_tranglearea_calculate3.setOnClickListener(this);
		trangle_area_btn_back.setOnClickListener(this);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		editText_tranglearea_b = (EditText) findViewById(R.id.editText_tranglearea_b);
		editText_tranglearea_h = (EditText) findViewById(R.id.editText_tranglearea_h);
		editText_tranglearea_a1 = (EditText) findViewById(R.id.editText_tranglearea_a1);
		editText_tranglearea_b2 = (EditText) findViewById(R.id.editText_tranglearea_b2);
		editText_tranglearea_c3 = (EditText) findViewById(R.id.editText_tranglearea_c3);
		textView_tranglearea_result1 = (TextView) findViewById(R.id.textView_tranglearea_result1);
		textView_tranglearea_result2 = (TextView) findViewById(R.id.textView_tranglearea_result2);
		textView_tranglearea_result3 = (TextView) findViewById(R.id.textView_tranglearea_result3);
		// Giving initial focus to the result view keeps it off the input fields when the screen
		// opens.
		textView_tranglearea_result1.setFocusable(true);  
		textView_tranglearea_result1.setFocusableInTouchMode(true);  
		textView_tranglearea_result1.requestFocus();  
		textView_tranglearea_result1.requestFocusFromTouch();
		button_tranglearea_calculate1 = (TextView) findViewById(R.id.button_tranglearea_calculate1);
		button_tranglearea_calculate2 = (TextView) findViewById(R.id.button_tranglearea_calculate2);
		button_tranglearea_calculate3 = (TextView) findViewById(R.id.button_tranglearea_calculate3);
		trangle_area_btn_back = (ImageButton) findViewById(R.id.trangle_area_btn_back);
		trangle_area_textview_title = (TextView) findViewById(R.id.trangle_area_textview_title);
		
	}
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trangle_area_btn_back:
			finish();
			break;
		case R.id.button_tranglearea_calculate1:

			/**
			 * 确保editText中不是空的时候再以下操作来获取值
			 * 避免因为editText中是空的时候使Double.parseDouble()
			 * 抛出NumberFormatException异常
			 */
			if(!editText_tranglearea_b.getText().toString().equals("")&&!editText_tranglearea_h.getText().toString().equals("")){
				// 将输入的值进行强转
				Matcher mb = p.matcher(editText_tranglearea_b.getText().toString());		//底
				Matcher mh = p.matcher(editText_tranglearea_h.getText().toString());		//高
				//在判断输入是否为小数或者带符号的小数的前提下进行的强转
				try {
					// The pattern also matches strings such as "-", "." or "-.", which
					// Double.parseDouble rejects, so the catch below is still needed; each break
					// here leaves the outer switch and skips the calculation.
					if (mb.find()&&mh.find()) {
						b = Double.parseDouble(editText_tranglearea_b.getText().toString());
						h = Double.parseDouble(editText_tranglearea_h.getText().toString());
					} else {
						Utils.showToast(activity, R.string.Calculator_input_tishi1);
						break;
					}
				} catch (NumberFormatException e) {
					Utils.showToast(activity, R.string.Calculator_input_tishi1);
					break;
				}
				// 判断是否为0，若为0，为无意义
				if (b == 0 || h == 0) {
					Utils.showToast(activity, R.string.Calculator_input_tishi1);
				} else {
					//三角形面积=底×高÷2
					result_1 = DoubleUtils.div(DoubleUtils.mul(b, h),2);

					// Counts the characters after the decimal point in Double.toString: 7.5 gives
					// "7.5", so 1, and is shown as is; 0.3333333333333333 gives 16, so df shortens
					// it to "0.3333"; a whole result such as 6.0 is shown as "6" by the branch
					// below.
					int dotlength = Double.toString(result_1).length()-Double.toString(result_1).indexOf(".")-1;

					// 判断 返回的double 类型数据是否是整数
					if (result_1 == Double.valueOf(result_1).intValue()) {
						textView_tranglearea_result1.setText(""+Double.valueOf(result_1).intValue());
					} else {
						// 判断 返回的 double类型是否大于等于4位小数 ，若大于等于4位小数，则保留四位小数，否则不保留四位小数
						if (dotlength < 4) {
							textView_tranglearea_result1.setText(""+result_1);
						} else {
							textView_tranglearea_result1.setText(""+df.format(result_1));
						}
					}

					// 当点击计算后，软键盘收起
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only after a successful area; on rejected input it
					// stays open so the user can retype.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}else{
				// Empty input clears both fields, including one that still held text, before the
				// warning.
				editText_tranglearea_b.setText("");
				editText_tranglearea_h.setText(""); 
				Utils.showToast(activity, R.string.Calculator_input_tishi1);
			}
			break;
			
		// No break: both side-based buttons share the validation below, and the inner switch later
		// picks caculate2 or caculate by the clicked id.
		case R.id.button_tranglearea_calculate2:

		case R.id.button_tranglearea_calculate3:
			if(!editText_tranglearea_a1.getText().toString().equals("")&&!editText_tranglearea_b2.getText().toString().equals("")&&!editText_tranglearea_c3.getText().toString().equals("")){
				// 将输入的值进行强转
				Matcher ma1 = p.matcher(editText_tranglearea_a1.getText().toString());		//第一条边
				Matcher mb2 = p.matcher(editText_tranglearea_b2.getText().toString());		//第二条边
				Matcher mc3 = p.matcher(editText_tranglearea_c3.getText().toString());		//第三条边
				//在判断输入是否为小数或者带符号的小数的前提下进行的强转
				try {
					if (ma1.find()&&mb2.find()&&mc3.find()) {
						a1 = Double.parseDouble(editText_tranglearea_a1.getText().toString());
						b2 = Double.parseDouble(editText_tranglearea_b2.getText().toString());
						c3 = Double.parseDouble(editText_tranglearea_c3.getText().toString());
					} else {
						Utils.showToast(activity, R.string.Calculator_input_tishi1);
						break;
					}
				} catch (NumberFormatException e) {
					Utils.showToast(activity, R.string.Calculator_input_tishi1);
					break;
				}
				//若任意两边之和大于第三边，并且任意两边之差小于第三边，则满足三角形三边长的条件
				if((a1+b2>c3)&&(a1-b2<c3)&&(a1+c3>b2)&&(a1-c3<b2)&&(b2+c3>a1)&&(b2-c3<a1)){
					switch (v.getId()) {
					case R.id.button_tranglearea_calculate2:
						caculate2();
						break;
					case R.id.button_tranglearea_calculate3:
						caculate();
						break;

					default:
						break;
					}
				}else{
					// Sides that cannot form a triangle, e.g. 1, 2, 3 where 1 + 2 is not greater
					// than 3, are cleared and a separate message is shown.
					editText_tranglearea_a1.setText("");
					editText_tranglearea_b2.setText("");
					editText_tranglearea_c3.setText(""); 
					Utils.showToast(activity, R.string.Calculator_input_tishi3);
				}
				// 当点击计算后，软键盘收起
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Unlike the first panel, the keyboard is hidden here whether or not the sides
				// formed a triangle.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			}else{
				editText_tranglearea_a1.setText("");
				editText_tranglearea_b2.setText("");
				editText_tranglearea_c3.setText(""); 
				Utils.showToast(activity, R.string.Calculator_input_tishi1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Heron's formula in plain double arithmetic for the third result view: with sides 3, 4, 5 the
	 * semi-perimeter c is 6, the product 3·6·2·1 is 36, the area is 6.0 and it is shown as "6".
	 */
	private void caculate() {
		double c = (a1+b2+c3)/2.0;
		result_2 =  Math.sqrt((c-a1)*c*(c-b2)*(c-c3));
		
		// Same display rule as the first panel: whole numbers as integers, fewer than four
		// decimals unchanged, otherwise through df.
		int dotlength = Double.toString(result_2).length()-Double.toString(result_2).indexOf(".")-1;  
		
		// 判断 返回的double 类型数据是否是整数
		if (result_2 == Double.valueOf(result_2).intValue()) {
			textView_tranglearea_result3.setText(""+Double.valueOf(result_2).intValue());
		}else {
			// 判断 返回的 double类型是否大于等于4位小数 ，若大于等于4位小数，则保留四位小数，否则不保留四位小数
			if( dotlength<4 ) {
				textView_tranglearea_result3.setText(""+result_2);
			}else{
				textView_tranglearea_result3.setText(""+df.format(result_2));
			}
		}
	}

	/**
	 * These three callbacks are empty because nothing in this screen sends a request.
	 */
	@Override
	public void response(String payload, int requestCode) { }

	@Override
	public void repeatRequest(int requestCode) { 	}

	@Override
	public void beforeLogin() { }
	
	/**
	 * Builds the second result as a radical expression: the Heron product s(s−a)(s−b)(s−c) is
	 * computed through DoubleUtils and turned into a reduced integer fraction. Each side of the
	 * fraction then goes through FormulaUtils.caculateSquare, whose two parts decide where "√" and
	 * " / " appear in the text.
	 */
	private void caculate2(){
		double c = DoubleUtils.div(DoubleUtils.sum(DoubleUtils.sum(a1,b2),c3),2);   //半周长
		double tmp=DoubleUtils.mul(DoubleUtils.mul(c,DoubleUtils.sub(c,a1)),DoubleUtils.mul(DoubleUtils.sub(c,b2),DoubleUtils.sub(c,c3)));
		// new BigDecimal(double) carries the exact binary value, so rounding to five places
		// HALF_UP trims tiny floating-point tails before the value is scaled to an integer; with
		// sides 3, 4, 5 tmp is 36.0.
		tmp=new BigDecimal(tmp).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
		int expand=(int)Math.pow(10, FormulaUtils.caculateExpand(tmp, 1.0, 1.0));
		// tmp times 10 to the power returned by caculateExpand, rounded to a long, gives a
		// numerator so that tmp is about scaled / expand.
		long scaled=Math.round(tmp*expand);
		// A numerator too large for an int cannot go through the integer helpers, so the plain
		// square root is shown with four decimals instead.
		if(scaled>Integer.MAX_VALUE){
			textView_tranglearea_result2.setText(""+df.format(Math.sqrt(tmp)));
			return;
		}
		int[]array={(int)scaled,expand};
		// Numerator and denominator are both divided by the value shortDivision returns for the
		// pair, giving a13 / b13.
		int common=FormulaUtils.shortDivision(array);
		int a13=(int)scaled/common;
		int b13=expand/common;
		
		SquareResult result13;
		SquareResult result23;
		// A denominator of 1 shows just the numerator: a result13.a of 0 gives "√" plus
		// result13.b, a result13.b of 0 gives result13.a alone, and otherwise both are joined by
		// "√".
		if(b13==1){
				result13=FormulaUtils.caculateSquare(a13);
			if(result13.a==0){
				textView_tranglearea_result2.setText("√"+result13.b);
			}else if(result13.b==0){
				textView_tranglearea_result2.setText(""+result13.a);
			}else{
				textView_tranglearea_result2.setText(result13.a+"√"+result13.b);
			}
		}else{
			// Otherwise the numerator and denominator texts are built by the same rule and joined
			// with " / ", e.g. result13 parts 0 and 2 with result23 parts 3 and 0 give "√2 / 3".
			result13=FormulaUtils.caculateSquare(a13);
			result23=FormulaUtils.caculateSquare(b13);
			if(result13.a==0&& result13.b!=0&&result23.a!=0&&result23.b!=0){
				textView_tranglearea_result2.setText("√"+result13.b+" / "+result23.a+"√"+result23.b);
			}else if(result13.a==0&&result13.b!=0&&result23.a==0&&result23.b!=0){
				textView_tranglearea_result2.setText("√"+result13.b+" / "+"√"+result23.b);
			}else if(result13.a==0&&result13.b!=0&&result23.a!=0&&result23.b==0){
				textView_tranglearea_result2.setText("√"+result13.b+" / "+result23.a);
			}else if(result13.a!=0&&result13.b==0&&result23.a!=0&&result23.b!=0){
				textView_tranglearea_result2.setText(result13.a+" / "+result23.a+"√"+result23.b);
			}else if(result13.a!=0&&result13.b==0&&result23.a==0&&result23.b!=0){
				textView_tranglearea_result2.setText(result13.a+" / "+"√"+result23.b);
			}else if(result13.a!=0&&result13.b==0&&result23.a!=0&&result23.b==0){
				textView_tranglearea_result2.setText(result13.a+" / "+result23.a);
			}else if(result13.a!=0&&result13.b!=0&&result23.a!=0&&result23.b!=0){
				textView_tranglearea_result2.setText(result13.a+"√"+result13.b+" / "+result23.a+"√"+result23.b);
			}else if(result13.a!=0&&result13.b!=0&&result23.a==0&&result23.b!=0){
				textView_tranglearea_result2.setText(result13.a+"√"+result13.b+" / "+"√"+result23.b);
			}else if(result13.a!=0&&result13.b!=0&&result23.a!=0&&result23.b==0){
				textView_tranglearea_result2.setText(result13.a+"√"+result13.b+" / "+result23.a);
			}	
		}
	}
}
