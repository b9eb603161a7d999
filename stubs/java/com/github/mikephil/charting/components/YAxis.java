// Stand-in for MPAndroidChart (com.github.mikephil.charting): the value axis. Its range follows
// the data (with 10% room above the largest value) unless a maximum is set; its labels are
// spread over that range and written by the value formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends ComponentBase {

    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mStartAtZero = true;
    private boolean mDrawTopYLabelEntry = true;
    private float mCustomMax = Float.NaN;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private YAxisValueFormatter mFormatter;

    /** Number of labels; with force the labels are exactly that many, evenly spread. */
    public void setLabelCount(int count, boolean force) {
        // Raised to at least 2 but never capped here; MPAndroidChart also lowers counts above 25
        // to 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setDrawTopYLabelEntry(boolean draw) {
        mDrawTopYLabelEntry = draw;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    /** Sets the axis range from the data's smallest and largest values. */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = mStartAtZero ? Math.min(0f, dataMin) : dataMin;
        mAxisMaximum = Float.isNaN(mCustomMax) ? dataMax + Math.abs(dataMax - mAxisMinimum) * 0.1f : mCustomMax;
        if (mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 1f;
    }

    /** The label values from the bottom up, without the top one when that is switched off. */
    public List<Float> getLabelValues() {
        List<Float> values = new ArrayList<Float>();
        float range = mAxisMaximum - mAxisMinimum;
        float step = range / (mLabelCount - 1);
        float first = mAxisMinimum;
        if (!mForceLabels) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
            step = (float) (Math.ceil(step / magnitude) * magnitude);
            first = (float) Math.ceil(mAxisMinimum / step) * step;
        }
        for (int i = 0; first + i * step <= mAxisMaximum + step * 1e-3f; i++) {
            values.add(first + i * step);
        }
        if (!mDrawTopYLabelEntry && !values.isEmpty()) values.remove(values.size() - 1);
        return values;
    }

    public String getFormattedLabel(float value) {
        // Without a formatter this gives Java's float text, such as 20.0, whereas MPAndroidChart
        // falls back to its default formatter with computed decimal places.
        return mFormatter != null ? mFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
