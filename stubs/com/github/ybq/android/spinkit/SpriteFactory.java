/*
 * Stand-in for the SpinKit loading-animation library (com.github.ybq:Android-SpinKit): every style
 * gives the same plain spinner.
 */
package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Makes the drawable for a style. */
public class SpriteFactory {

    public static Sprite create(Style style) {
        return new Sprite();
    }
}
