// Stand-in for MPAndroidChart (com.github.mikephil.charting): the legend, one colour box and
// label per data set, laid out in centred rows below the chart. Spaces are in dp.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public void setPosition(LegendPosition position) {
        // Stored only; the legend is always laid out centred below the chart, where MPAndroidChart
        // places it by this value.
        mPosition = position;
    }

    /** Space between two entries of a row. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** Space between two rows. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
