/*
 * Compound view that inflates capture_guide_layout_view into itself and exposes its image and its
 * OK and Cancel buttons, so a host can set the picture and attach click handlers. The picture can
 * come from XML through the custom_linearlayout styleable, or later from setImageContent.
 */
package com.torlanex.android.qiujieda.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlanex.android.qiujieda.R;

public class CustomPopupDialogView extends LinearLayout {

    private ImageView imageView;
    private Button btnOk;
    private Button btnCancel;

    public CustomPopupDialogView(Context context) {
        super(context);
        initView(context, null);
    }

    public CustomPopupDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public CustomPopupDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Inflation must come before the findViewById calls, because the child views exist only once
     * the layout is attached to this container.
     */
    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.capture_guide_layout_view, this);

        imageView = (ImageView) findViewById(R.id.imageview_content);
        btnOk = (Button) findViewById(R.id.capture_guide_btn_ok);
        btnCancel = (Button) findViewById(R.id.capture_guide_btn_cancel);

        // Only XML-created instances read the attribute. The Context-only constructor passes null
        // and keeps whatever image the layout itself defines.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_linearlayout);
            // Index 0 is the first attribute of the custom_linearlayout styleable; when it is
            // absent, icon_android is used.
            int resid = typedArray.getResourceId(0, R.drawable.icon_android);
            typedArray.recycle();

            imageView.setImageResource(resid);
        }
    }

    /**
     * Replaces any earlier listener, since a View keeps only one click listener.
     */
    public void setBtnOKClickListener(OnClickListener clickListener) {
        btnOk.setOnClickListener(clickListener);
    }

    public void setBtnCancelClickListener(OnClickListener clickListener) {
        btnCancel.setOnClickListener(clickListener);
    }

    public void setImageContent(int resid) {
        imageView.setImageResource(resid);
    }
}
