/*
 * Computes a circular sector's area and arc length from a radius and a central angle in degrees. A
 * calculate press checks that both fields are non-empty, matches and parses them, and rejects a
 * zero radius. It rejects any angle outside the open range 0 to 360 with its own toast. It then
 * fills both result views using the whole / short-decimal / four-decimal display rule. The soft
 * keyboard is hidden only after a successful calculation; the back button finishes the activity.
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

public class SectorAreaAndArclengthActivity extends VolleyBaseActivity implements View.OnClickListener{

    /**
     * Gives exactly four decimal places, with at least one integer digit.
     */
    private DecimalFormat df = new DecimalFormat("#0.0000");
    private double r;
    private double α;
    private double result_s;
    private double result_b;

    private EditText editText_sector_r;
    private EditText editText_sector_α;
    private TextView textView_sector_result_s;
    private TextView textView_sector_result_c;

    /**
     * Optional minus, digits, one optional dot, digits; a lone "-" or "." still matches and is
     * caught as a NumberFormatException when parsed.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
    private ImageButton sector_area_btn_back;
    private TextView sector_area_textview_title;
    private TextView button_sector_calculate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sector_area_and_arclength);
        initView();
        String title_name = this.getIntent().getStringExtra("formulasname");
        sector_area_textview_title.setText(title_name);

        sector_area_btn_back.setOnClickListener(this);
        button_sector_calculate.setOnClickListener(this);
    }

    private void initView() {
        editText_sector_r = (EditText) this.findViewById(R.id.editText_sector_r);
        editText_sector_α = (EditText) this.findViewById(R.id.editText_sector_α);
        button_sector_calculate = (TextView) this.findViewById(R.id.button_sector_calculate);
        textView_sector_result_s = (TextView) this.findViewById(R.id.textView_sector_result_s);
        textView_sector_result_c = (TextView) this.findViewById(R.id.textView_sector_result_c);

        sector_area_btn_back = (ImageButton) findViewById(R.id.sector_area_btn_back);
        sector_area_textview_title = (TextView) findViewById(R.id.sector_area_textview_title);

        // Focus goes to the title so neither input field has it when the screen opens.
        sector_area_textview_title.setFocusable(true);
        sector_area_textview_title.setFocusableInTouchMode(true);
        sector_area_textview_title.requestFocus();
        sector_area_textview_title.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sector_calculate://计算
                if (!editText_sector_r.getText().toString().equals("")
                        && !editText_sector_α.getText().toString().equals("")) {
                    Matcher mr = p.matcher(editText_sector_r.getText().toString());
                    Matcher mα = p.matcher(editText_sector_α.getText().toString());

                    try {
                        // A mismatch or parse failure shows a toast and breaks out of the switch,
                        // leaving the previous results on screen.
                        if (mr.find() && mα.find()) {
                            r = Double.parseDouble(editText_sector_r.getText().toString());
                            α = Double.parseDouble(editText_sector_α.getText().toString());
                        } else {
                            Utils.showToast(activity,R.string.Calculator_input_tishi1);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                    if (r == 0) {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                    // 0 and 360 themselves are rejected; entering 360 shows the sector-specific
                    // toast rather than computing a full circle.
                    if (α <= 0 || α >= 360) {
                        Utils.showToast(activity,R.string.shanxing_tishi);
                        break;
                    }
                    // Area is pi r squared times alpha/360 and arc length is 2 pi r times
                    // alpha/360; r = 6 and alpha = 60 give about 18.8496 and 6.2832.
                    result_s = r * r * α * Math.PI / 360;
                    result_b = r * α * 2 * Math.PI / 360;

                    // Digits after the dot are counted separately for each result, so one view can
                    // show four rounded decimals while the other shows an integer.
                    int dotlength_s = 0;
                    dotlength_s = Double.toString(result_s).length()
                            - Double.toString(result_s).indexOf(".") - 1;
                    int dotlength_c = 0;
                    dotlength_c = Double.toString(result_b).length()
                            - Double.toString(result_b).indexOf(".") - 1;

                    // Whole values print without ".0", values with fewer than four decimals print
                    // raw, and longer ones go through df.
                    if (result_s == (double) Double.valueOf(result_s).intValue()) {
                        textView_sector_result_s.setText("" + Double.valueOf(result_s).intValue());
                    } else if (dotlength_s < 4) {
                        textView_sector_result_s.setText("" + result_s);
                    } else {
                        textView_sector_result_s.setText("" + df.format(result_s));
                    }

                    if (result_b == (double) Double.valueOf(result_b).intValue()) {
                        textView_sector_result_c.setText("" + Double.valueOf(result_b).intValue());
                    } else if (dotlength_c < 4) {
                        textView_sector_result_c.setText("" + result_b);
                    } else {
                        textView_sector_result_c.setText("" + df.format(result_b));
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                } else {
                    // Reached when either field is empty; the keyboard stays open in this case.
                    Utils.showToast(activity,R.string.Calculator_input_tishi1);
                }
                break;

            case R.id.sector_area_btn_back://返回
                this.finish();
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
