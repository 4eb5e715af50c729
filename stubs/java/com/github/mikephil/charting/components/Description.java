/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components), written
 * from this app's calls; not the library's code. The app only switches it off; it holds no text.
 */
package com.github.mikephil.charting.components;

/**
 * Holds and draws no text here; the library's Description draws a default label unless disabled.
 */
public class Description extends ComponentBase {
}
