/*
 * Computes a parallelogram's area as base times height from two text fields. onCreate binds the
 * views with initView, titles the screen from the "formulasname" intent extra and registers this
 * activity as the click listener for the back image and the calculate button. onClick checks both
 * inputs with the numeric pattern, rejects a zero factor, multiplies, and prints the product as an
 * integer, as is, or rounded to four decimals before hiding the soft keyboard.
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

/**
 * 平行四边形的面积公式ParallelogramArea
 */
public class ParallelogramAreaActivity extends VolleyBaseActivity implements View.OnClickListener {

    /**
     * Parsed base, height and their product; b and h are assigned on each successful parse before
     * they are read.
     */
    private double b,h,result;
    private EditText editText_parallelogram_b,editText_parallelogram_h;
    private TextView button_parallelogram_calculate,textView_parallelogram_result,parallelogram_area_textview_title;
    private ImageView parallelogram_area_btn_back;
    private DecimalFormat df = new DecimalFormat("#0.0000");
    /**
     * Same pattern as the other formula screens: it also matches "-" or ".", so parsing can still
     * fail below.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls search this layout.
        setContentView(R.layout.activity_parallelogram_area);

        initView();
        String title_name = getIntent().getStringExtra("formulasname");
        parallelogram_area_textview_title.setText(title_name);
        parallelogram_area_btn_back.setOnClickListener(this);
        button_parallelogram_calculate.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        editText_parallelogram_b = (EditText) findViewById(R.id.editText_parallelogram_b);
        editText_parallelogram_h = (EditText) findViewById(R.id.editText_parallelogram_h);
        parallelogram_area_btn_back = (ImageView) findViewById(R.id.parallelogram_area_btn_back);
        button_parallelogram_calculate = (TextView) findViewById(R.id.button_parallelogram_calculate);
        textView_parallelogram_result = (TextView) findViewById(R.id.textView_parallelogram_result);
        parallelogram_area_textview_title = (TextView) findViewById(R.id.parallelogram_area_textview_title);

        //将焦点转移到结果控件，防止EditText自动获取焦点
        textView_parallelogram_result.setFocusable(true);
        textView_parallelogram_result.setFocusableInTouchMode(true);
        textView_parallelogram_result.requestFocus();
        textView_parallelogram_result.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.parallelogram_area_btn_back:
                finish();
                break;
            case R.id.button_parallelogram_calculate:
                // Both fields must hold text; an empty one shows the no-input toast.
                if (!editText_parallelogram_b.getText().toString().equals("") && !editText_parallelogram_h.getText().toString().equals("")) {
                    Matcher mb = p.matcher(editText_parallelogram_b.getText().toString());
                    Matcher mh = p.matcher(editText_parallelogram_h.getText().toString());
                    try {
                        if (mb.find() && mh.find()){
                            b = Double.parseDouble(editText_parallelogram_b.getText().toString());
                            h = Double.parseDouble(editText_parallelogram_h.getText().toString());
                        }else{
                            Utils.showToast(activity, R.string.Calculator_no_input);
                            return;
                        }
                    }catch(NumberFormatException e) {
                        // Text that matches the pattern but that parseDouble rejects, such as ".",
                        // gets the invalid-input toast here instead of the no-input toast used for
                        // a failed match.
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        return;
                    }
                    // Only zero is rejected, so a negative input passes and its sign carries into
                    // the product.
                    if (b==0||h==0) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                    } else {
                        // Example: b = 2.5 and h = 4 give 10.0, which equals its int value and
                        // shows as "10"; b = h = 1.5 give 2.25, two characters after the dot,
                        // shown unchanged.
                        result = b * h;
                        // Number of characters after the dot in Double.toString's text; four or
                        // more send the value to df for rounding.
                        int dotlength = Double.toString(result).length() - Double.toString(result).indexOf(".") - 1;
                        if (result == Double.valueOf(result).intValue()) {
                            textView_parallelogram_result.setText("" + Double.valueOf(result).intValue());
                        } else {
                            if (dotlength < 4) {
                                textView_parallelogram_result.setText("" + result);
                            } else {
                                textView_parallelogram_result.setText("" + df.format(result));
                            }
                        }
                        // The keyboard is hidden only after a result; every error path leaves it
                        // open.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    }
                } else {
                    Utils.showToast(activity, R.string.Calculator_no_input);
                }
                break;
        }
    }
    /**
     * Empty because this screen computes locally and starts no request.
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
