/*
 * Computes three logarithms on one screen: the logarithm of an entered argument to an entered
 * base, the common (base-10) logarithm and the natural logarithm, each with its own input field,
 * button and result view. onCreate inflates the layout, binds the views through initView, sets the
 * title from the "formulasname" intent extra and routes the back image and all three buttons to
 * onClick, whose switch picks the calculation by view id. Each case runs the same steps: reject
 * empty text, match the numeric pattern, parse, check the domain, compute, print the value as an
 * integer, as is, or rounded to four decimals, then hide the soft keyboard.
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
 * 对数公式计算
 */
public class LogarithmActivity extends VolleyBaseActivity implements View.OnClickListener {

    /**
     * Last parsed inputs; in each click every one is assigned from its field before it is read, so
     * a value left from an earlier click is never used.
     */
    private double a1, b1, a2, a3;
    /**
     * One result per case: result_c for the chosen base, result_b1 for base 10 and result_b2 for
     * the natural logarithm.
     */
    private double result_c, result_b1, result_b2;
    private EditText editText_logarithm_a1, editText_logarithm_b1, editText_logarithm_a2, editText_logarithm_a3;
    private TextView button_logarithm_calculate1, button_logarithm_calculate2, button_logarithm_calculate3;
    private TextView textView_logarithm_result_c, textView_logarithm_result_b1, textView_logarithm_result_b2,logarithm_area_textview_title;
    private ImageView logarithm_area_btn_back;
    /**
     * "#0.0000" gives at least one integer digit and exactly four decimals, e.g.
     * 0.3010299956639812 prints as "0.3010".
     */
    private DecimalFormat df = new DecimalFormat("#0.0000");
    /**
     * Accepts an optional leading minus, digits, at most one dot and more digits; because every
     * part is optional it also matches "-", "." or "-.", which Double.parseDouble rejects, so the
     * NumberFormatException handlers below still matter, while letters, spaces or exponents like
     * "1e3" fail the match.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, since findViewById looks up views in the layout inflated
        // here.
        setContentView(R.layout.activity_logarithm);
        //初始化控件
        initView();
        String title_name = getIntent().getStringExtra("formulasname");
        logarithm_area_textview_title.setText(title_name);
        logarithm_area_btn_back.setOnClickListener(this);
        // One listener serves every button, and onClick tells the calls apart by view id.
        button_logarithm_calculate1.setOnClickListener(this);
        button_logarithm_calculate2.setOnClickListener(this);
        button_logarithm_calculate3.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        editText_logarithm_a1 = (EditText) findViewById(R.id.editText_logarithm_a1);
        editText_logarithm_b1 = (EditText) findViewById(R.id.editText_logarithm_b1);
        editText_logarithm_a2 = (EditText) findViewById(R.id.editText_logarithm_a2);
        editText_logarithm_a3 = (EditText) findViewById(R.id.editText_logarithm_a3);
        logarithm_area_btn_back = (ImageView) findViewById(R.id.logarithm_area_btn_back);
        button_logarithm_calculate1 = (TextView) findViewById(R.id.button_logarithm_calculate1);
        button_logarithm_calculate2 = (TextView) findViewById(R.id.button_logarithm_calculate2);
        button_logarithm_calculate3 = (TextView) findViewById(R.id.button_logarithm_calculate3);
        textView_logarithm_result_c = (TextView) findViewById(R.id.textView_logarithm_result_c);
        textView_logarithm_result_b1 = (TextView) findViewById(R.id.textView_logarithm_result_b1);
        textView_logarithm_result_b2 = (TextView) findViewById(R.id.textView_logarithm_result_b2);
        logarithm_area_textview_title = (TextView) findViewById(R.id.logarithm_area_textview_title);

        //将焦点转移到title_name，防止EditText自动获取焦点
        logarithm_area_textview_title.setFocusable(true);
        logarithm_area_textview_title.setFocusableInTouchMode(true);
        logarithm_area_textview_title.requestFocus();
        logarithm_area_textview_title.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.logarithm_area_btn_back:
                finish();
                break;
            //a1 底数   b1 真数
            case R.id.button_logarithm_calculate1:
                // Both fields must be non-empty; otherwise the else branch shows the no-input
                // toast and the keyboard stays open.
                if (!editText_logarithm_a1.getText().toString().equals("") && !editText_logarithm_b1.getText().toString().equals("")) {
                    Matcher ma = p.matcher(editText_logarithm_a1.getText().toString());
                    Matcher mb = p.matcher(editText_logarithm_b1.getText().toString());
                    try {
                        // With the ^ and $ anchors, find() must cover the whole text, so this
                        // works as a full-string match.
                        if (ma.find() && mb.find()) {
                            a1 = Double.parseDouble(editText_logarithm_a1.getText().toString());
                            b1 = Double.parseDouble(editText_logarithm_b1.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_no_input);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // Reached for texts such as "." or "-" that pass the pattern but not
                        // parseDouble; returning here also skips hiding the keyboard.
                        Utils.showToast(activity, R.string.Calculator_no_input);
                        return;
                    }
                    // A base must be positive and not 1, since ln(1) = 0 would make the
                    // change-of-base division below divide by zero.
                    if (a1<=0 || a1 ==1) {
                        Utils.showToast(activity, R.string.duishu_jsq_tishi1);
                    } else {
                        if (b1<=0) {
                            Utils.showToast(activity, R.string.duishu_jsq_tishi2);
                        } else {
                            // Change of base: log_a(b) = ln(b) / ln(a).
                            result_c = Math.log(b1) / Math.log(a1);
                            // Counts the characters after the dot in Double.toString's text: for
                            // 0.5 the text "0.5" has length 3 and the dot at index 1, giving 3 - 1
                            // - 1 = 1.
                            int dotlength_c = Double.toString(result_c).length() - Double.toString(result_c).indexOf(".") - 1;
                            // A whole-number result is printed without its ".0"; log10(1000) is
                            // 3.0, equals its int value 3 and shows as "3".
                            if (result_c == Double.valueOf(result_c).intValue()) {
                                textView_logarithm_result_c.setText("" + Double.valueOf(result_c).intValue());
                            } else {
                                // Fewer than four characters after the dot are shown exactly as
                                // Double.toString writes them; longer texts are rounded to four
                                // places by df.
                                if (dotlength_c < 4) {
                                    textView_logarithm_result_c.setText("" + result_c);
                                } else {
                                    textView_logarithm_result_c.setText("" + df.format(result_c));
                                }
                            }
                        }
                    }
                    // Runs after a result and after a domain-error toast alike, so the keyboard is
                    // hidden in both cases.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        // Uses the window token of the clicked button to dismiss the keyboard
                        // shown for that window.
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                } else {
                    Utils.showToast(activity, R.string.Calculator_no_input);
                }
                break;
            case R.id.button_logarithm_calculate2:
                // The common logarithm needs only one field, since its base is fixed at 10.
                if (!editText_logarithm_a2.getText().toString().equals("")) {
                    Matcher ma = p.matcher(editText_logarithm_a2.getText().toString());
                    try {
                        if (ma.find()) {
                            a2 = Double.parseDouble(editText_logarithm_a2.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_no_input);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_no_input);
                        return;
                    }

                    // Only the argument is checked; a zero or negative value gets the same toast
                    // as the argument check in the first case.
                    if (a2 <= 0) {
                        Utils.showToast(activity, R.string.duishu_jsq_tishi2);
                    } else {
                        // Example: a2 = 2 gives 0.3010299956639812, whose many decimals send it to
                        // df, so "0.3010" is shown.
                        result_b1 =Math.log10(a2);
                        int dotlength_b1 = Double.toString(result_b1).length() - Double.toString(result_b1).indexOf(".") - 1;
                        if (result_b1 == Double.valueOf(result_b1).intValue()) {
                            textView_logarithm_result_b1.setText("" + Double.valueOf(result_b1).intValue());
                        } else {
                            if (dotlength_b1 < 4) {
                                textView_logarithm_result_b1.setText("" + result_b1);
                            } else {
                                textView_logarithm_result_b1.setText("" + df.format(result_b1));
                            }
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                } else {
                    Utils.showToast(activity, R.string.Calculator_no_input);
                }
                break;
            case R.id.button_logarithm_calculate3:
                if (!editText_logarithm_a3.getText().toString().equals("")) {
                    Matcher ma = p.matcher(editText_logarithm_a3.getText().toString());
                    try {
                        if (ma.find()) {
                            a3 = Double.parseDouble(editText_logarithm_a3.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_no_input);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_no_input);
                        return;
                    }

                    if (a3<=0) {
                        Utils.showToast(activity, R.string.duishu_jsq_tishi2);
                    } else {
                        // Natural logarithm; a3 = 1 gives 0.0, which equals its int value and is
                        // shown as "0".
                        result_b2 =Math.log(a3);
                        int dotlength_b2 = Double.toString(result_b2).length() - Double.toString(result_b2).indexOf(".") - 1;
                        if (result_b2 == Double.valueOf(result_b2).intValue()) {
                            textView_logarithm_result_b2.setText("" + Double.valueOf(result_b2).intValue());
                        } else {
                            if (dotlength_b2 < 4) {
                                textView_logarithm_result_b2.setText("" + result_b2);
                            } else {
                                textView_logarithm_result_b2.setText("" + df.format(result_b2));
                            }
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                } else {
                    Utils.showToast(activity, R.string.Calculator_no_input);
                }
                break;
        }
    }
    /**
     * Left empty because nothing in this activity starts a request, so there is no response to
     * handle.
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
