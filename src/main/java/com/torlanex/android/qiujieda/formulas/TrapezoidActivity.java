/*
 * Computes an area from three inputs as (a + b) * h / 2. A calculate press requires all three
 * fields to be non-empty. It checks each field against the numeric pattern, parses them and
 * rejects any zero. It then writes the result using the whole / short-decimal / four-decimal
 * display rule and hides the soft keyboard. Errors show a toast and leave the previous result and
 * the keyboard as they were; the back button finishes the activity.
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

public class TrapezoidActivity extends VolleyBaseActivity implements View.OnClickListener {

    /**
     * Kept as a field but read only in onCreate.
     */
    private String title_name;
    /**
     * Four fixed decimals with at least one integer digit, used only when a result has four or
     * more decimals.
     */
    private DecimalFormat df = new DecimalFormat("#0.0000");
    private double a;
    private double b;
    private double h;
    private double result;

    private EditText editText_trapezoid_a;
    private EditText editText_trapezoid_b;
    private EditText editText_trapezoid_h;
    private TextView textView_trapezoid_result1;
    /**
     * Optional minus, digits, one optional dot, digits; "-" and "." pass it and are then caught as
     * a NumberFormatException when parsed.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
    private ImageButton trapezoid_area_btn_back;
    private TextView trapezoid_area_textview_title;
    private TextView button_trapezoid_calculate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trapezoid);
        initView();
        title_name = this.getIntent().getStringExtra("formulasname");
        trapezoid_area_textview_title.setText(title_name);

        button_trapezoid_calculate.setOnClickListener(this);
        trapezoid_area_btn_back.setOnClickListener(this);
    }

    private void initView() {
        editText_trapezoid_a = (EditText) this.findViewById(R.id.editText_trapezoid_a);
        editText_trapezoid_b = (EditText) this.findViewById(R.id.editText_trapezoid_b);
        editText_trapezoid_h = (EditText) this.findViewById(R.id.editText_trapezoid_h);

        trapezoid_area_textview_title = (TextView) findViewById(R.id.trapezoid_area_textview_title);
        textView_trapezoid_result1 = (TextView) this.findViewById(R.id.textView_trapezoid_result1);
        trapezoid_area_btn_back = (ImageButton) findViewById(R.id.trapezoid_area_btn_back);
        button_trapezoid_calculate = (TextView) findViewById(R.id.button_trapezoid_calculate);

        // Focus is moved to the title so no input field starts focused.
        trapezoid_area_textview_title.setFocusable(true);
        trapezoid_area_textview_title.setFocusableInTouchMode(true);
        trapezoid_area_textview_title.requestFocus();
        trapezoid_area_textview_title.requestFocusFromTouch();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//判断被点击的是哪个控件
            case R.id.trapezoid_area_btn_back://返回
                this.finish();
                break;

            case R.id.button_trapezoid_calculate://计算
                // Any empty field stops the calculation, since the pattern alone would accept an
                // empty string.
                if (editText_trapezoid_a.getText().toString().equals("")
                        || editText_trapezoid_b.getText().toString().equals("")
                        || editText_trapezoid_h.getText().toString().equals("")) {
                    Utils.showToast(activity,R.string.Calculator_input_tishi1);
                } else {
                    Matcher ma = p.matcher(editText_trapezoid_a.getText().toString());
                    Matcher mb = p.matcher(editText_trapezoid_b.getText().toString());
                    Matcher mh = p.matcher(editText_trapezoid_h.getText().toString());

                    try {
                        // Short-circuit: if a fails the pattern, b and h are not matched; any
                        // failure shows a toast and breaks out of the switch.
                        if (ma.find() && mb.find() && mh.find()) {
                            a = Double.parseDouble(editText_trapezoid_a.getText().toString());
                            b = Double.parseDouble(editText_trapezoid_b.getText().toString());
                            h = Double.parseDouble(editText_trapezoid_h.getText().toString());
                        } else {
                            Utils.showToast(activity,R.string.Calculator_input_tishi1);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                    // A zero in any of the three fields is rejected with the same toast.
                    if (a == 0 || b == 0 || h == 0) {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                    // a = 3, b = 4, h = 5 gives (3 + 4) * 5 / 2 = 17.5.
                    result = (a + b) * h / 2;

                    // Digits after the dot: "17.5" has length 4 with its dot at index 2, so 4 - 2
                    // - 1 = 1, which is below 4, and it prints as "17.5".
                    int dotlength = 0;
                    dotlength = Double.toString(result).length()
                            - Double.toString(result).indexOf(".") - 1;
                    // An integer result, such as 6.0 from a = 2, b = 2, h = 3, prints as "6".
                    if (result == (double) Double.valueOf(result).intValue()) {
                        textView_trapezoid_result1.setText("" + Double.valueOf(result).intValue());
                    } else if (dotlength < 4) {
                        textView_trapezoid_result1.setText("" + result);
                    } else {
                        textView_trapezoid_result1.setText("" + df.format(result));
                    }

                    // The keyboard is hidden only on this success path.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                break;
        }
    }

    /**
     * Empty overrides required by the base class.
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
