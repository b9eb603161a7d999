/*
 * Shows one formula's page in a WebView. The launching intent's groupPosition picks one of five
 * string-array resources, childPosition picks the entry in it to load, and formulasname becomes
 * the header text. Zoom is turned on through the WebView settings with built-in controls, and
 * JavaScript is allowed. The inner ZoomListener compares the distance between two pointers from
 * one touch event to the next, using the Old and New coordinate fields, and calls zoomIn or
 * zoomOut when that distance changes by 25 or more.
 */
package com.torlanex.android.qiujieda.formulas;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

/**
 * 功        能：公式详情页
 */

public class FormulasContentActivity extends VolleyBaseActivity implements View.OnClickListener {
    private String[] formulasurl;
    private WebView webview_formula_content;
    private TextView textView_formula_content;
    private ImageView imageView_back;
    /**
     * The Old values hold the previous pair of pointer positions and the New values hold the
     * current pair; ZoomListener copies New into Old after every comparison.
     */
    private float OldX1= 0, OldY1= 0, OldX2= 0, OldY2= 0, NewX1= 0, NewY1= 0, NewX2= 0, NewY2= 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_formulas_content);
        //2.findViewById
        imageView_back = (ImageView) findViewById(R.id.formula_content_btn_back);
        //3.监听    返回按钮
        imageView_back.setOnClickListener(this);
        textView_formula_content=(TextView)findViewById(R.id.textView_formula_content_title);
        // Both positions default to 0 when the extras are absent.
        int child_position=this.getIntent().getIntExtra("childPosition",0);
        int group_position=this.getIntent().getIntExtra("groupPosition",0);
        String title_name = this.getIntent().getStringExtra("formulasname");
        // Groups 0 to 4 map to the math, physics, chemistry, biology and geography arrays, in that
        // order.
        if(group_position==0){formulasurl=getResources().getStringArray(R.array.formulas_math);}
        else if(group_position==1){formulasurl=getResources().getStringArray(R.array.formulas_physics);}
        else if(group_position==2){formulasurl=getResources().getStringArray(R.array.formulas_chemistry);}
        else if(group_position==3){formulasurl=getResources().getStringArray(R.array.formulas_biology);}
        else if(group_position==4){formulasurl=getResources().getStringArray(R.array.formulas_geography);}
        // 设置标题
        textView_formula_content.setText(title_name);
        webview_formula_content = (WebView)findViewById(R.id.webview_formula_content);
        //设置WebView属性，能够执行Javascript脚本
        webview_formula_content.getSettings().setSupportZoom(true);
        webview_formula_content.getSettings().setBuiltInZoomControls(true);
        webview_formula_content.getSettings().setJavaScriptEnabled(true);
        webview_formula_content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //加载需要显示的网页
        webview_formula_content.loadUrl(formulasurl[child_position]);
    }

    /*-----------------①按钮监听-------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.formula_content_btn_back:
                finish();
                break;
        }
    }

    class ZoomListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Minimum change in pointer spacing, in MotionEvent coordinate units, that triggers
            // one zoom step.
            float limitOfScale = 25f;
            switch (event.getAction()) {
                case 0xff00://记录两点初始坐标
                    // Starting coordinates are only recorded when exactly two pointers are down.
                    if(event.getPointerCount() == 2) {
                        for(int i = 0; i < event.getPointerCount(); i++) {
                            if(i == 0) {
                                OldX1 = event.getX(i);
                                OldY1 = event.getY(i);
                            } else if(i == 1) {
                                OldX2 = event.getX(i);
                                OldY2 = event.getY(i);
                            }
                        }
                    }
                    break;
                case 2://处理多点触屏
                    if(event.getPointerCount() == 2) {
                        for(int i = 0; i < event.getPointerCount(); i++) {
                            if(i == 0)
                            {
                                //获取X坐标

                                NewX1 = event.getX(i);
                                //获取Y坐标

                                NewY1 = event.getY(i);
                            } else if(i == 1)
                            {

                                NewX2 = event.getX(i);

                                NewY2 = event.getY(i);
                            }
                        }
                        // Euclidean distance between the two pointers before and after. Example: a
                        // spacing of 100 that grows to 130 differs by 30, at least 25, so zoomIn
                        // runs; growing to 110 changes nothing.
                        float eLenOld = (float) Math.sqrt(Math.pow(OldX2- OldX1, 2) + Math.pow(OldY2- OldY1, 2));
                        float eLenNew = (float) Math.sqrt(Math.pow(NewX2- NewX1, 2) + Math.pow(NewY2- NewY1, 2));

                        if(eLenOld - eLenNew >= limitOfScale)
                        {
                            webview_formula_content.zoomOut();
                        }
                        else if(eLenNew - eLenOld >= limitOfScale) {
                            webview_formula_content.zoomIn();
                        }
                        // Because the baseline is replaced after every event, the threshold
                        // applies to movement between consecutive events, not to the whole
                        // gesture.
                        OldX1= NewX1;
                        OldX2= NewX2;
                        OldY1= NewY1;
                        OldY2= NewY2;
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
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
