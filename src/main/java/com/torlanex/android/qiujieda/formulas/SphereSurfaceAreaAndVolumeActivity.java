/*
 * Computes a sphere's volume and surface area from one radius field. A calculate press rejects
 * empty, malformed and zero input with a toast and an early break. Otherwise it computes both
 * values into fields and writes each to its view using the whole / short-decimal / four-decimal
 * display rule, then hides the soft keyboard. The back view finishes the activity.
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

public class SphereSurfaceAreaAndVolumeActivity extends VolleyBaseActivity implements View.OnClickListener {

    /**
     * Four fixed decimals with at least one integer digit, e.g. 12.566370614359172 becomes
     * "12.5664".
     */
    private DecimalFormat df = new DecimalFormat("#0.0000");
    private double r;
    private double result_v;
    private double result_s;

    private EditText editText_ball_r;
    private TextView textView_ball_volume_result;
    private TextView textView_ball_surfacearea_result;


    /**
     * Optional minus, digits, one optional dot, digits; inputs such as "-" or "." pass it and end
     * up in the NumberFormatException handler.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
    private ImageView ball_area_btn_back;
    private TextView ball_area_textview_title;
    private TextView button_ball_calculate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sphere_surface_area_and_volume);
        initView();
        String name = this.getIntent().getStringExtra("formulasname");
        ball_area_textview_title.setText(name);

        ball_area_btn_back.setOnClickListener(this);
        button_ball_calculate.setOnClickListener(this);
    }

    private void initView() {
        editText_ball_r = (EditText) this.findViewById(R.id.editText_ball_r);
        ball_area_btn_back = (ImageView) findViewById(R.id.ball_area_btn_back);
        button_ball_calculate = (TextView) findViewById(R.id.button_ball_calculate);

        textView_ball_volume_result = (TextView) this.findViewById(R.id.textView_ball_volume_result);

        textView_ball_surfacearea_result = (TextView) this
                .findViewById(R.id.textView_ball_surfacearea_result);

        ball_area_textview_title = (TextView) findViewById(R.id.ball_area_textview_title);

        // Gives focus to the title so the radius field does not start focused.
        ball_area_textview_title.setFocusable(true);
        ball_area_textview_title.setFocusableInTouchMode(true);
        ball_area_textview_title.requestFocus();
        ball_area_textview_title.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ball_calculate://计算
                // Empty input is rejected before matching, because the pattern also matches the
                // empty string.
                if (editText_ball_r.getText().toString().equals("")) {
                    Utils.showToast(activity,R.string.Calculator_input_tishi1);
                    break;
                }
                Matcher mr = p.matcher(editText_ball_r.getText().toString());

                try {
                    // find() with the ^...$ anchors requires the whole text to match.
                    if (mr.find()) {
                        r = Double.parseDouble(editText_ball_r.getText().toString());
                    } else {
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                } catch (NumberFormatException e) {
                    Utils.showToast(activity,R.string.Calculator_input_tishi1);
                    break;
                }
                // A zero radius is refused with the same toast as malformed input.
                if (r == 0) {
                    Utils.showToast(activity,R.string.Calculator_input_tishi1);
                    break;
                }

                // Volume is 4 pi r cubed / 3 and surface area is 4 pi r squared; r = 1 gives about
                // 4.18879 and 12.56637, shown as "4.1888" and "12.5664".
                result_v = r * r * r * 4 * Math.PI / 3;
                result_s = r * r * 4 * Math.PI;
                // Digits after the dot in Double.toString; a long expansion such as the one for 4
                // pi / 3 exceeds four digits, so df is used.
                int dotlength_v = 0;
                dotlength_v = Double.toString(result_v).length()
                        - Double.toString(result_v).indexOf(".") - 1;

                // Whole values print without ".0", and results with fewer than four decimals print
                // unchanged.
                if (result_v == (double) Double.valueOf(result_v).intValue()) {
                    textView_ball_volume_result.setText("" + Double.valueOf(result_v).intValue());
                } else if (dotlength_v < 4) {
                    textView_ball_volume_result.setText("" + result_v);
                } else {
                    textView_ball_volume_result.setText("" + df.format(result_v));
                }

                int dotlength_s = 0;
                dotlength_s = Double.toString(result_s).length()
                        - Double.toString(result_s).indexOf(".") - 1;
                // The surface area gets its own digit count, so the two views can use different
                // display forms.
                if (result_s == (double) Double.valueOf(result_s).intValue()) {
                    textView_ball_surfacearea_result.setText("" + Double.valueOf(result_s).intValue());
                } else if (dotlength_s < 4) {
                    textView_ball_surfacearea_result.setText("" + result_s);
                } else {
                    textView_ball_surfacearea_result.setText("" + df.format(result_s));
                }

                // Reached only after both views are filled; every error path breaks out before
                // this.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                break;

            case R.id.ball_area_btn_back://返回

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
