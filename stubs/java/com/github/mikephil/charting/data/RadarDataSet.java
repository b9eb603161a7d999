// Stand-in for MPAndroidChart (com.github.mikephil.charting): the entries of one radar polygon.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends DataSet<Entry> {

    private boolean mDrawFilled;
    private float mLineWidth = 2.5f;

    public RadarDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    /** Outline width in dp. */
    public void setLineWidth(float width) {
        // Stored as given; the library clamps it and converts to pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
