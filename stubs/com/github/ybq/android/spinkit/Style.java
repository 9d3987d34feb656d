/*
 * Stand-in for the SpinKit loading-animation library (com.github.ybq:Android-SpinKit): the first
 * styles of its enum, in its order; every style draws the same plain spinner here.
 */
package com.github.ybq.android.spinkit;

/** Spinner styles, named and ordered as in SpinKit. */
public enum Style {
    ROTATING_PLANE,
    DOUBLE_BOUNCE,
    WAVE
}
