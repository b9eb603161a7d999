/*
 * Computes a cone's volume πr²h/3 and lateral area πr√(r²+h²) from a radius and height typed by
 * the user. onCreate inflates the layout, binds views in initView, shows the title from the
 * "formulasname" intent extra and sends back and calculate clicks to onClick. onClick checks both
 * fields against the decimal pattern, parses them into r and h and rejects zero. It then writes
 * both results with the same display rule and hides the keyboard.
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
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VertebralSideAreaAndVolumeActivity extends VolleyBaseActivity implements View.OnClickListener {
	private EditText editText_vertebral_r ; 
	private EditText editText_vertebral_h ;
	private ImageView vertebral_area_btn_back ; 
	private TextView button_vertebral_calculate; 
	private TextView textView_vertebral_volume_result; 
	private TextView textView_vertebral_sidearea_result;
	/**
	 * Radius and height written by onClick just before both results are computed from them.
	 */
	private double r ,h; 
	private TextView vertebral_area_textview_title; 
	private String title_name; 
	private  double result_v ;
	private  double result_s;
	// 保留四位小数
	private DecimalFormat df = new DecimalFormat("#0.0000");
	// 判断是否为小数或者带符号的小数
	private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertebral_side_area_and_volume);
		
		initView();
		
		title_name = getIntent().getStringExtra("formulasname");
		vertebral_area_textview_title.setText(title_name);
		
		vertebral_area_btn_back.setOnClickListener(this);
		button_vertebral_calculate.setOnClickListener(this);

	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		editText_vertebral_r = (EditText) findViewById(R.id.editText_vertebral_r);
		editText_vertebral_h = (EditText) findViewById(R.id.editText_vertebral_h);
		vertebral_area_btn_back = (ImageView) findViewById(R.id.vertebral_area_btn_back);
		button_vertebral_calculate = (TextView) findViewById(R.id.button_vertebral_calculate);
		textView_vertebral_volume_result = (TextView) findViewById(R.id.textView_vertebral_volume_result);
		textView_vertebral_sidearea_result = (TextView) findViewById(R.id.textView_vertebral_sidearea_result);
		vertebral_area_textview_title = (TextView) findViewById(R.id.vertebral_area_textview_title);
		// Giving the title initial focus keeps it off the two input fields when the screen opens.
		vertebral_area_textview_title.setFocusable(true);  
		vertebral_area_textview_title.setFocusableInTouchMode(true);  
		vertebral_area_textview_title.requestFocus();  
		vertebral_area_textview_title.requestFocusFromTouch();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vertebral_area_btn_back:
			finish();
			break;
		case R.id.button_vertebral_calculate:
			/**
			 * 确保editText中不是空的时候再以下操作来获取值
			 * 避免因为editText中是空的时候使Double.parseDouble()
			 * 抛出NumberFormatException异常
			 */

			if (!editText_vertebral_r.getText().toString().equals("") && !editText_vertebral_h.getText().toString().equals("")) {
				// 将输入的值进行强转
				Matcher mr = p.matcher(editText_vertebral_r.getText().toString());		// 半径r
				Matcher mh = p.matcher(editText_vertebral_h.getText().toString());		// 高h

				// 在判断输入是否为小数或者带符号的小数的前提下进行的强转
				try {
					// The pattern accepts "-", "." and the empty string, which Double.parseDouble
					// rejects, so the NumberFormatException catch still matters; break leaves the
					// outer switch without computing.
					if (mr.find() && mh.find()) {
						r = Double.parseDouble(editText_vertebral_r.getText().toString());
						h = Double.parseDouble(editText_vertebral_h.getText().toString());
					} else {
						Utils.showToast(activity, R.string.Calculator_input_tishi1);
						break;
					}
				} catch (NumberFormatException e) {
					Utils.showToast(activity, R.string.Calculator_input_tishi1);
					break;
				}

				// 判断是否为0，若为0，为无意义
				if (r == 0 || h == 0) {
					Utils.showToast(activity, R.string.Calculator_input_tishi1);
				} else {
					// 体积V=1/3 r^2 * h*π
					// 侧面积S=πr*√(r^2+h^2)
					result_v = r*r*h*Math.PI/3;
					// With r = 3 and h = 4 the slant height is 5, so S = 15π ≈ 47.1239 and V = 12π
					// ≈ 37.6991.
					result_s = Math.sqrt(r*r+h*h)*r*Math.PI;

					// 判断返回的结果的double类型有没有四位以上的小数
					int dotlength_v = Double.toString(result_v).length() - Double.toString(result_v).indexOf(".") - 1; // 体积
					// Both counts exceed 4 in the r = 3, h = 4 case, so df shows "37.6991" and
					// "47.1239"; a result like 2.5 would be shown unchanged.
					int dotlength_s = Double.toString(result_s).length() - Double.toString(result_s).indexOf(".") - 1; // 侧面积

					// 判断体积
					if (result_v == Double.valueOf(result_v).intValue()) {
						// Volume and side area are formatted independently, so one may appear as
						// an integer and the other with decimals.
						textView_vertebral_volume_result.setText("" + Double.valueOf(result_v).intValue());
					} else {
						if (dotlength_v < 4) {
							textView_vertebral_volume_result.setText(""+result_v);
						} else {
							textView_vertebral_volume_result.setText(""+df.format(result_v));
						}
					}

					// 判断侧面积
					if (result_s == Double.valueOf(result_s).intValue()) {
						textView_vertebral_sidearea_result.setText("" + Double.valueOf(result_s).intValue());
					} else {
						if (dotlength_s < 4) {
							textView_vertebral_sidearea_result.setText(""+result_s);
						} else {
							textView_vertebral_sidearea_result.setText(""+df.format(result_s));
						}
					}

					// 当点击计算后，软键盘收起
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hidden only after a successful calculation; on rejected input the keyboard
					// stays up.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}

				}
			} else {
				// Empty input only warns here and leaves both fields as they are.
				Utils.showToast(activity, R.string.Calculator_input_tishi1);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Left empty since this screen sends no request.
	 */
	@Override
	public void response(String payload, int requestCode) { }

	@Override
	public void repeatRequest(int requestCode) { 	}

	@Override
	public void beforeLogin() { }
	
}
