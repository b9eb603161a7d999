/*
 * Multiplies three typed edge lengths and shows the volume of a box. onClick checks each input
 * against a number pattern and parses it, and any failure or zero edge ends in the same toast. It
 * then picks how to print the product: as an integer when there is no fraction, unrounded when
 * there are fewer than four decimal digits, and otherwise rounded to four places. initView binds
 * the views before onCreate attaches the back and calculate listeners.
 */
package com.torlanex.android.qiujieda.formulas;

import android.content.Context;
import android.content.Intent;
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
 * 长方体积计算
 */
public class RectangularVolumeActivity extends VolleyBaseActivity implements View.OnClickListener {


    private EditText editText_rectangular_l;
    private EditText editText_rectangular_w;
    private EditText editText_rectangular_h;
    private ImageView rectangular_area_btn_back;
    private TextView button_rectangular_calculate;
    private TextView textView_rectangular_volume_result;
    private TextView rectangular_area_textview_title;
    /**
     * Uses the default locale, so the separator may vary by device; the text is only displayed,
     * never reparsed.
     */
    private DecimalFormat df = new DecimalFormat("#0.0000");
    /**
     * The anchored match also passes "-", "." and "-.". These reach parseDouble, throw
     * NumberFormatException and end in the same toast.
     */
    private Pattern numberPattern = Pattern.compile("^-?\\d*(\\.)?\\d*$");

    private double length;
    private double width;
    private double height;
    private double result_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectangular_volume);
        initView();
        Intent intent = getIntent();
        String title_name = intent.getStringExtra("formulasname");
        rectangular_area_textview_title.setText(title_name);

        rectangular_area_btn_back.setOnClickListener(this);
        button_rectangular_calculate.setOnClickListener(this);
    }

    private void initView() {
        editText_rectangular_l = (EditText) findViewById(R.id.editText_rectangular_l);
        editText_rectangular_w = (EditText) findViewById(R.id.editText_rectangular_w);
        editText_rectangular_h = (EditText) findViewById(R.id.editText_rectangular_h);
        rectangular_area_btn_back = (ImageView) findViewById(R.id.rectangular_area_btn_back);
        button_rectangular_calculate = (TextView) findViewById(R.id.button_rectangular_calculate);
        textView_rectangular_volume_result = (TextView) findViewById(R.id.textView_rectangular_volume_result);
        rectangular_area_textview_title = (TextView) findViewById(R.id.rectangular_area_textview_title);
        // Focusing the title keeps the initial focus off the three inputs when the screen opens.
        rectangular_area_textview_title.setFocusable(true);
        rectangular_area_textview_title.setFocusableInTouchMode(true);
        rectangular_area_textview_title.requestFocus();
        rectangular_area_textview_title.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rectangular_area_btn_back:
                finish();
                break;
            case R.id.button_rectangular_calculate:
                // Each failure path shows one toast and leaves the previous volume on screen.
                if (!editText_rectangular_l.getText().toString().equals("")
                        && !editText_rectangular_w.getText().toString().equals("")
                        && !editText_rectangular_h.getText().toString().equals("")) {


                    Matcher ml = numberPattern.matcher(editText_rectangular_l.getText().toString());
                    Matcher mw = numberPattern.matcher(editText_rectangular_w.getText().toString());
                    Matcher mh = numberPattern.matcher(editText_rectangular_h.getText().toString());
                    try {
                        if (ml.find() && mw.find() && mh.find()) {
                            length = Double.parseDouble(editText_rectangular_l.getText().toString());
                            width = Double.parseDouble(editText_rectangular_w.getText().toString());
                            height = Double.parseDouble(editText_rectangular_h.getText().toString());

                        } else {
                            Utils.showToast(activity, R.string.Calculator_input_tishi1);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        break;
                    }
                    // Only zero is refused; a negative edge passes the pattern and gives a signed
                    // product.
                    if (length != 0 && width != 0 && height != 0) {
                        result_v = length * width * height;
                        // Counts the digits after the point in Double.toString: "2.25" has length
                        // 4 and the point at index 1, giving 2.
                        int dotlength_v = Double.toString(result_v).length() - Double.toString(result_v).indexOf(".") - 1;
                        // A whole product such as 1.5 × 2 × 3 = 9.0 prints as 9.
                        if (result_v == Double.valueOf(result_v).intValue()) {
                            textView_rectangular_volume_result.setText(Double.valueOf(result_v).intValue() + "");
                        } else {

                            // Short fractions print unrounded. 1.1 × 1.1 × 1.1 =
                            // 1.3310000000000004 has 16 digits after the point, so it is formatted
                            // to 1.3310.
                            if (dotlength_v < 4) {
                                textView_rectangular_volume_result.setText(result_v + "");
                            } else {
                                textView_rectangular_volume_result.setText(df.format(result_v) + "");
                            }
                        }
                    } else {
                        Utils.showToast(activity, R.string.Calculator_input_tishi1);
                        break;
                    }
                    // Reached only after a volume was shown, so the keyboard no longer covers the
                    // result.
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                } else {
                    Utils.showToast(activity, R.string.Calculator_input_tishi1);
                }
                break;

        }
    }

    /**
     * This activity sends no network request, so this hook and the two after it are empty.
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
