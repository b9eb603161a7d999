/*
 * Solves a·x³+b·x²+c·x+d=0 for four typed coefficients. onClick checks and parses each field in
 * turn into the shared a..d fields, then calls caculate2. caculate2 classifies the roots by the
 * sign of M and writes a root-count message plus up to three roots, with complex ones written as
 * real ± imaginary·i. caculate holds a Cardano-style version over the same fields that writes to
 * the same views. Results are shown to four decimals through df.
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

public class CubicEquationsActivity extends VolleyBaseActivity implements View.OnClickListener {

	private EditText editText_cubicequations_a, editText_cubicequations_b, editText_cubicequations_c, editText_cubicequations_d;
	private TextView cubicequations_area_textview_title;
	private ImageView cubicequations_area_btn_back;
	private TextView button_cubicequations_calculate;
	private TextView tv_result, tv_result_x1, tv_result_x2, tv_result_x3;
	/**
	 * Coefficients parsed in onClick; the calculations read them, so they must be set first.
	 */
	private double a, b, c, d ;
	/**
	 * Intermediates of caculate: p and q of the depressed cubic, its discriminant, the two
	 * cube-root arguments and the trigonometric angle.
	 */
	private double p, q, result_num;
	private double x1, x2, result_x1, result_x2, result_x3;
	private double pow_x1, pow_x2, angle;
	/**
	 * Four decimal places with at least one integer digit, so 0.5 becomes 0.5000.
	 */
	private DecimalFormat df = new DecimalFormat("#0.0000"); 

	/**
	 * Accepts strings such as "-" and "." as well as numbers; those then fail parsing and are
	 * caught below.
	 */
	private Pattern pattern = Pattern.compile("^-?\\d*(\\.)?\\d*$");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cubic_equations);
		initView();
		String title_name = getIntent().getStringExtra("formulasname");
		cubicequations_area_textview_title.setText(title_name);
		cubicequations_area_btn_back.setOnClickListener(this);
		button_cubicequations_calculate.setOnClickListener(this);
	}
	
	private void initView() {
		editText_cubicequations_a = (EditText) findViewById(R.id.editText_cubicequations_a);
		editText_cubicequations_b = (EditText) findViewById(R.id.editText_cubicequations_b);
		editText_cubicequations_c = (EditText) findViewById(R.id.editText_cubicequations_c);
		editText_cubicequations_d = (EditText) findViewById(R.id.editText_cubicequations_d);
		cubicequations_area_btn_back = (ImageView) findViewById(R.id.cubicequations_area_btn_back);
		button_cubicequations_calculate = (TextView) findViewById(R.id.button_cubicequations_calculate);
		tv_result_x1 = (TextView) findViewById(R.id.textView_cubicequations_result_x1);
		tv_result_x2 = (TextView) findViewById(R.id.textView_cubicequations_result_x2);
		tv_result_x3 = (TextView) findViewById(R.id.textView_cubicequations_result_x3);
		cubicequations_area_textview_title = (TextView) findViewById(R.id.cubicequations_area_textview_title);
		
		tv_result = (TextView) findViewById(R.id.textView_cubicequations_resultcount);

		cubicequations_area_textview_title.setFocusable(true);
		cubicequations_area_textview_title.setFocusableInTouchMode(true);
		cubicequations_area_textview_title.requestFocus();
		cubicequations_area_textview_title.requestFocusFromTouch();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cubicequations_area_btn_back:
			finish();
			break;
		case R.id.button_cubicequations_calculate:
			if(!editText_cubicequations_a.getText().toString().equals("")
					&&!editText_cubicequations_b.getText().toString().equals("")
					&&!editText_cubicequations_c.getText().toString().equals("")
					&&!editText_cubicequations_d.getText().toString().equals("")
					)
			{
				// Patterns are matched on untrimmed text, so leading or trailing spaces fail the
				// check and show the no-input toast.
				Matcher ma = pattern.matcher(editText_cubicequations_a.getText().toString());
				Matcher mb = pattern.matcher(editText_cubicequations_b.getText().toString());
				Matcher mc = pattern.matcher(editText_cubicequations_c.getText().toString());
				Matcher md = pattern.matcher(editText_cubicequations_d.getText().toString());
				try{
				// Fields are parsed one at a time; the first bad one toasts and breaks, and
				// coefficients parsed before it stay updated.
				if(ma.find()){
					String as = editText_cubicequations_a.getText().toString().trim();
					a = Double.parseDouble(as);
				}
				else{
					Utils.showToast(activity, R.string.Calculator_no_input);
					break;
				}
				
				if(mb.find()){
					String bs = editText_cubicequations_b.getText().toString().trim();
					b = Double.parseDouble(bs);
				}
				else{
					Utils.showToast(activity, R.string.Calculator_no_input);
					break;
				}
				
				if(mc.find()){
					String cs = editText_cubicequations_c.getText().toString().trim();
					c = Double.parseDouble(cs);
				}
				else{
					Utils.showToast(activity, R.string.Calculator_no_input);
					break;
				}
				
				if(md.find()){
					String ds = editText_cubicequations_d.getText().toString().trim();
					d = Double.parseDouble(ds);
				}
				else{
					Utils.showToast(activity, R.string.Calculator_no_input);
					break;
				}
				}catch(NumberFormatException e){
					Utils.showToast(activity, R.string.Calculator_no_input);
					break;
				}
				// a == 0 is rejected inside caculate2, not here.
				caculate2();
			
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //强制隐藏键盘
				if (imm.isActive()) { 
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0 ); 
				}

			}
			else
			{
				Utils.showToast(activity, R.string.Calculator_no_input);
			}
			break;
		}
	}
	
	/**
	 * Substitutes x = t − b/(3a) to get t³+pt+q=0 and applies Cardano's formula, choosing a branch
	 * by the sign of result_num. The divisions by a run before the a == 0 test; with doubles they
	 * give Infinity or NaN instead of throwing.
	 */
	private void caculate(){
		// p = (3a*c-b*b)/(3a*a)
		p = (3 * c * a - b * b) / (3*a*a);
		
		// q = (2b*b*b-9*a*b*c+27*a*a*d)/(27*a*a*a)
		q = (2 * b * b * b - 9 * a * b * c + 27 * a * a * d) / (27 * a * a * a);
		
		// result_num = q*q/4 + p*p*p/27
		result_num = (q * q / 4) + (p * p * p / 27);
		
		// x1 = -q/2+sqrt(result_num)
		x1 = -1 * q / 2 + Math.sqrt(result_num);
		
		// x2 = -q/2-sqrt(result_num)
		x2 = -1 * q / 2 - Math.sqrt(result_num);
		
		// pow_x1 = pow(x1, 1/3)
		if(x1 <0){
			// Math.pow returns NaN for a negative base with exponent 1/3, so the cube root is
			// taken of the magnitude and the sign restored; −8 gives −2.
			pow_x1 = -1 * Math.pow(Math.abs(x1), 1.0/3);
		}else{
			pow_x1 = Math.pow(x1, 1.0/3);
		}
		
		// pow_x2 = pow(x2, 1/3)
		if(x2 <0){
			pow_x2 = -1 * Math.pow(Math.abs(x2), 1.0/3);
		}else{
			pow_x2 = Math.pow(x2, 1.0/3);
		}
		
		
		if(a==0){
			Utils.showToast(activity, R.string.Calculator_no_input);
		}
		else if(result_num > 0){
			tv_result.setText(R.string.cubic_equation_has_one_answer);
			// result_x1 = pow_x1+pow_x2-b/(3*a)
			result_x1 = pow_x1 + pow_x2 - b/(3*a);
			tv_result_x1.setText("" + df.format(result_x1));
			tv_result_x2.setText("");
			tv_result_x3.setText("");
			
		}
		else if(result_num == 0){
			tv_result.setText(R.string.cubic_equation_has_three_answer);
			// result_x1 = -2*sqrt(-p/3)-b/(3*a)
			result_x1 = -2 * Math.sqrt(-p/3) - b/(3*a);
			// result_x2 = sqrt(-p/3)-b/(3*a)
			result_x2 = Math.sqrt(-p/3) - b/(3*a);
			// result_x3 = sqrt(-p/3)-b/(3*a)
			result_x3 = result_x2;
			tv_result_x1.setText("" + df.format(result_x1));
			tv_result_x2.setText("" + df.format(result_x2));
			tv_result_x3.setText("" + df.format(result_x3));
		}
		else{
			// A negative result_num means three distinct real roots, found by the trigonometric
			// form because the square root would be imaginary.
			tv_result.setText(R.string.cubic_equation_three_not_equal_answer);
			/*
			 arc = ( cos_arc =  (-q)*sqrt(-27*p)/(2*p*p) ) 
			 */
			angle = Math.acos( (-q) * Math.sqrt(-27 * p) / (2 * p * p) );  // p*p == pow(p, 2)
			/*
			{ result_x1 = 2 * sqrt(-p/3) * cos( arc/3 ) - b/(3*a)
			  result_x2 = 2 * sqrt(-p/3) * cos( arc/3+120 ) - b/(3*a)
			  result_x3 = 2 * sqrt(-p/3) * cos( arc/3-120 ) - b/(3*a)
			}*/
			result_x1 = 2 * Math.sqrt(-p/3) * Math.cos( angle/3 ) - b/(3*a) ;
			// The ±120° shifts, converted to radians for Math.cos, give the other two roots.
			result_x2 = 2 * Math.sqrt(-p/3) * Math.cos( angle/3 + Math.toRadians(120) ) - b/(3*a) ;
			result_x3 = 2 * Math.sqrt(-p/3) * Math.cos( angle/3 - Math.toRadians(120) ) - b/(3*a) ;
			
			tv_result_x1.setText("" + df.format(result_x1));
			tv_result_x2.setText("" + df.format(result_x2));
			tv_result_x3.setText("" + df.format(result_x3));
		}
	}

	
	/**
	 * Each branch writes tv_result and the three root views, clearing the unused ones; when a == 0
	 * only a toast appears and the views keep their previous text.
	 */
	private void caculate2() {
		// A=b^2-3 a c
		// B=b c-9 a d
		// C=c^2-3 b d
		// 故
		// M=B^2-4 A C
		// 当A=B=0时,原方程有三个相等的实根
		// 当M>0时,原方程有一个实根和一对共轭复根
		// 当M=0时,原方程有三个实根,其中两个相等
		// 当M<0时,原方程有三个相异的实根
		
		double A = b*b - 3*a*c;
		double B = b*c - 9*a*d;
		double C = c*c - 3*b*d;
		double M = B*B - 4*A*C;
		if(a==0){
			Utils.showToast(activity, R.string.Calculator_a_inputerror);
			
		}else if(A == 0 && B == 0){ //M=0,A=0,B=0
			tv_result.setText(R.string.cubic_equation_result1);
			//x=-b/(3a)
			tv_result_x1.setText(getString(R.string.cubic_gen1)+ getString(R.string.cubic_gen2) + getString(R.string.cubic_gen3) + DoubleUtils.div(-b,3*a));
			tv_result_x2.setText("");
			tv_result_x3.setText("");
		}else if(M > 0){ //M>0,原方程有一个实根和一对共轭复根
			tv_result.setText(R.string.cubic_equation_result2);
			// Y1 and Y2 are bA + 3a(−B ± √M)/2; for x³−1 (A = 0, B = 9, C = 0, M = 81) they are 0
			// and −27.
			double Y1 = b*A + 3*DoubleUtils.mul(a, DoubleUtils.div((-B + Math.sqrt(M)),2));
			double Y2 = b*A + 3*DoubleUtils.mul(a, DoubleUtils.div((-B - Math.sqrt(M)),2));
			
			// Signed real cube roots of Y1 and Y2 give the real root (−b − (∛Y1 + ∛Y2))/(3a); the
			// x³−1 example yields (0 − (0 − 3))/3 = 1.
			double tmp = DoubleUtils.div(-b -(DoubleUtils.mul(Y1>=0?1:-1, Math.pow(Math.abs(Y1), 1.0/3)) + DoubleUtils.mul(Y2>=0?1:-1, Math.pow((Math.abs(Y2)), 1.0/3)) ), 3*a);
			tv_result_x1.setText((getString(R.string.cubic_gen1) + FormulaUtils.removeZero(df.format(tmp))));
			
			
			// tmp1 is the imaginary magnitude and tmp2 the real part of the conjugate pair; for
			// x³−1 they are √3/2 ≈ 0.8660 and −0.5.
			double tmp1 = (((Y1>=0?1:-1)*Math.pow(Math.abs(Y1), 1.0/3) - (Y2>=0?1:-1)*Math.pow(Math.abs(Y2), 1.0/3))* Math.sqrt(3)/2)/(3*a);
			double tmp2 = (-b + ((Y1>=0?1:-1)*Math.pow(Math.abs(Y1), 1.0/3) + (Y2>=0?1:-1)*Math.pow(Math.abs(Y2), 1.0/3))/2)/(3*a);
			
				String result2;
				// An imaginary part that formats to "1" is written as a bare i.
				if(FormulaUtils.removeZero(df.format(tmp1)).length() == 1 && FormulaUtils.removeZero(df.format(tmp1)).equalsIgnoreCase("1")){
					result2 = ("i");
				}else{
					result2 = (FormulaUtils.removeZero(df.format(tmp1)) + "i");
				}
				
				// A real part that formats to "0" is dropped, leaving only the ± imaginary term.
				if(FormulaUtils.removeZero(df.format(tmp2)).length() == 1 && FormulaUtils.removeZero(df.format(tmp2)).equalsIgnoreCase("0")){
					tv_result_x2.setText(getString(R.string.cubic_gen2) +  (result2));
					tv_result_x3.setText(getString(R.string.cubic_gen3) +  " - " + (result2));
				}else{
					tv_result_x2.setText(getString(R.string.cubic_gen2) +  FormulaUtils.removeZero(df.format(tmp2)) + " + " + (result2));
					tv_result_x3.setText(getString(R.string.cubic_gen3) +  FormulaUtils.removeZero(df.format(tmp2)) + " - " + (result2));
				}
		}else if(M == 0){ //M=0,原方程有三个实根,其中两个相等
			tv_result.setText(R.string.cubic_equation_result3);
			// A cannot be zero here: with M = 0, A = 0 would force B = 0, which the earlier branch
			// took. For x³−3x+2 (A = 9, B = −18) K = −2, giving x1 = −2 and the double root 1.
			double K = (B)/(A);
			//x1=-b/a+K
			tv_result_x1.setText(getString(R.string.cubic_gen1) + FormulaUtils.removeZero(df.format((-b/a + K))));
			//x2=x3=-K/2
			tv_result_x2.setText(getString(R.string.cubic_gen2) + getString(R.string.cubic_gen3) + FormulaUtils.removeZero(df.format((-K/2))));
			tv_result_x3.setText("");
			
		}else if(M < 0){ //M<0,原方程有三个相异的实根
			tv_result.setText(R.string.cubic_equation_result4);
			// T = (2Ab − 3aB)/(2√A³) and the roots use arccos T; for x³−6x²+11x−6 (A = 3, B = −12)
			// T = 0, arccos gives π/2, and the three views show 1, 3 and 2.
			double T = (2*A*b - 3*a*B)/(2*Math.sqrt(A*A*A));
			double tmp = Math.acos(T);
			//x1=(-b-2cos((arccos(T))/3)*sqrt(A))/(3a)
			tv_result_x1.setText(getString(R.string.cubic_gen1) + FormulaUtils.removeZero(df.format((-b-2*Math.sqrt(A)*Math.cos(tmp/3))/(3*a))));
			//x2=(-b+[cos((arccos(T))/3)+sqrt(3)*sin((arccos(T))/3)]*sqrt(A))/(3a)
			tv_result_x2.setText(getString(R.string.cubic_gen2) + FormulaUtils.removeZero(df.format((-b+Math.sqrt(A)*(Math.cos(tmp/3) + Math.sqrt(3)*Math.sin(tmp/3)))/(3*a))));
			//x3=(-b+[cos((arccos(T))/3)-sqrt(3)*sin((arccos(T))/3)]*sqrt(A))/(3a)
			tv_result_x3.setText(getString(R.string.cubic_gen3) + FormulaUtils.removeZero(df.format((-b+Math.sqrt(A)*(Math.cos(tmp/3) - Math.sqrt(3)*Math.sin(tmp/3)))/(3*a))));
		}
		
	}
	

	/**
	 * This screen sends no requests, so the inherited network callbacks are empty.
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
