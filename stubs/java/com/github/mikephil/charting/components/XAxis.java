// Stand-in for MPAndroidChart (com.github.mikephil.charting): the x axis, whose labels a radar
// chart writes beyond the tip of each web spoke.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        BOTH_SIDED
    }

    private XAxisPosition mPosition = XAxisPosition.BOTH_SIDED;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
