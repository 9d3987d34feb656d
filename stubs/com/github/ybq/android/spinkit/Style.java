/*
 * Stand-in for the SpinKit loading-animation library (com.github.ybq:Android-SpinKit): the styles
 * the app and the view use; every style draws the same plain spinner here.
 */
package com.github.ybq.android.spinkit;

/** Spinner styles, named as in SpinKit. */
public enum Style {
    ROTATING_PLANE,
    WAVE
}
