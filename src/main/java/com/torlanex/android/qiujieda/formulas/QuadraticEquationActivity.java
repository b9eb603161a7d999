/*
 * Shows a screen that reads the coefficients a, b and c of ax² + bx + c = 0 and prints its roots
 * in two ways. onCreate wires the back arrow and the two calculate buttons to onClick. onClick
 * checks all three fields against a numeric pattern, parses them into the a, b and c fields and
 * refuses a zero a before it calls one method. equationCaculate scales the coefficients to ints
 * and writes each root as an exact reduced expression with fractions, square roots and i.
 * equationCaculate2 works in double and writes decimals rounded to four places. Each method fills
 * its own set of result and hint views, and each hides the second root when the discriminant is
 * zero.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一元二次方程计算界面
 */
public class QuadraticEquationActivity extends VolleyBaseActivity implements
		View.OnClickListener {

	private EditText editText_quadraticequation_a;
	private EditText editText_quadraticequation_b;
	private EditText editText_quadraticequation_c;
	private TextView quadraticequation_x2;
	private TextView quadraticequation_x22;
	private TextView textView_quadraticequation_result_x1;
	private TextView textView_quadraticequation_result_x2;
	private TextView textView_quadraticequation_result_x12;
	private TextView textView_quadraticequation_result_x22;

	private ImageView quadraticequation_area_btn_back;
	private TextView quadraticequation_area_textview_title;

	private TextView button_quadraticequation_calculate;// 通算
	private TextView button_quadraticequation_calculate2;// 巧算

	private TextView result_tishi;
	private TextView result_tishi2;

	/**
	 * Coefficients from the last click, stored one by one during parsing and then passed to the
	 * chosen method.
	 */
	private double a;
	private double b;
	private double c;

	/**
	 * Accepts an optional leading minus, digits, at most one dot and more digits, so "-2", ".5"
	 * and "3." pass while "+1" and "1e3" fail. A lone "-" or "." also matches; Double.parseDouble
	 * then throws, and the catch below treats it as bad input.
	 */
	private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quadratic_equation);
		initView(); // 初始化控件

		String title_name = getIntent().getStringExtra("formulasname"); // 获取公式名称
		quadraticequation_area_textview_title.setText(title_name); // 设置标题

		// 设置监听器
		quadraticequation_area_btn_back.setOnClickListener(this);
		button_quadraticequation_calculate.setOnClickListener(this);
		button_quadraticequation_calculate2.setOnClickListener(this);

	}

	private void initView() {
		editText_quadraticequation_a = (EditText) findViewById(R.id.editText_quadraticequation_a);
		editText_quadraticequation_b = (EditText) findViewById(R.id.editText_quadraticequation_b);
		editText_quadraticequation_c = (EditText) findViewById(R.id.editText_quadraticequation_c);

		quadraticequation_area_btn_back = (ImageView) findViewById(R.id.quadraticequation_area_btn_back);

		button_quadraticequation_calculate = (TextView) findViewById(R.id.button_quadraticequation_calculate);
		textView_quadraticequation_result_x1 = (TextView) findViewById(R.id.textView_quadraticequation_result_x1);
		textView_quadraticequation_result_x2 = (TextView) findViewById(R.id.textView_quadraticequation_result_x2);

		button_quadraticequation_calculate2 = (TextView) findViewById(R.id.button_quadraticequation_calculate2);
		textView_quadraticequation_result_x12 = (TextView) findViewById(R.id.textView_quadraticequation_result_x12);
		textView_quadraticequation_result_x22 = (TextView) findViewById(R.id.textView_quadraticequation_result_x22);

		quadraticequation_x2 = (TextView) findViewById(R.id.quadraticequation_x2);
		quadraticequation_x22 = (TextView) findViewById(R.id.quadraticequation_x22);
		result_tishi = (TextView) findViewById(R.id.result_tishi);
		result_tishi2 = (TextView) findViewById(R.id.result_tishi2);
		quadraticequation_area_textview_title = (TextView) findViewById(R.id.quadraticequation_area_textview_title);


		// Giving the title focus at start keeps the EditText fields from taking focus when the
		// screen opens.
		quadraticequation_area_textview_title.setFocusable(true);
		quadraticequation_area_textview_title.setFocusableInTouchMode(true);
		quadraticequation_area_textview_title.requestFocus();
		quadraticequation_area_textview_title.requestFocusFromTouch();
	}

	/**
	 * This hook and the two below are VolleyBaseActivity hooks that this screen leaves empty.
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.quadraticequation_area_btn_back:
				finish();
				break;
			// Both buttons share the same validation and parsing; the inner switch further down
			// picks the method by the same view id.
			case R.id.button_quadraticequation_calculate:
			case R.id.button_quadraticequation_calculate2:
				// An empty field goes straight to the toast in the else branch, and no parsing is
				// tried.
				if (!editText_quadraticequation_a.getText().toString().equals("") && !editText_quadraticequation_b.getText().toString().equals("") && !editText_quadraticequation_c.getText().toString().equals("")) {
					Matcher ma, mb, mc;
					ma = p.matcher(editText_quadraticequation_a.getText().toString());
					mb = p.matcher(editText_quadraticequation_b.getText().toString());
					mc = p.matcher(editText_quadraticequation_c.getText().toString());
					try {
						// Each break here leaves the outer switch case, so a rejected field stops
						// the click before any calculation and before the keyboard is hidden.
						// Coefficients parsed earlier may already sit in the fields, but nothing
						// reads them on this path.
						if (!ma.find()) {
							Utils.showToast(activity, R.string.Calculator_no_input);
							break;
						} else {
							a = Double.parseDouble(editText_quadraticequation_a.getText().toString());
						}
						if (!mb.find()) {
							Utils.showToast(activity, R.string.Calculator_no_input);
							break;
						} else {
							b = Double.parseDouble(editText_quadraticequation_b.getText().toString());
						}
						if (!mc.find()) {
							Utils.showToast(activity, R.string.Calculator_no_input);
							break;
						} else {
							c = Double.parseDouble(editText_quadraticequation_c.getText().toString());
						}
					} catch (NumberFormatException exception) {
						Utils.showToast(activity, R.string.Calculator_no_input);
						break;
					}
					// A zero a leaves no quadratic, and both methods divide by 2a, so it gets its
					// own toast.
					if (a != 0) {
						switch (v.getId()) {
							case R.id.button_quadraticequation_calculate: // 通算
								equationCaculate(a, b, c);
								break;
							case R.id.button_quadraticequation_calculate2: // 巧算
								equationCaculate2(a, b, c);
								break;
						}
					} else {
						Utils.showToast(activity, R.string.Calculator_a_inputerror);
					}
					//如果点击计算，键盘没有自动消失，根据情况可以写下面代码
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// This step is reached after either calculation or after the zero-a toast, so
					// the keyboard closes whenever all three fields held valid numbers.
					if (imm.isActive()) {
						//隐藏键盘
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				} else {
					Utils.showToast(activity, R.string.Calculator_no_input);
				}
				break;
		}
	}

	/**
	 * 通算方法
	 */
	private void equationCaculate(double a, double b, double c) {
		// All three coefficients are scaled by the same 10^expand so the exact method can work in
		// int. Scaling every coefficient by one factor leaves the roots unchanged: with expand =
		// 1, 0.5, 1.5, 1 becomes 5, 15, 10. Rounding absorbs binary error (0.29 * 100 is 28.999…).
		int expand = FormulaUtils.caculateExpand(a, b, c);
		// Math.pow returns a double that is truncated to int; with expand = 2, ex is 100.
		int ex = (int) Math.pow(10, expand);
		int numa = (int) Math.round(ex * a);
		int numb = (int) Math.round(ex * b);
		int numc = (int) Math.round(ex * c);
		// Beyond the int range the scaled values or b² - 4ac would overflow, so the exact method
		// refuses them; the decimal method still takes them.
		if (Math.max(Math.abs(ex * a) * 2, ex * b * ex * b + Math.abs(4 * ex * a * ex * c)) > Integer.MAX_VALUE) {
			Utils.showToast(activity, R.string.Calculator_number_too_large);
			return;
		}
		// Discriminant of the scaled coefficients; for 1, -3, 2 at ex = 1 it is 9 - 8 = 1.
		int num = (numb * numb) - (numa * 4 * numc);
		if (num == 0) {// 只有一个解
			// 将结果提示去掉
			result_tishi.setVisibility(View.GONE);
			// 隐藏x2 和 x2 的结果
			textView_quadraticequation_result_x2.setVisibility(View.GONE);
			// 隐藏运算符 +-号
			quadraticequation_x2.setVisibility(View.GONE);
			// 求出最大公因数
			int max = FormulaUtils.shortDivision(new int[]{
					numb > 0 ? numb : numb * -1, numa > 0 ? numa * 2 : numa * -2});
			// 让这两个数都除以最大公因数
			// 在这里实现了最简格式的输出
			// 如果结果是分数
			String na = String.valueOf((numb / max) * -1);
			// Dividing -b and 2a by the same max gives the double root -b / 2a. For a=1, b=-4, c=4
			// at ex = 1, numb is -4 and numa is 1; with max 2, na becomes "2" and nb becomes "1",
			// so only "2" is shown.
			String nb = String.valueOf((numa * 2) / max);
			String result = "";
			// A zero numerator prints "0" whatever the denominator, and a denominator of 1 prints
			// the numerator alone.
			if (Integer.valueOf(na) == 0) {
				result = "0";
			} else if (Integer.valueOf(nb) == 1) {
				result = na;
			} else {
				result = na + " / " + nb;
				na = na + " / " + nb;
			}
			textView_quadraticequation_result_x1.setText((" 根X2 = " + result));

		} else if (num > 0) { // 有两个解
			// Two real roots, written as (-b ± k√r) / 2a. From the caculateSquare result the code
			// takes result.a as the factor k outside the root and result.b as the radicand r left
			// inside it.
			result_tishi.setVisibility(View.GONE);
			// 显示x2 和 x2 的结果
			textView_quadraticequation_result_x2.setVisibility(View.VISIBLE);
			// 显示运算符 +-号
			quadraticequation_x2.setVisibility(View.VISIBLE);
			// 开根号
			SquareResult result = FormulaUtils.caculateSquare(num);
			// 求出最大公因数
			int max = 1;
			// 如果b==0的话 不运行
			// 如果开方后没有乘积,不运行
			// 如果开方的乘积等于1，运行
			if (result.a != 0 && numb != 0) {
				// Zero b is left out of the common-factor list. A result.a of 0 stands for a root
				// coefficient of 1, so then max stays 1.
				max = FormulaUtils.shortDivision(new int[]{
						numb > 0 ? numb : numb * -1,
						result.a,
						numa > 0 ? numa * 2 : numa * -2
				});
			} else if (result.a != 0 && numb == 0) {
				// With b zero, only k and 2a share the factor, since -b adds nothing to the
				// numerator.
				max = FormulaUtils.shortDivision(new int[]{
						result.a,
						numa > 0 ? numa * 2 : numa * -2,
				});
			}
			// 让这3个数都除以最大公因数
			numb = (numb / max) * -1;
			// After these three divisions, numb holds -b, numa holds 2a and result.a holds k, all
			// divided by the same max, so the value of the root formula is unchanged.
			numa = (numa * 2) / max;
			result.a = result.a / max;
			String x1 = "";
			String x2 = "";
			// 如果开根号后的因数大于1，和b不为0时，运行
			if (result.b > 1 && numb != 0) {
				// 在这里实现了最简格式的输出
				if (numa != 1) {
					// A radicand above 1 keeps the √ form. A k of 0 or 1 prints no coefficient
					// before √, and a denominator of 1 drops the parentheses and the " / ".
					x1 = "("
							+ numb
							+ " + "
							+ (result.a == 0 || result.a == 1 ? "" : result.a)
							+ "√" + result.b + ")" + " / "
							+ numa;
					x2 = "("
							+ numb
							+ " - "
							+ (result.a == 0 || result.a == 1 ? "" : result.a)
							+ "√" + result.b + ")" + " / "
							+ numa;
				} else {
					x1 = numb
							+ " + "
							+ (result.a == 0 || result.a == 1 ? "" : result.a)
							+ "√" + result.b;
					x2 = numb
							+ " - "
							+ (result.a == 0 || result.a == 1 ? "" : result.a)
							+ "√" + result.b;
				}
				//如果开根号的因数大于1，并且b=0的时候
			} else if (result.b > 1 && numb == 0) {
				// With b zero the roots are ±k√r / 2a, so x2 is x1 with a leading minus.
				x1 = (result.a == 0 || result.a == 1 ? "" : result.a)
						+ "√" + result.b
						+ (numa != 1 ? (" / " + numa) : "");
				x2 = " - "
						+ (result.a == 0 || result.a == 1 ? "" : result.a)
						+ "√" + result.b
						+ (numa != 1 ? (" / " + numa) : "");
			} else {
				// A radicand of at most 1 means the discriminant was a perfect square. This branch
				// then uses result.a as its whole root, so each root is a plain fraction. For a=1,
				// b=-3, c=2 at ex = 1 with max 1, numb is 3, numa is 2 and result.a is 1; x1num 4
				// gives "2" and x2num 2 gives "1".
				int x1num = numb + result.a;
				if (x1num == 0) {
					x1 = "0";
				} else {
					int x1max = FormulaUtils.shortDivision(new int[]{
							x1num > 0 ? x1num : x1num * -1,
							numa > 0 ? numa : numa * -1
					});
					// A numerator that divides evenly prints as an integer; otherwise the
					// numerator and denominator are both divided by x1max.
					if (x1num % numa == 0) {
						x1 = (x1num / numa) + "";
					} else {
						x1 = (x1num / x1max) + " / " + (numa / x1max);
					}
				}
				int x2num = numb - result.a;
				if (x2num == 0) {
					x2 = "0";
				} else {
					int x2max = FormulaUtils.shortDivision(new int[]{
							x2num > 0 ? x2num : x2num * -1,
							numa > 0 ? numa : numa * -1
					});
					if (x2num % numa == 0) {
						x2 = (x2num / numa) + "";
					} else {
						x2 = (x2num / x2max) + " / " + (numa / x2max);
					}
				}
			}
			textView_quadraticequation_result_x1.setText(x1);
			textView_quadraticequation_result_x2.setText(x2);
		} else {
			// 显示结果提示
			result_tishi.setVisibility(View.VISIBLE);
			// 显示x2 和 x2 的结果
			textView_quadraticequation_result_x2.setVisibility(View.VISIBLE);
			// Complex roots: the hint result_tishi is shown only in this case. The same reduction
			// runs on the negated discriminant, and each root gets an i on its imaginary part.
			quadraticequation_x2.setVisibility(View.VISIBLE);
			// 开根号
			SquareResult result = FormulaUtils
					.caculateSquare(num * -1);
			// 求出最大公因数
			int max = 1;
			// 如果b==0的话 不运行
			// 如果开方后没有乘积,不运行
			// 如果开方的乘积等于1，运行
			if (result.a != 0 && numb != 0) {
				max = FormulaUtils.shortDivision(new int[]{
						numb > 0 ? numb : numb * -1,
						result.a,
						numa > 0 ? numa * 2 : numa * -2
				});
			} else if (result.a != 0 && numb == 0) {
				max = FormulaUtils.shortDivision(new int[]{
						result.a,
						numa > 0 ? numa * 2 : numa * -2
				});
			}
			// 让这3个数都除以最大公因数
			numb = (numb / max) * -1;
			numa = (numa * 2) / max;
			result.a = result.a / max;
			String x1;
			String x2;
			// 如果b 等于 0
			if (numb == 0) {
				// Purely imaginary roots ±k√r / 2a · i; with a radicand above 1, √r and its
				// denominator share the parentheses.
				if (result.b > 1) { // 如果开根号后有乘积
					x1 = (result.a == 0 || result.a == 1 ? "" : result.a)
							+ (numa != 1 ? "(√" + result.b + " / " + numa + ")" : "√" + result.b) + "i";
					x2 = " - "
							+ (result.a == 0 || result.a == 1 ? "" : result.a)
							+ (numa != 1 ? "(√" + result.b + " / " + numa + ")" : "√" + result.b) + "i";
				} else {
					// 如果开根号乘积只剩下1
					// 如果乘积是1 且a不等于1
					if (result.a == 1 && numa != 1) {
						// When k is 1 and numa is not, the fraction (1 / numa) is printed in full
						// so the denominator is not lost.
						x1 = "(" + result.a + (numa != 1 ? " / " + numa + ")" : "") + "i";
						x2 = " - " + "("
								+ result.a
								+ (numa != 1 ? " / " + numa + ")" : "") + "i";
					} else {
						// Here numa is 1 or k is not 1; a k of 0 or 1 prints as a bare i.
						x1 = (result.a == 0 || result.a == 1 ? ""
								: numa != 1 ? "(" + result.a + " / " + numa + ")" : String.valueOf(result.a)) + "i";
						x2 = " - "
								+ (result.a == 0 || result.a == 1 ? ""
								: numa != 1 ? "(" + result.a + " / " + numa + ")" : String.valueOf(result.a)) + "i";
					}
				}
			} else {
				// 实现了最简格式输出
				if (result.b > 1) {
					// The real part -b / 2a is divided by max2, while the imaginary part keeps
					// numa as the denominator under √r.
					if (numa != 1) {
						// 求出最大公因数
						int max2 = FormulaUtils.shortDivision(new int[]{
								numb > 0 ? numb : numb * -1,
								numa > 0 ? numa : numa * -1
						});
						x1 = (numb / max2) + "/" + (numa / max2)
								+ " + "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "(√" + result.b
								+ "/" + numa + ")i";
						x2 = (numb / max2) + "/" + (numa / max2)
								+ " - "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "(√" + result.b
								+ "/" + numa + ")i";
					} else {
						x1 = numb + " + "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "(√" + result.b + ")i";
						x2 = numb + " - "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "(√" + result.b + ")i";
					}
				} else {
					// Radicand of 1: the imaginary part is k i over numa, or k i alone when numa
					// is 1.
					if (numa != 1) {
						// 求出最大公因数
						int max2 = FormulaUtils.shortDivision(new int[]{
								numb > 0 ? numb : numb * -1,
								numa > 0 ? numa : numa * -1
						});
						x1 = (numb / max2) + "/" + (numa / max2)
								+ " + "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "i" + "/" + numa + "";
						x2 = (numb / max2) + "/" + (numa / max2)
								+ " - "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "i" + "/" + numa + "";
					} else {
						x1 = numb + " + "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "i";
						x2 = numb + " - "
								+ (result.a == 0 || result.a == 1 ? "" : result.a)
								+ "i";
					}
				}
			}
			textView_quadraticequation_result_x1.setText(x1);
			textView_quadraticequation_result_x2.setText(x2);
		}

	}

	/**
	 * 巧算方法
	 */
	private void equationCaculate2(double a, double b, double c) {
		// Uses the parsed doubles as they are, without the scaling or range check of
		// equationCaculate.
		double num = (b * b) - (4 * a * c);
		if (num == 0) {
			// 将结果提示去掉
			result_tishi2.setVisibility(View.GONE);
			// 隐藏x2 和 x2 的结果
			textView_quadraticequation_result_x22.setVisibility(View.GONE);
			// 隐藏运算符 +-号
			quadraticequation_x22.setVisibility(View.GONE);
			double x = ((b / 2) / a) * -1;
			// x % 1 == 0 detects a whole number, which the int cast prints without decimals. Any
			// other value is formatted to four places and passed through removeZero.
			if (x % 1 == 0) {
				textView_quadraticequation_result_x12.setText((" 根X2 = " + (int) x));
			} else {
				textView_quadraticequation_result_x12.setText(" 根X2 = " + FormulaUtils.removeZero(String.format("%.4f", x)));
			}
		} else if (num > 0) {
			result_tishi2.setVisibility(View.GONE);
			// 显示x2 和 x2 的结果
			textView_quadraticequation_result_x22.setVisibility(View.VISIBLE);
			// 显示运算符 +-号
			quadraticequation_x22.setVisibility(View.VISIBLE);
			// For a=1, b=-3, c=2, √1 = 1 gives x1 = (3 + 1) / 2 = 2 and x2 = (3 - 1) / 2 = 1, both
			// printed as integers.
			double x1 = ((-1 * b) + Math.sqrt((b * b) - (4 * a * c))) / (2 * a);
			if (x1 % 1 == 0) {
				textView_quadraticequation_result_x12.setText((int) x1 + "");
			} else {
				textView_quadraticequation_result_x12.setText(FormulaUtils.removeZero(String.format("%.4f", x1)));
			}
			double x2 = ((-1 * b) - Math.sqrt((b * b) - (4 * a * c))) / (2 * a);
			if (x2 % 1 == 0) {
				textView_quadraticequation_result_x22.setText((int) x2 + "");
			} else {
				textView_quadraticequation_result_x22.setText(FormulaUtils.removeZero(String.format("%.4f", x2)));
			}
		} else {
			result_tishi2.setVisibility(View.VISIBLE);
			// 显示x2 和 x2 的结果
			textView_quadraticequation_result_x22.setVisibility(View.VISIBLE);
			// 显示运算符 +-号
			quadraticequation_x22.setVisibility(View.VISIBLE);
			// x1 is the real part -b / 2a and x2 the imaginary part √(4ac - b²) / 2a. For a=1,
			// b=0, c=1 they are 0 and 1, so the roots read "i" and " - i".
			double x1 = (-1 * b / 2) / a;
			double x2 = (Math.sqrt((4 * a * c) - (b * b)) / 2) / a;
			// A zero real part is left out, and an imaginary part of exactly 1 prints as a bare i.
			if (x1 == 0) {
				textView_quadraticequation_result_x12
						.setText((x2 == 1 ? "" : FormulaUtils.removeZero(String.format("%.4f", x2)))
								+ "i");
				textView_quadraticequation_result_x22
						.setText(" - "
								+ (x2 == 1 ? "" : FormulaUtils.removeZero(String.format("%.4f", x2)))
								+ "i");
			} else {
				textView_quadraticequation_result_x12
						.setText(FormulaUtils.removeZero(String.format("%.4f", x1))
								+ " + "
								+ (x2 == 1 ? "" : FormulaUtils.removeZero(String.format("%.4f", x2)))
								+ "i");
				textView_quadraticequation_result_x22
						.setText(FormulaUtils.removeZero(String.format("%.4f", x1))
								+ " - "
								+ (x2 == 1 ? "" : FormulaUtils.removeZero(String.format("%.4f", x2)))
								+ "i");
			}
		}
	}

}
