/*
 * Reads two points (x1, y1) and (x2, y2) and shows their distance in one of two forms, depending
 * on which calculate button is tapped. The first button gives an exact simplified radical such as
 * 2√2 or √5 / 4, and the second gives a decimal. onClick validates and parses all four fields into
 * the x1, y1, x2, y2 fields and rejects coincident points, then dispatches to caculate2 or
 * caculate, which read those fields. caculate2 scales the coordinates to integers with
 * FormulaUtils.caculateExpand, splits the squared distance with FormulaUtils.caculateSquare and
 * reduces the coefficient against the scale with FormulaUtils.shortDivision. Once parsing succeeds
 * the soft keyboard is hidden, whether or not a result was shown.
 */
package com.torlanex.android.qiujieda.formulas;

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
 * 功        能：两点间距离公式计算页面
 */

public class DistanceBetweenTwoPointsActivity extends VolleyBaseActivity implements View.OnClickListener {
    private EditText editText_dbtp_x1, editText_dbtp_x2, editText_dbtp_y1, editText_dbtp_y2;
    private TextView button_dbtp_calculate, textView_dbtp_result_d, button_dbtp_calculate2, textView_dbtp_result_d2, dbtp_area_textview_title;
    private ImageView dbtp_area_btn_back;
    private double x1, x2, y1, y2, result_d;
    //DecimalFormat val这个类使用的格式#是数字占一位,0是不够的帖0
    private DecimalFormat df = new DecimalFormat("#0.0000");
    /**
     * Same whole-string number pattern as the cylinder page: optional minus, digits, at most one
     * dot; fragments like "-" are left for parseDouble to reject.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_between_two_points);
        //findViewById
        initView();
        //2.获取上一页面传来的项目名
        String title_name = this.getIntent().getStringExtra("formulasname");
        // 设置标题
        dbtp_area_textview_title.setText(title_name);
        //3.监听
        dbtp_area_btn_back.setOnClickListener(this);
        button_dbtp_calculate.setOnClickListener(this);
        button_dbtp_calculate2.setOnClickListener(this);
    }

    private void initView() {
        editText_dbtp_x1 = (EditText) findViewById(R.id.editText_dbtp_x1);
        editText_dbtp_x2 = (EditText) findViewById(R.id.editText_dbtp_x2);
        editText_dbtp_y1 = (EditText) findViewById(R.id.editText_dbtp_y1);
        editText_dbtp_y2 = (EditText) findViewById(R.id.editText_dbtp_y2);
        dbtp_area_btn_back = (ImageView) findViewById(R.id.dbtp_area_btn_back);
        button_dbtp_calculate = (TextView) findViewById(R.id.button_dbtp_calculate);
        textView_dbtp_result_d = (TextView) findViewById(R.id.textView_dbtp_result_d);
        button_dbtp_calculate2 = (TextView) findViewById(R.id.button_dbtp_calculate2);
        textView_dbtp_result_d2 = (TextView) findViewById(R.id.textView_dbtp_result_d2);
        dbtp_area_textview_title = (TextView) findViewById(R.id.dbtp_area_textview_title);
        //获取焦点  取消自动弹出输入法
        dbtp_area_textview_title.setFocusable(true);
        dbtp_area_textview_title.setFocusableInTouchMode(true);
        dbtp_area_textview_title.requestFocus();
        dbtp_area_textview_title.requestFocusFromTouch();
    }

    /*-----------------①按钮监听-------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dbtp_area_btn_back:
                finish();
                break;
            case R.id.button_dbtp_calculate:
            // Both buttons share the same validation; the inner switch further down picks which
            // routine runs.
            case R.id.button_dbtp_calculate2:
                //首先判断输入框是否为空，再判断值是否为数字
                if (editText_dbtp_x1.getText().toString().equals("") || editText_dbtp_x2.getText().toString().equals("")
                        || editText_dbtp_y1.getText().toString().equals("") || editText_dbtp_y2.getText().toString().equals("")) {
                    Utils.showToast(activity, R.string.Calculator_no_input);
                } else {
                    Matcher mx1 = p.matcher(editText_dbtp_x1.getText().toString());
                    Matcher my1 = p.matcher(editText_dbtp_x2.getText().toString());
                    Matcher mx2 = p.matcher(editText_dbtp_y1.getText().toString());
                    Matcher my2 = p.matcher(editText_dbtp_y2.getText().toString());
                    try {
                        //判断是否为数字
                        if (mx1.find() && my1.find() && mx2.find() && my2.find()) {
                            //将输入的字符转换成double类型保存
                            x1 = Double.parseDouble(editText_dbtp_x1.getText().toString());
                            x2 = Double.parseDouble(editText_dbtp_x2.getText().toString());
                            y1 = Double.parseDouble(editText_dbtp_y1.getText().toString());
                            y2 = Double.parseDouble(editText_dbtp_y2.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_no_input);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_no_input);
                        break;
                    }
                    //判断两点不为同一点
                    if (x1 == x2 && y1 == y2) {
                        Utils.showToast(activity, R.string.Calculator_input_tishi6);
                    } else {
                        // button_dbtp_calculate produces the radical form in
                        // textView_dbtp_result_d, and button_dbtp_calculate2 produces the decimal
                        // form in textView_dbtp_result_d2.
                        switch (v.getId()) {
                            case R.id.button_dbtp_calculate:
                                caculate2();
                                break;
                            case R.id.button_dbtp_calculate2:
                                caculate();
                                break;
                            default:
                                break;
                        }
                    }
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 功        能：开平方法计算两点间距离
     */
    private void caculate() {
        //直接计算小数结果
        result_d = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        //判断Double类型的小数长度
        int dotlength_d = Double.toString(result_d).length() - Double.toString(result_d).indexOf(".") - 1;
        //判断Double类型的是否整数
        if (result_d == Double.valueOf(result_d).intValue()) {
            // Example: (0, 0) and (3, 4) give 5.0, shown as "5"; (0, 0) and (1, 1) give
            // 1.4142135623730951, which has four or more decimals and is shown as 1.4142.
            textView_dbtp_result_d2.setText(Double.valueOf(result_d).intValue() + "");
        } else {
            if (dotlength_d < 4) {
                textView_dbtp_result_d2.setText(result_d + "");
            } else {
                textView_dbtp_result_d2.setText(df.format(result_d) + "");
            }
        }
    }

    /**
     * 功        能：带根式公式计算两点间距离
     */
    private void caculate2() {
        //判断x1,y1,x2,y2最大精度，例如，x1=2,y1=1.5，x2=2.25，y2=1则精度为100
        double[] doub = {x1, y1, x2, y2};
        //计算扩大倍数  比如若x=1.23,y=1.2则为100
        int expand_rate = (int) Math.pow(10, FormulaUtils.caculateExpand(doub));
        // Multiplying by 10^expand makes every coordinate a whole number, and Math.round absorbs
        // binary error. Example: x1 = 2, y1 = 1.5, x2 = 2.25, y2 = 1 give expand 2 and rate 100,
        // so the values are 200, 150, 225 and 100.
        int sqrt_n1 = (int) Math.round(x1 * expand_rate);
        int sqrt_m1 = (int) Math.round(y1 * expand_rate);
        int sqrt_n2 = (int) Math.round(x2 * expand_rate);
        int sqrt_m2 = (int) Math.round(y2 * expand_rate);
        // The differences are widened to long before squaring so that large scaled values cannot
        // overflow int. In the example the sum is 25² + 50² = 3125.
        long sqrt_number = (((long) sqrt_n2 - sqrt_n1) * ((long) sqrt_n2 - sqrt_n1)) + (((long) sqrt_m2 - sqrt_m1) * ((long) sqrt_m2 - sqrt_m1));
        //数值过大时直接显示小数结果
        if (sqrt_number > Integer.MAX_VALUE) {
            textView_dbtp_result_d.setText(df.format(Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))));
            return;
        }
        //计算根式两点间距离
        SquareResult sqrtresult = FormulaUtils.caculateSquare(sqrt_number);
        // A rate of 1 means all inputs were integers, so the radical is the distance itself.
        // Radicand 0 means a perfect square, with the root in the coefficient: (0, 0) and (3, 4)
        // give 25, shown as "5". Coefficient 0 with a radicand means no square factor was found: a
        // sum of 2 shows as "√2", while a sum of 8 gives coefficient 2 and shows as "2√2".
        if (expand_rate == 1) {
            //直接算出整数解情况完全正确
            if (sqrtresult.getRadicand() == 0) {
                //根基为0表示为整数点
                if (sqrtresult.getCoefficient() == 0) {
                    textView_dbtp_result_d.setText("0");
                } else {
                    textView_dbtp_result_d.setText(sqrtresult.getCoefficient() + "");
                }
            } else {
                //根基不为0表示不为整数点
                if (sqrtresult.getCoefficient() == 0) {
                    //系数为0表示系数为1，可以不写系数
                    textView_dbtp_result_d.setText("√" + sqrtresult.getRadicand());
                } else {
                    textView_dbtp_result_d.setText(sqrtresult.getCoefficient() + "√" + sqrtresult.getRadicand());
                }
            }
        } else {
            //判断是否为整数点
            if (sqrtresult.getRadicand() == 0) {
                if (sqrtresult.getCoefficient() == 0) {
                    textView_dbtp_result_d.setText("0");
                } else {
                    //系数约分化简
                    int[] sta = {sqrtresult.getCoefficient(), expand_rate};
                    int shortDivision = FormulaUtils.shortDivision(sta);
                    sqrtresult.setCoefficient(sqrtresult.getCoefficient() / shortDivision);
                    expand_rate = expand_rate / shortDivision;
                    //化简结果为整数时
                    if (sqrtresult.getCoefficient() % expand_rate == 0) {
                        textView_dbtp_result_d.setText((sqrtresult.getCoefficient() / expand_rate) + "");
                    } else {
                        //化简结果为非整数时
                        if (expand_rate == 1) {
                            textView_dbtp_result_d.setText((sqrtresult.getCoefficient()) + "");
                        } else {
                            textView_dbtp_result_d.setText((sqrtresult.getCoefficient()) + " / " + expand_rate);
                        }
                    }
                }
            } else {
                //系数约分化简
                if (sqrtresult.getCoefficient() == 0) {
                    // Without a square factor there is no coefficient to reduce, so the rate stays
                    // as it is. Example: (0, 0) and (0.1, 0.1) at rate 10 give 1 + 1 = 2, shown as
                    // "√2 / 10".
                    textView_dbtp_result_d.setText("√" + sqrtresult.getRadicand() + " / " + expand_rate);
                } else {
                    // Continuing the 3125 example: caculateSquare gives coefficient 25 and
                    // radicand 5; the gcd of 25 and 100 is 25, leaving coefficient 1 and rate 4,
                    // so the text is "√5 / 4", which equals √0.3125.
                    int[] sta = {sqrtresult.getCoefficient(), expand_rate};
                    int shortDivision = FormulaUtils.shortDivision(sta);
                    sqrtresult.setCoefficient(sqrtresult.getCoefficient() / shortDivision);
                    expand_rate = expand_rate / shortDivision;
                    if (sqrtresult.getCoefficient() == 1) {
                        if (expand_rate == 1) {
                            textView_dbtp_result_d.setText("√" + sqrtresult.getRadicand());
                        } else {
                            textView_dbtp_result_d.setText("√" + sqrtresult.getRadicand() + " / " + expand_rate);
                        }
                    } else {
                        if (expand_rate == 1) {
                            textView_dbtp_result_d.setText(sqrtresult.getCoefficient() + "√" + sqrtresult.getRadicand());
                        } else {
                            textView_dbtp_result_d.setText(sqrtresult.getCoefficient() + "√" + sqrtresult.getRadicand() + " / " + expand_rate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty implementations of the callbacks declared by the base activity.
     */
    @Override
    public void beforeLogin() {
    }

    @Override
    public void response(String result, int flag) {
    }

    @Override
    public void repeatRequest(int flag) {
    }
}
