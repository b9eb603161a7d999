/*
 * Computes a rhombus area from whichever input pair the user filled: side times height, or half
 * the product of the two diagonals. A calculate press checks the chosen pair against a numeric
 * regex, parses it, rejects zero, stores the value in the result field and writes it to the result
 * view. It then clears the other pair's fields, so only the inputs behind the shown result stay
 * filled. Invalid input shows a toast and leaves the result view unchanged; the back button
 * finishes the activity.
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

public class RhombusAreaActivity extends VolleyBaseActivity implements View.OnClickListener {

    private double b;
    private double h;
    private double m;
    private double n;
    private double result;
    /**
     * Always prints four decimal places with at least one integer digit; it is used only for
     * results that have four or more decimals.
     */
    private DecimalFormat df = new DecimalFormat("#0.0000");

    private EditText editText_rhombus_b;
    private EditText editText_rhombus_h;
    private EditText editText_rhombus_m;
    private EditText editText_rhombus_n;
    private TextView textView_rhombus_result;
    /**
     * Accepts an optional leading minus, digits, at most one dot, then digits; it also matches "-"
     * and ".", which Double.parseDouble rejects, so the NumberFormatException handler below covers
     * those.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
    private ImageButton rhombus_area_btn_back;
    private TextView rhombus_area_textview_title;
    private TextView button_rhombus_calculate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rhombus_area);
        initView();
        String title_name = this.getIntent().getStringExtra("formulasname");
        rhombus_area_textview_title.setText(title_name);

        rhombus_area_btn_back.setOnClickListener(this);
        button_rhombus_calculate.setOnClickListener(this);
    }

    private void initView() {
        editText_rhombus_b = (EditText) this.findViewById(R.id.editText_rhombus_b);
        editText_rhombus_h = (EditText) this.findViewById(R.id.editText_rhombus_h);
        editText_rhombus_m = (EditText) this.findViewById(R.id.editText_rhombus_m);
        editText_rhombus_n = (EditText) this.findViewById(R.id.editText_rhombus_n);
        button_rhombus_calculate = (TextView) this.findViewById(R.id.button_rhombus_calculate);
        textView_rhombus_result = (TextView) this.findViewById(R.id.textView_rhombus_result);

        rhombus_area_btn_back = (ImageButton) findViewById(R.id.rhombus_area_btn_back);
        rhombus_area_textview_title = (TextView) findViewById(R.id.rhombus_area_textview_title);

        // Moves focus onto the title view so none of the EditTexts holds initial focus when the
        // screen opens.
        rhombus_area_textview_title.setFocusable(true);
        rhombus_area_textview_title.setFocusableInTouchMode(true);
        rhombus_area_textview_title.requestFocus();
        rhombus_area_textview_title.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//判断被点击的是哪个控件
            case R.id.rhombus_area_btn_back://返回
                this.finish();
                break;

            case R.id.button_rhombus_calculate://计算
                // The side/height branch runs only when both of those fields are filled and the
                // diagonal pair is incomplete; if all four fields are filled, control falls to the
                // diagonal branch instead.
                if (!editText_rhombus_b.getText().toString().equals("")
                        && !editText_rhombus_h.getText().toString().equals("")
                        && (editText_rhombus_m.getText().toString().equals("")
                        || editText_rhombus_n.getText().toString().equals(""))) {
                    Matcher mb = p.matcher(editText_rhombus_b.getText().toString());
                    Matcher mh = p.matcher(editText_rhombus_h.getText().toString());

                    try {
                        // find() on the ^...$ pattern requires the whole text to match; a mismatch
                        // or parse failure shows the same toast and breaks out of the switch,
                        // which also skips hiding the keyboard.
                        if (mb.find() && mh.find()) {
                            b = Double.parseDouble(editText_rhombus_b.getText().toString());
                            h = Double.parseDouble(editText_rhombus_h.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_input_tishi1);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        break;
                    }
                    // Zero in either field is rejected with the same toast as malformed input.
                    if (b == 0 || h == 0) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        break;
                    }
                    result = b * h;

                    // Counts digits after the dot in Double.toString: for 2.5 x 3 the string "7.5"
                    // gives 3 - 1 - 1 = 1.
                    int dotlength = 0;
                    dotlength = Double.toString(result).length()
                            - Double.toString(result).indexOf(".") - 1;
                    // Whole results print without a decimal part (2 x 3 gives "6", not "6.0");
                    // fewer than four decimals print as they are (7.5); otherwise df rounds, so
                    // 1.1 x 1.1 = 1.2100000000000002 prints "1.2100".
                    if (result == (double) Double.valueOf(result).intValue()) {
                        textView_rhombus_result.setText("" + Double.valueOf(result).intValue());
                    } else if (dotlength < 4) {
                        textView_rhombus_result.setText("" + result);
                    } else {
                        textView_rhombus_result.setText("" + df.format(result));
                    }
                    // Clears the diagonal fields so stale values cannot route the next press to
                    // the diagonal branch.
                    editText_rhombus_m.setText("");
                    editText_rhombus_n.setText("");

                } else if (!editText_rhombus_m.getText().toString().equals("")
                        && !editText_rhombus_n.getText().toString().equals("")){
                    Matcher mm = p.matcher(editText_rhombus_m.getText().toString());
                    Matcher mn = p.matcher(editText_rhombus_n.getText().toString());

                    try {
                        if (mm.find() && mn.find()) {
                            m = Double.parseDouble(editText_rhombus_m.getText().toString());
                            n = Double.parseDouble(editText_rhombus_n.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_input_tishi1);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        break;
                    }
                    if (m == 0 || n == 0) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        break;
                    }
                    // Half the product of the two inputs: 3 and 5 give 7.5.
                    result = m * n / 2;

                    int dotlength = 0;
                    dotlength = Double.toString(result).length()
                            - Double.toString(result).indexOf(".") - 1;
                    if (result == (double) Double.valueOf(result).intValue()) {
                        textView_rhombus_result.setText("" + Double.valueOf(result).intValue());
                    } else if (dotlength < 4) {
                        textView_rhombus_result.setText("" + result);
                    } else {
                        textView_rhombus_result.setText("" + df.format(result));
                    }
                    // Clears the side and height fields, so only the diagonal pair behind this
                    // result stays filled.
                    editText_rhombus_b.setText("");
                    editText_rhombus_h.setText("");

                } else {
                    // Reached when neither pair is complete, e.g. only one field filled.
                    Utils.showToast(activity, R.string.Calculator_input_tishi1);
                }
                // Runs after either successful branch and after the incomplete-input toast, but
                // not after the early breaks above.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Required callbacks of the base class, left empty here.
     */
    @Override
    public void beforeLogin() {

    }

    @Override
    public void repeatRequest(int requestCode) {

    }

    @Override
    public void response(String payload, int requestCode) {

    }
}
