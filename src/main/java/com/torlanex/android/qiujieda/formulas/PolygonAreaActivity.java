/*
 * Computes the area of a regular polygon in one of two ways: from the side count N and side length
 * a, or from the side count N1 and radius r. onClick uses the side-length pair when both of its
 * fields hold text, otherwise falls back to the radius pair, and after a result clears the other
 * pair's fields. Inputs go through the same pattern check and parse as the other formula screens,
 * plus a check that the side count is a whole number of at least 3, and the area is printed as an
 * integer, as is, or rounded to four decimals.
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
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正多边形面积公式PolygonArea
 */
public class PolygonAreaActivity extends VolleyBaseActivity implements View.OnClickListener {

	/**
	 * N and a feed the side-length formula, N1 and r the radius formula; result holds whichever
	 * was computed last.
	 */
	private double N,N1,a,r,result;
	private EditText editText_polygon_N,editText_polygon_a,editText_polygon_r,editText_polygon_N1;
	private TextView button_polygon_calculate,textView_polygon_result,polygon_area_textview_title;
	private ImageButton polygon_area_btn_back;
	private DecimalFormat df = new DecimalFormat("#0.0000");
	/**
	 * Also matches "-" or ".", which parseDouble then rejects, so the catch blocks below are still
	 * reached.
	 */
	private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout that initView's findViewById calls search, so it must come first.
        setContentView(R.layout.activity_polygon_area);

        initView();
        String title_name = getIntent().getStringExtra("formulasname");
		polygon_area_textview_title.setText(title_name);
        polygon_area_btn_back.setOnClickListener(this);
		button_polygon_calculate.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
	private void initView() {
		editText_polygon_N = (EditText) findViewById(R.id.editText_polygon_N);
		editText_polygon_a = (EditText) findViewById(R.id.editText_polygon_a);
		editText_polygon_r = (EditText) findViewById(R.id.editText_polygon_r);
		editText_polygon_N1 = (EditText) findViewById(R.id.editText_polygon_N1);
        button_polygon_calculate = (TextView) findViewById(R.id.button_polygon_calculate);
        textView_polygon_result = (TextView) findViewById(R.id.textView_polygon_result);
		polygon_area_btn_back = (ImageButton) findViewById(R.id.polygon_area_btn_back);
		polygon_area_textview_title = (TextView) findViewById(R.id.polygon_area_textview_title);

		//将焦点转移到title_name，防止EditText自动获取焦点
		polygon_area_textview_title.setFocusable(true);
		polygon_area_textview_title.setFocusableInTouchMode(true);
		polygon_area_textview_title.requestFocus();
		polygon_area_textview_title.requestFocusFromTouch();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.polygon_area_btn_back:
				finish();
				break;
			// The side-length pair is checked first and wins whenever both of its fields hold
			// text, even if the radius fields are filled too.
			case R.id.button_polygon_calculate:
				//边长
				if (!editText_polygon_N.getText().toString().equals("") && !editText_polygon_a.getText().toString().equals("")) {
					Matcher mN = p.matcher(editText_polygon_N.getText().toString());
					Matcher ma = p.matcher(editText_polygon_a.getText().toString());
					try {
						if (mN.find() && ma.find()){
							N = Double.parseDouble(editText_polygon_N.getText().toString());
							a = Double.parseDouble(editText_polygon_a.getText().toString());
						}else{
							Utils.showToast(activity, R.string.Calculator_no_input);
							return;
						}
					}catch(NumberFormatException e) {
						Utils.showToast(activity, R.string.Calculator_no_input);
						return;
					}
					// The side count must be a whole number of at least 3: N = 2 or N = 4.5 shows
					// the polygon hint and returns before any field is cleared or the keyboard is
					// hidden.
					if (N<3||N%1!=0) {
                        Utils.showToast(activity, R.string.zhengduobianxing_tishi);
						return;
					}
					if (N>=3){
						// Area = N·a² / (4·tan(π/N)), where 180/N degrees equals π/N; for N = 4
						// and a = 2 this is 4·4 / (4·tan 45°) = 16 / 4 = 4 mathematically.
						result = a*a*N/(4*Math.tan(Math.toRadians(180/N)));
						int dotlength = Double.toString(result).length() - Double.toString(result).indexOf(".") - 1;
						if (result == Double.valueOf(result).intValue()) {
							textView_polygon_result.setText("" + Double.valueOf(result).intValue());
						} else {
							if (dotlength < 4) {
								textView_polygon_result.setText("" + result);
							} else {
								textView_polygon_result.setText("" + df.format(result));
							}
						}
					}
					// Clears the radius pair, so the screen shows only the inputs that produced
					// this result.
					editText_polygon_N1.setText("");
					editText_polygon_r.setText("");
				} else if (!editText_polygon_N1.getText().toString().equals("") && !editText_polygon_r.getText().toString().equals("")){
					// Reached only when N or a is empty; here both N1 and r must hold text.
					Matcher mN1 = p.matcher(editText_polygon_N1.getText().toString());
					Matcher mr = p.matcher(editText_polygon_r.getText().toString());
					try {
						if (mN1.find() && mr.find()){
							// r and N1 are parsed in the opposite order to their matchers; both
							// must succeed before either is used.
							r = Double.parseDouble(editText_polygon_r.getText().toString());
							N1 = Double.parseDouble(editText_polygon_N1.getText().toString());
						}else{
							Utils.showToast(activity, R.string.Calculator_no_input);
							return;
						}
					}catch(NumberFormatException e) {
						Utils.showToast(activity, R.string.Calculator_no_input);
						return;
					}
					// Same side-count rule as the side-length branch.
					if (N1<3||N1%1!=0) {
						Utils.showToast(activity, R.string.zhengduobianxing_tishi);
						return;
					}
					if (N1>=3){
                        // Area = N·r²·sin(2π/N) / 2, where 360/N1 degrees equals 2π/N1; for N1 = 6
                        // and r = 2 this is 6·4·sin 60° / 2 ≈ 10.3923, whose long decimal text is
                        // rounded by df.
                        result = r*r*N1*Math.sin(Math.toRadians(360/N1))/2;
						int dotlength = Double.toString(result).length() - Double.toString(result).indexOf(".") - 1;
						if (result == Double.valueOf(result).intValue()) {
							textView_polygon_result.setText("" + Double.valueOf(result).intValue());
						} else {
							if (dotlength < 4) {
								textView_polygon_result.setText("" + result);
							} else {
								textView_polygon_result.setText("" + df.format(result));
							}
						}
					}
					// Clears the side-length pair; otherwise a later click would pick it over new
					// radius input, since that branch is checked first.
					editText_polygon_N.setText("");
					editText_polygon_a.setText("");
				} else {
					Utils.showToast(activity, R.string.Calculator_no_input);
				}
				// Runs after a result or the no-input toast, but the early returns for a bad
				// number or side count skip it and leave the keyboard open.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
				break;
		}
	}

	/**
	 * Empty because this activity sends no request and has no response to process.
	 */
	@Override
    public void response(String response, int who) {

    }

    @Override
    public void repeatRequest(int who) {

    }

    @Override
    public void beforeLogin() {

    }

}
