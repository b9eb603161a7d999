/*
 * Computes a circle's area and circumference from a radius or a diameter typed into one of two
 * fields. onClick rejects the tap when both fields are empty and otherwise prefers the radius: it
 * validates and parses the radius, clears the diameter field and fills both result views. Only
 * when the radius field is empty does it use the diameter. An invalid, unparsable or zero value
 * shows the same hint toast and leaves the results unchanged. Each result prints as an integer, as
 * its raw double when it has fewer than four decimals, or rounded to four places.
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

public class CirclePerimeterAndAreaActivity extends VolleyBaseActivity implements View.OnClickListener{
	
	private EditText editText_circle_r;
	private EditText editText_circle_d;
	private ImageButton circle_area_btn_back;
	private TextView circle_area_textview_title;
	private TextView button_circle_calculate;
	private TextView textView_circle_result_s;
	private TextView textView_circle_result_c;
	/**
	 * Holds the last parsed radius and diameter; each tap parses the value fresh before using it.
	 */
	private double r;
	private double d;
	/**
	 * Area (s) and circumference (c) of the latest calculation, written straight into the two
	 * result views.
	 */
	private double result_s;
	private double result_c;
	//格式化
    private DecimalFormat df = new DecimalFormat("#0.0000");
    // 正则判断属于数字还是字符
    private Pattern numberPattern = Pattern.compile("^-?\\d*(\\.)?\\d*$");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_perimeter_and_area);
		initView();
		// The title is the "formulasname" extra that CommonFormulasActivity attaches, which is the
		// label of the tapped list entry.
		String title_name = getIntent().getStringExtra("formulasname");
		circle_area_textview_title.setText(title_name);
		circle_area_btn_back.setOnClickListener(this);
		button_circle_calculate.setOnClickListener(this);
	}


	private void initView() {
		editText_circle_r = (EditText) findViewById(R.id.editText_circle_r);
		editText_circle_d = (EditText) findViewById(R.id.editText_circle_d);
		button_circle_calculate = (TextView) findViewById(R.id.button_circle_calculate);
		textView_circle_result_s = (TextView) findViewById(R.id.textView_circle_result_s);
		textView_circle_result_c = (TextView) findViewById(R.id.textView_circle_result_c);
		circle_area_btn_back =(ImageButton)findViewById(R.id.circle_area_btn_back);
		circle_area_textview_title =(TextView)findViewById(R.id.circle_area_textview_title);
		// Focus goes to the title so that neither input field starts focused.
		circle_area_textview_title.setFocusable(true);
		circle_area_textview_title.setFocusableInTouchMode(true);
		circle_area_textview_title.requestFocus();
		circle_area_textview_title.requestFocusFromTouch();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_area_btn_back:
			finish();
			break;
		case R.id.button_circle_calculate:
			
			// Both fields being empty is the only case stopped before any parsing.
			if(editText_circle_d.getText().toString().equals("") && editText_circle_r.getText().toString().equals("")){
				Utils.showToast(activity,R.string.Calculator_input_tishi1);
				break;
            } else if (!editText_circle_r.getText().toString().equals("")) {
                Matcher mr = numberPattern.matcher(editText_circle_r.getText().toString());
                try {
                    if (mr.find()) {
                       r = Double.parseDouble(editText_circle_r.getText().toString());
                    } else {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                } catch (NumberFormatException e) {
                	Utils.showToast(activity,R.string.Calculator_input_tishi1);
                    break;
                }
                // A zero radius is rejected with the hint; a negative one is computed as entered.
                if(r==0){Utils.showToast(activity,R.string.Calculator_input_tishi1);break;}
				// Clearing the diameter shows that the radius alone produced the results.
				editText_circle_d.setText("");
				// Example: r = 2 gives an area of 4π and a circumference of 4π, both
				// 12.566370614359172. Each has more than four decimals, so both print as 12.5664.
				result_s = (r*r) * Math.PI; 
				result_c = 2*r*Math.PI;
				// The number of digits after the dot in Double.toString picks the format. A whole
				// value prints as its int, a value with fewer than four decimals (such as 2.5)
				// prints raw, and anything longer goes through df.
				int dotlength_s = Double.toString(result_s).length()-Double.toString(result_s).indexOf(".")-1;	
				int dotlength_c = Double.toString(result_c).length()-Double.toString(result_c).indexOf(".")-1;	
				if (result_s == Double.valueOf(result_s).intValue()) {
                    textView_circle_result_s.setText(Double.valueOf(result_s).intValue() + "");
                } else if (dotlength_s < 4) {
                    textView_circle_result_s.setText(result_s + "");
                } else {
                    textView_circle_result_s.setText(df.format(result_s) + "");
                }
				if (result_c == Double.valueOf(result_c).intValue()) {
                    textView_circle_result_c.setText(Double.valueOf(result_c).intValue() + "");
                } else if (dotlength_c < 4) {
                    textView_circle_result_c.setText(result_c + "");
                } else {
                    textView_circle_result_c.setText(df.format(result_c) + "");
                }
				// This branch hides the keyboard and breaks by itself, so the shared hide at the
				// end runs only on the diameter path.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                break;
            } else if (!editText_circle_d.getText().toString().equals("")&&editText_circle_r.getText().toString().equals("")) {
                Matcher md = numberPattern.matcher(editText_circle_d.getText().toString());
                try {
                    if (md.find()) {
                    	d = Double.parseDouble(editText_circle_d.getText().toString());
                    } else {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                } catch (NumberFormatException e) {
                	Utils.showToast(activity,R.string.Calculator_input_tishi1);
                    break;
                }
                if(d==0){Utils.showToast(activity,R.string.Calculator_input_tishi1);break;}
				// Area is π·d²/4 and circumference is π·d; d = 2 gives π and 2π, which print as
				// 3.1416 and 6.2832.
				result_s = (d*d) * Math.PI/4; 
				result_c = d*Math.PI;
				int dotlength_s = Double.toString(result_s).length()-Double.toString(result_s).indexOf(".")-1;	
				int dotlength_c = Double.toString(result_c).length()-Double.toString(result_c).indexOf(".")-1;	
				if (result_s == Double.valueOf(result_s).intValue()) {
                    textView_circle_result_s.setText(Double.valueOf(result_s).intValue() + "");
                } else if (dotlength_s < 4) {
                    textView_circle_result_s.setText(result_s + "");
                } else {
                    textView_circle_result_s.setText(df.format(result_s) + "");
                }
				if (result_c == Double.valueOf(result_c).intValue()) {
                    textView_circle_result_c.setText(Double.valueOf(result_c).intValue() + "");
                } else if (dotlength_c < 4) {
                    textView_circle_result_c.setText(result_c + "");
                } else {
                    textView_circle_result_c.setText(df.format(result_c) + "");
                }
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            break;
		default:break;
		
		}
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
}
