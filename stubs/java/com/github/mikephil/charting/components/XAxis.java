/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), written from this
 * app's calls; not the library's code.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go: under the chart. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * BOTTOM by default here; the library's XAxis starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
