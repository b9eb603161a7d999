// Stand-in for MPAndroidChart (com.github.mikephil.charting): text settings shared by a chart's
// legend and axes. Sizes are in dp.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private float mTextSize = 10f;
    private Typeface mTypeface;

    public void setTextSize(float size) {
        // Stored as given here, while MPAndroidChart clamps the size to between 6 and 24 dp.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
