/*
 * Reads a radius and a height from two input fields and, when the calculate button is tapped,
 * computes the cylinder's volume πr²h and side area 2πrh and shows each in its own text view.
 * onCreate builds the screen, sets the header from the launching intent's "formulasname" extra and
 * registers this activity as click listener for the back and calculate controls. onClick does all
 * the work: it validates, parses into the r and h fields, computes into result_v and result_s,
 * formats both, then hides the keyboard. The three network callback overrides are empty.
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
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功        能：圆柱侧面积和体积公式计算页面
 */

public class CylinderSideAreaAndVolumeActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

    private EditText editText_cylinder_r,editText_cylinder_h;
    private TextView button_cylinder_calculate,textView_cylinder_volume_result,textView_cylinder_sidearea_result,cylinder_area_textview_title;
    private ImageView cylinder_area_btn_back;
    private double r,h,result_s,result_v;
    //DecimalFormat val这个类使用的格式#是数字占一位,0是不够的帖0
    private DecimalFormat df = new DecimalFormat("#0.0000");
    /**
     * Anchored at both ends, so find() must match the whole text: an optional minus, digits, at
     * most one dot, then digits, with every part optional. Text such as "-" or "." therefore
     * passes here and is rejected by parseDouble's NumberFormatException below, while "1e5" fails
     * here.
     */
    private Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_cylinder_side_area_and_volume);
        //findViewById
        initView();
        //2.获取上一页面传来的项目名
        String title_name = this.getIntent().getStringExtra("formulasname");
        // 设置标题
        cylinder_area_textview_title.setText(title_name);
        //3.监听
        cylinder_area_btn_back.setOnClickListener(this);
        button_cylinder_calculate.setOnClickListener(this);
    }
    private void initView(){
        editText_cylinder_r=(EditText)findViewById(R.id.editText_cylinder_r);
        editText_cylinder_h=(EditText)findViewById(R.id.editText_cylinder_h);
        cylinder_area_btn_back=(ImageView)findViewById(R.id.cylinder_area_btn_back);
        button_cylinder_calculate=(TextView)findViewById(R.id.button_cylinder_calculate);
        textView_cylinder_volume_result=(TextView)findViewById(R.id.textView_cylinder_volume_result);
        textView_cylinder_sidearea_result=(TextView)findViewById(R.id.textView_cylinder_sidearea_result);
        cylinder_area_textview_title=(TextView) findViewById(R.id.cylinder_area_textview_title);
        //获取焦点  取消自动弹出输入法
        cylinder_area_textview_title.setFocusable(true);
        // Giving the title touch-mode focus keeps the edit texts from taking initial focus, which
        // is what stops the soft keyboard opening on entry.
        cylinder_area_textview_title.setFocusableInTouchMode(true);
        cylinder_area_textview_title.requestFocus();
        cylinder_area_textview_title.requestFocusFromTouch();
    }
    /*-----------------①按钮监听-------------------*/
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cylinder_area_btn_back:
                finish();
                break;
            case R.id.button_cylinder_calculate:
                //首先判断输入框是否为空，再判断值是否为数字
                if(editText_cylinder_r.getText().toString().equals("")||editText_cylinder_h.getText().toString().equals("")){
                    Utils.showToast(activity,R.string.Calculator_input_tishi1);
                }else{
                    // Both fields are known to be non-empty here; each break below leaves the
                    // switch, so nothing is computed after a rejected input.
                    Matcher mr = p.matcher(editText_cylinder_r.getText().toString());
                    Matcher mh = p.matcher(editText_cylinder_h.getText().toString());
                    try{
                        //判断是否为数字
                        if(mr.find()&&mh.find()){
                            //将输入的字符转换成double类型保存
                            r=Double.parseDouble(editText_cylinder_r.getText().toString());
                            h=Double.parseDouble(editText_cylinder_h.getText().toString());
                        }else{
                            Utils.showToast(activity,R.string.Calculator_input_tishi1);
                            break;
                        }
                    }catch(NumberFormatException e){
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                        break;
                    }
                    //判断不为0
                    if(r==0||h==0){
                        // Only exact zero is rejected here, and it gets the same prompt as
                        // non-numeric input; negative values continue to the formulas.
                        Utils.showToast(activity,R.string.Calculator_input_tishi1);
                    }else{
                        // Example: r = 2 and h = 3 give volume 4·3·π ≈ 37.69911184307752 and side
                        // area 2·2·3·π, the same value.
                        result_v=r*r*h*Math.PI;
                        result_s=r*h*2*Math.PI;
                        //判断Double类型的小数长度
                        int dotlength_v=Double.toString(result_v).length()-Double.toString(result_v).indexOf(".")-1;
                        //判断Double类型的是否整数
                        if(result_v==Double.valueOf(result_v).intValue()){
                            // A result equal to its int value is printed without a decimal part,
                            // so 12.0 shows as "12".
                            textView_cylinder_volume_result.setText(Double.valueOf(result_v).intValue()+"");
                        }else{
                            // dotlength_v counts the characters after the dot in Double.toString,
                            // so 2.5 (one digit) is shown as it is, while 37.69911184307752 goes
                            // through the "#0.0000" format and shows as 37.6991.
                            if (dotlength_v<4){
                                textView_cylinder_volume_result.setText(result_v+"");
                            }else {
                                textView_cylinder_volume_result.setText(df.format(result_v)+"");
                            }
                        }

                        // The side area is formatted by the same whole-number, short-decimal and
                        // four-place rules as the volume.
                        int dotlength_s=Double.toString(result_s).length()-Double.toString(result_s).indexOf(".")-1;
                        //判断Double类型的是否整数
                        if(result_s==Double.valueOf(result_s).intValue()){
                            textView_cylinder_sidearea_result.setText(Double.valueOf(result_s).intValue()+"");
                        }else {
                            if (dotlength_s<4){
                                textView_cylinder_sidearea_result.setText(result_s+"");
                            }else{
                                textView_cylinder_sidearea_result.setText(df.format(result_s)+"");
                            }
                        }
                        //收起键盘
                        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is only hidden when the input method reports active; the
                        // token comes from the tapped button's window.
                        if(imm.isActive()){
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Empty implementations of the callbacks declared by the base activity.
     */
    @Override
    public void beforeLogin() {
    }
    @Override
    public void response(String result,int flag) {
    }
    @Override
    public void repeatRequest(int flag) {
    }
}
