/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), written from
 * this app's calls; not the library's code. The app only switches it off, so none is drawn.
 */
package com.github.mikephil.charting.components;

/**
 * Draws nothing here; the library draws a legend unless it is disabled.
 */
public class Legend extends ComponentBase {
}
