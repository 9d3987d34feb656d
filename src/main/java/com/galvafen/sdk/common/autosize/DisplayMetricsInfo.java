package com.galvafen.sdk.common.autosize;

/**
 * density, densityDpi and scaledDensity of one DisplayMetrics state.
 */
public class DisplayMetricsInfo {

    public float density;
    public int densityDpi;
    public float scaledDensity;

    public DisplayMetricsInfo(float density, int densityDpi, float scaledDensity) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
    }
}
