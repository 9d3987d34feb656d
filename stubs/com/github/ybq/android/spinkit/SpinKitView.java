/*
 * Stand-in for the SpinKit loading-animation library (com.github.ybq:Android-SpinKit): an
 * indeterminate ProgressBar that shows the plain spinner of SpriteFactory.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Indeterminate ProgressBar drawing a Sprite; inflatable from XML. */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
        setIndeterminateDrawable(SpriteFactory.create(Style.ROTATING_PLANE));
    }
}
