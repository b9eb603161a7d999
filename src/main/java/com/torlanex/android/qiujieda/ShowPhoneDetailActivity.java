/*
 * Shows the device's screen resolution, estimated diagonal size, brand, model and Android release,
 * then opens MainActivity when the button is pressed. A boolean kept in the "qjd_preference"
 * private preferences decides whether onCreate skips straight to MainActivity. neverShowDetails
 * reads that boolean, and setShowDetails writes it each time the checkbox changes. Both paths
 * start MainActivity and then finish this activity, so it does not stay on the back stack.
 */
package com.torlanex.android.qiujieda;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * 显示手机详情
 */
public class ShowPhoneDetailActivity extends Activity {
    private TextView textView_widthPixels;
    private TextView textView_phone_size;
    private TextView textView_phone_version;
    private TextView textView_phone_model;
    private Button button_phone_entermain;
    private CheckBox checkbox_never_show_again;
    /**
     * Mirrors the checkbox state. Only the checkbox listener writes it, and that listener persists
     * it straight away.
     */
    private boolean neverShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_phone_detail);

        // The flag tested here is the one setShowDetails stores when the checkbox is ticked. When
        // it is set, the details screen is bypassed.
        if (neverShowDetails()) {
            Intent intent = new Intent();
            intent.setClass(ShowPhoneDetailActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        textView_widthPixels = (TextView) findViewById(R.id.textView_phone_widthPixels);
        textView_phone_size = (TextView) findViewById(R.id.textView_phone_size);
        textView_phone_version = (TextView) findViewById(R.id.textView_phone_version);
        textView_phone_model = (TextView) findViewById(R.id.textView_phone_model);
        button_phone_entermain = (Button) findViewById(R.id.button_phone_entermain);
        checkbox_never_show_again = (CheckBox) findViewById(R.id.checkbox_never_show_again);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        textView_widthPixels.setText(widthPixels +" * " + heightPixels);
        int dpi = metrics.densityDpi;
        // The pixel diagonal divided by densityDpi gives inches. The squares are computed in int
        // and then widened to double. densityDpi is the generalized density bucket, so the result
        // is an estimate. Example: 1080 * 1920 at 480 dpi gives 1166400 + 3686400 = 4852800, sqrt
        // ≈ 2202.9, and 2202.9 / 480 ≈ 4.59, which is shown as 4.6.
        double x = widthPixels * widthPixels + heightPixels * heightPixels;
        double y = Math.sqrt(x);
        double phone_size = y/dpi ;
        textView_phone_size.setText(String.format("%.1f",phone_size) + "英寸");
        textView_phone_model.setText("品牌:"+android.os.Build.BRAND+ "\n型号:"+android.os.Build.MODEL);
        textView_phone_version.setText(android.os.Build.VERSION.RELEASE);

        checkbox_never_show_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (isChecked) {
                  neverShow = true;
              } else {
                  neverShow = false;
              }
                // Saving on every toggle means the choice is kept even if the user leaves without
                // pressing the button.
                setShowDetails(neverShow);
            }
        });

        button_phone_entermain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShowPhoneDetailActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Returns false when the key has never been written, so the details appear on first launch.
     */
    public boolean neverShowDetails() {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("new_show_phone_detail", false);
        return status;
    }

    public void setShowDetails(boolean status) {
        SharedPreferences sharedPreferences = getSharedPreferences("qjd_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("new_show_phone_detail", status);
        // commit() writes synchronously, so the value is stored before the activity can finish.
        editor.commit();
    }

}
