// Stand-in for MPAndroidChart (com.github.mikephil.charting): a radar chart's x labels (one per
// spoke) and its data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {

    private final List<String> mXVals;
    private final List<RadarDataSet> mDataSets;
    private boolean mHighlightEnabled = true;

    /**
     * Only stores the two lists; MPAndroidChart's ChartData constructor also computes the sets' y
     * minimum and maximum.
     */
    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<RadarDataSet> getDataSets() {
        return mDataSets;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setDrawValues(boolean enabled) {
        for (RadarDataSet set : mDataSets) set.setDrawValues(enabled);
    }
}
