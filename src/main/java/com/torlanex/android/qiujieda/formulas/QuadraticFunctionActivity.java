/*
 * Solves y = ax² + bx + c for three typed coefficients. onClick validates and parses them into
 * fields, stores the discriminant b² − 4ac in result_counts, and then calls one of two renderers
 * depending on which calculate view was tapped. caculate writes the x-axis crossings, vertex,
 * y-intercept and axis of symmetry as four-decimal numbers into the second set of result views.
 * caculate2 writes the same items as reduced fractions and square-root forms into the first set.
 * Both renderers read the coefficient fields and result_counts, so onClick must set those first,
 * and it calls neither renderer while a is zero.
 */
package com.torlanex.android.qiujieda.formulas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.DoubleUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二次函数
 */

public class QuadraticFunctionActivity extends VolleyBaseActivity implements View.OnClickListener {

    private TextView tv_result_vertex;// 顶点
    private TextView tv_function_result;//函数结果
    private TextView tv_result_pointx;// 与x轴的交点
    private TextView tv_result_pointy;// 与y轴的交点
    private double coefficientA;// 二次项系数
    private double coefficientB;// 一次项系数
    private double coefficientC;// 常数项系数
    /**
     * Discriminant b² − 4ac, filled by onClick and read by both renderers; a positive, zero or
     * negative value picks two, one or no x-axis crossings.
     */
    private double result_counts;// 函数计算验证数值
    /**
     * Both roots are written only by caculate; caculate2 builds its own integer forms instead and
     * never touches these two fields.
     */
    private double result_pointx1;//跟x轴交点1
    private double result_pointx2;//跟x轴交点2

    private EditText editText_quadratic_function_a;
    private EditText editText_quadratic_function_b;
    private EditText editText_quadratic_function_c;
    private TextView button_quadratic_function_calculate;
    private TextView quadratic_function_textview_title;
    private ImageButton quadratic_function_btn_back;

    private TextView button_quadratic_function_calculate2;
    private TextView tv_function_result2;//函数结果2
    private TextView tv_result_vertex2;//顶点2
    private TextView tv_result_pointx2;// 与x轴的交点2
    private TextView tv_result_pointy2;// 与y轴的交点2
    /**
     * US symbols force a '.' decimal separator, which Double.valueOf needs when caculate reparses
     * formatted text; a comma separator from another locale would throw NumberFormatException
     * there.
     */
    private DecimalFormat df = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Anchored, so find() must match the whole text: an optional minus, digits and one optional
     * point. It also accepts "-", "." and "-.", which parseDouble then rejects and onClick
     * catches. Exponents and commas fail here.
     */
    private Pattern numberPattern = Pattern.compile("^-?\\d*(\\.)?\\d*$");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quadratic_function);

        // Views must be bound before the title text and the three listeners are set, or those
        // calls hit null fields.
        initView();
        Intent intent = getIntent();
        String title_name = intent.getStringExtra("formulasname");
        quadratic_function_textview_title.setText(title_name);

        quadratic_function_btn_back.setOnClickListener(this);
        button_quadratic_function_calculate.setOnClickListener(this);
        button_quadratic_function_calculate2.setOnClickListener(this);
    }

    private void initView() {
        editText_quadratic_function_a = (EditText) findViewById(R.id.editText_quadratic_function_a);
        editText_quadratic_function_b = (EditText) findViewById(R.id.editText_quadratic_function_b);
        editText_quadratic_function_c = (EditText) findViewById(R.id.editText_quadratic_function_c);
        button_quadratic_function_calculate = (TextView) findViewById(R.id.button_quadratic_function_calculate);
        tv_function_result = (TextView) findViewById(R.id.textView_quadratic_function_result);
        tv_result_pointx = (TextView) findViewById(R.id.textView_quadratic_function_result_pointx);
        tv_result_pointy = (TextView) findViewById(R.id.textView_quadratic_function_result_pointy);
        tv_result_vertex = (TextView) findViewById(R.id.textView_quadratic_function_result_vertex);
        button_quadratic_function_calculate2 = (TextView) findViewById(R.id.button_quadratic_function_calculate2);

        tv_function_result2 = (TextView) findViewById(R.id.textView_quadratic_function_result2);
        tv_result_pointx2 = (TextView) findViewById(R.id.textView_quadratic_function_result_pointx2);
        tv_result_pointy2 = (TextView) findViewById(R.id.textView_quadratic_function_result_pointy2);
        tv_result_vertex2 = (TextView) findViewById(R.id.textView_quadratic_function_result_vertex2);


        quadratic_function_btn_back = (ImageButton) findViewById(R.id.quadratic_function_btn_back);
        quadratic_function_textview_title = (TextView) findViewById(R.id.quadratic_function_textview_title);
        // Giving the title focus keeps the initial focus off the coefficient inputs when the
        // screen opens.
        quadratic_function_textview_title.setFocusable(true);
        quadratic_function_textview_title.setFocusableInTouchMode(true);
        quadratic_function_textview_title.requestFocus();
        quadratic_function_textview_title.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quadratic_function_btn_back:
                finish();
                break;
            case R.id.button_quadratic_function_calculate://分数与根式结果
            case R.id.button_quadratic_function_calculate2://小数结果
                // Empty fields are refused first. A pattern or parse failure then leaves via break
                // with a toast, so the fields, result_counts and the result views keep their
                // previous values.
                if (!editText_quadratic_function_a.getText().toString().equals("")
                        && !editText_quadratic_function_b.getText().toString().equals("")
                        && !editText_quadratic_function_c.getText().toString().equals("")) {
                    Matcher ma = numberPattern.matcher(editText_quadratic_function_a.getText().toString());
                    Matcher mb = numberPattern.matcher(editText_quadratic_function_b.getText().toString());
                    Matcher mc = numberPattern.matcher(editText_quadratic_function_c.getText().toString());
                    try {
                        if (ma.find() && mb.find() && mc.find()) {
                            coefficientA = Double.parseDouble(editText_quadratic_function_a.getText().toString());
                            coefficientB = Double.parseDouble(editText_quadratic_function_b.getText().toString());
                            coefficientC = Double.parseDouble(editText_quadratic_function_c.getText().toString());
                        } else {
                            Utils.showToast(activity, R.string.Calculator_no_input);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Utils.showToast(activity, R.string.Calculator_a_inputerror);
                        break;
                    }
                    // For a=1, b=-3, c=2 this is 9 − 4·2 = 1.
                    result_counts = DoubleUtils.sub(DoubleUtils.mul(coefficientB, coefficientB),
                            DoubleUtils.mul(4.0, DoubleUtils.mul(coefficientA, coefficientC)));

                    // With a = 0 the expression is not quadratic and both renderers divide by 2a
                    // and 4a, so it is refused with a toast. The keyboard is still hidden below.
                    if (coefficientA == 0) {
                        Utils.showToast(activity, R.string.Calculator_a_inputerror);
                    } else {
                        // The first button gives exact forms through caculate2, the second
                        // decimals through caculate.
                        switch (v.getId()) {
                            case R.id.button_quadratic_function_calculate:
                                caculate2();
                                break;
                            case R.id.button_quadratic_function_calculate2:
                                caculate();
                                break;
                        }

                    }
                    // Reached after every input that parsed, including a refused a = 0, so the
                    // keyboard no longer covers the results.
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                } else {
                    Utils.showToast(activity, R.string.Calculator_a_inputerror);
                }
                break;
        }
    }

    /**
     * 以小数形式输出结果
     */
    private void caculate() {
        // Two crossings use −√ for x1 and +√ for x2. For a=1, b=-3, c=2 the discriminant is 1, so
        // x1 = (3 − 1)/2 = 1 and x2 = (3 + 1)/2 = 2. When a < 0 the denominator is negative and x1
        // is the larger root.
        if (result_counts > 0) {
            result_pointx1 = (-coefficientB - Math.sqrt(result_counts)) / (2 * coefficientA);
            result_pointx2 = (-coefficientB + Math.sqrt(result_counts)) / (2 * coefficientA);
            tv_result_pointx2.setText("( " + FormulaUtils.removeZero(df.format(result_pointx1)) + " , 0 )" + " , " + "( " + FormulaUtils.removeZero(df.format(result_pointx2)) + " , 0 )");
        } else if (result_counts == 0) {
            // A zero discriminant leaves one touching point at −b/2a.
            result_pointx1 = -coefficientB / (2 * coefficientA);
            tv_result_pointx2.setText("( " + FormulaUtils.removeZero(df.format(result_pointx1)) + " , 0 )");

        } else {
            tv_result_pointx2.setText(R.string.not_intersect_x);
        }

        // Vertex (−b/2a, −Δ/4a), each rounded to four places by formatting and reparsing. For a=1,
        // b=-3, c=2 this is (1.5, −0.25).
        double px = Double.valueOf(df.format((-coefficientB / (2 * coefficientA))));
        double py = Double.valueOf(df.format((-(result_counts) / (4 * coefficientA))));
        tv_result_vertex2.setText("( " + FormulaUtils.removeZero(df.format(px)) + " , " + FormulaUtils.removeZero(df.format(py)) + " )");
        // Setting x = 0 leaves only c, so the y-intercept is (0, c) for every input.
        tv_result_pointy2.setText("( 0 , " + FormulaUtils.removeZero(df.format(coefficientC)) + " )");
        // The function-result view shows the axis of symmetry x = −b/2a.
        tv_function_result2.setText(" " + FormulaUtils.removeZero(df.format((-coefficientB / (2 * coefficientA)))));

    }

    /**
     * 以分数与根式形式输出结果
     */
    private void caculate2() {
        //step1.获得精度
        int ex = (int) Math.pow(10, FormulaUtils.caculateExpand(coefficientA, coefficientB, coefficientC));//计算最大精度
        // Scaling all three coefficients by the same ex leaves the roots unchanged, so the exact
        // forms can be built from integers. Each product is rounded (0.29 * 100 is 28.999…).
        // Example: a=0.5, b=1.5, c=-2 with ex=10 gives 5, 15 and -20.
        long numa = Math.round(coefficientA * ex);//计算最大精度, 将各个因子转化为整数
        long numb = Math.round(coefficientB * ex);
        long numc = Math.round(coefficientC * ex);
        // The scaled discriminant equals ex²·Δ, so its sign matches Δ. Its square root carries the
        // same factor ex as the scaled a and b, so ex cancels in every quotient below. With a=0.5,
        // b=1.5, c=-2 and ex = 10 it is 225 + 400 = 625.
        long num = numb * numb - 4 * numa * numc; //判别式

        // 结果值X
        if (num == 0) {
            // Double root −b/2a: |b| and |2a| go to shortDivision, and both signed terms are
            // divided by the value it returns. For example b = -4, a = 1 with a returned 2 give n1
            // = 2, n3 = 1, shown as 2.
            int[] numbers = new int[2];
            numbers[0] = (int) (numb > 0 ? numb : -1 * numb);
            numbers[1] = (int) ((numa > 0 ? numa : -1 * numa) * 2);
            int divisor = FormulaUtils.shortDivision(numbers);
            int n1 = (int) (((numb / divisor)) * -1);
            int n3 = (int) (2 * numa / divisor);
            String result1;
            if (n1 == 0) {
                result1 = "0";
            } else {
                // A denominator of ±1 folds into the numerator's sign. Otherwise both signed parts
                // are printed as n1 / n3.
                if (n3 == 1 || n3 == -1) {
                    result1 = ((n3 > 0 ? 1 : -1) * n1) + "";
                } else {
                    result1 = n1 + " / " + n3;
                }

            }

            tv_result_pointx.setText(" ( " + result1 + " , 0 )");

        } else if (num > 0) {
            //判别式, 即根号下的部分
            //计算根号部分
            SquareResult result = FormulaUtils.caculateSquare(num);//开根号
            // Stays 1 when result.a is 0 (a root coefficient of 1): nothing can be reduced then.
            int divisor = 1;//公约数
            //消除最大公约数
            if (result.a != 0 && numb != 0) {
                // result.a is printed before √ and result.b under it. −b, that outside factor and
                // |2a| share one divisor so the whole ± expression keeps its value. When b is zero
                // only the root factor and |2a| are used.
                int[] numbers = new int[3];
                numbers[0] = (int) (numb > 0 ? numb : -1 * numb);
                numbers[1] = result.a;
                numbers[2] = (int) ((numa > 0 ? numa : -1 * numa) * 2);
                divisor = FormulaUtils.shortDivision(numbers);

            } else if (result.a != 0 && numb == 0) {
                int[] numbers = new int[2];
                numbers[0] = result.a;
                numbers[1] = (int) ((numa > 0 ? numa : -1 * numa) * 2);
                divisor = FormulaUtils.shortDivision(numbers);
            }


            // numb now holds −b and numa holds 2a, both over the divisor, with numa keeping the
            // sign of a. The root factor shrinks by the same divisor.
            numb = (numb / divisor) * -1;
            numa = 2 * numa / divisor;
            result.a = result.a / divisor;

            String result1;
            String result2;

            // A radicand above 1 plus a rational part gives (−b ± r√d)/2a, with result1 taking +
            // and result2 −. The division is dropped when 2a reduced to 1, and an outside factor
            // of 0 or 1 prints as a bare √.
            if (result.b > 1 && numb != 0) {
                //系数不为1
                if (numa != 1) {
                    // A denominator of −1 flips both terms: (n + r)/−1 is −n − r. So result1
                    // prints − and result2 +, and each still names the same root as in the other
                    // branches.
                    if (numa == -1) {
                        result1 = numb * -1 + " - " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b;
                        result2 = numb * -1 + " + " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b;
                    } else {
                        result1 = "(" + numb + " + " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b + ")" + " / " + numa;
                        result2 = "(" + numb + " - " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b + ")" + " / " + numa;
                    }
                } else {

                    result1 = numb + " + " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b;
                    result2 = numb + " - " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b;
                }
            } else if (result.b > 1 && numb == 0) {
                //只有根号部分
                result1 = (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b + (numa == 1 ? "" : " / " + numa);
                // With no rational part the roots are ±r√d over 2a, and the division is omitted
                // when 2a reduced to 1.
                result2 = " - " + (result.a == 0 || result.a == 1 ? "" : result.a) + "√" + result.b + (numa == 1 ? "" : " / " + numa);

            } else {
                // Nothing above 1 is left under the root, so result.a serves as the whole root and
                // each root is the plain fraction (−b ± root)/2a, reduced on its own. For a=1,
                // b=-3, c=2, taking ex = 1 and a divisor of 1, this gives 4/2 = 2 and 2/2 = 1.
                int temp = (int) numb;
                //没有根号部分, 结果为整数或分数
                String c = "";
                numb = temp + result.a;
                if (numb == 0) {
                    result1 = "0";
                } else {
                    int[] numbers = new int[2];
                    numbers[0] = (int) (numb > 0 ? numb : -1 * numb);
                    numbers[1] = (int) (numa > 0 ? numa : -1 * numa);
                    int div = FormulaUtils.shortDivision(numbers);
                    // An exact quotient prints as an integer. Otherwise |numerator|/|denominator|
                    // over their shared divisor is shown, with a leading minus when the signs
                    // differ.
                    if (numb % numa == 0) {
                        result1 = (numb / numa) + c;
                    } else {
                        result1 = Math.abs(numb / div) + " / " + Math.abs(numa / div);
                        if ((numb > 0 && numa < 0) || (numb < 0 && numa > 0)) {
                            result1 = "-" + result1;
                        }
                    }
                }

                // temp still holds −b from before numb was overwritten above, so the − root starts
                // from the right value.
                numb = temp - result.a;
                if (numb == 0) {
                    result2 = "0";
                } else {
                    int[] numbers = new int[2];
                    numbers[0] = (int) (numb > 0 ? numb : -1 * numb);
                    numbers[1] = (int) (numa > 0 ? numa : -1 * numa);
                    int div = FormulaUtils.shortDivision(numbers);
                    if (numb % numa == 0) {
                        result2 = (numb / numa) + c;
                    } else {
                        result2 = Math.abs(numb / div) + " / " + Math.abs(numa / div);
                        if ((numb > 0 && numa < 0) || (numb < 0 && numa > 0)) {
                            result2 = "-" + result2;
                        }
                    }

                }
            }
            // result2, the − root, is listed first, then result1.
            tv_result_pointx.setText(" ( " + result2 + " , 0 )  " + ",  " + "( " + result1 + " , 0 )");
        } else {

            // A negative discriminant has no real root, so only the message is shown.
            tv_result_pointx.setText(R.string.not_intersect_x);

        }
        //y轴交点
        int ex2 = (int) Math.pow(10, FormulaUtils.caculateExpand(coefficientC, 1, 1));//计算最大精度
        // The y-intercept c becomes a fraction of c scaled to an integer over the same power of
        // ten. For example c = 0.5 with ex2 = 10 is 5/10, shown as 1/2 once both are divided by 5.
        // ex2 is positive, so any minus stays on tmpm.
        int tmpm = (int) Math.round(coefficientC * ex2);
        int tmpn = 1 * ex2;
        int[] yNumbers = new int[2];
        yNumbers[0] = tmpm;
        yNumbers[1] = tmpn;
        int divk = FormulaUtils.shortDivision(yNumbers);
        tmpm /= divk;
        tmpn /= divk;
        if (tmpn == 1) {
            tv_result_pointy.setText(" ( 0 , " + tmpm + " )");
        } else {
            tv_result_pointy.setText(" ( 0 , " + tmpm + "/" + tmpn + " )");
        }


        // 中心轴
        int exp = (int) Math.pow(10, FormulaUtils.caculateExpand(2 * coefficientA, coefficientB, 1));//计算最大精度
        // The axis −b/2a comes from b and 2a scaled together and reduced. The sign is moved to the
        // front, and a denominator of ±1 leaves a signed integer. For a=1, b=-3 this prints 3/2.
        int tmpb = (int) Math.round(coefficientB * exp);
        int tmpa = (int) Math.round(2 * coefficientA * exp);
        int[] axisNumbers = new int[2];
        axisNumbers[0] = tmpb;
        axisNumbers[1] = tmpa;
        int div = FormulaUtils.shortDivision(axisNumbers);
        tmpb = tmpb * -1 / div;
        tmpa = tmpa / div;

        String resultpx;
        if (tmpa != 1 && tmpa != -1) {
            if (tmpb == 0) {
                resultpx = "0";
            } else {
                resultpx = Math.abs(tmpb) + "/" + Math.abs(tmpa);
                if ((tmpb > 0 && tmpa < 0) || (tmpb < 0 && tmpa > 0)) {
                    resultpx = "-" + resultpx;
                }
            }
        } else {
            resultpx = new StringBuilder().append((tmpa > 0) ? tmpb : -tmpb).append("").toString();
        }

        //顶点
        int exp2 = (int) Math.pow(10, FormulaUtils.caculateExpand(result_counts, 4 * coefficientA, 1));//计算最大精度
        // The vertex y −Δ/4a is built the same way from the double discriminant; a=1, b=-3, c=2
        // gives −1/4.
        int tmpr = (int) Math.round(result_counts * exp2);
        int tmp4a = (int) Math.round(4 * coefficientA * exp2);
        int[] vertexNumbers = new int[2];
        vertexNumbers[0] = tmpr;
        vertexNumbers[1] = tmp4a;
        int div2 = FormulaUtils.shortDivision(vertexNumbers);
        tmpr = tmpr * -1 / div2;
        tmp4a = tmp4a / div2;
        String resultpy;
        if (tmp4a != 1 && tmp4a != -1) {
            if (tmpr == 0) {
                resultpy = "0";
            } else {
                resultpy = Math.abs(tmpr) + "/" + Math.abs(tmp4a);
                if ((tmpr > 0 && tmp4a < 0) || (tmpr < 0 && tmp4a > 0)) {
                    resultpy = "-" + resultpy;
                }
            }

        } else {
            resultpy = new StringBuilder().append((tmp4a > 0) ? tmpr : -tmpr).append("").toString();
        }
        // The vertex x equals the axis of symmetry, so resultpx fills both views.
        tv_result_vertex.setText(" ( " + resultpx + " , " + resultpy + " )");
        tv_function_result.setText(" " + resultpx);

    }

    /**
     * This activity sends no network request, so this reply hook and the two after it have nothing
     * to handle.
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
