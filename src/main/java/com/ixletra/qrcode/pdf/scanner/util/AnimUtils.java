/*
 * Starts an ObjectAnimator on the view's rotation property, from one angle to another in degrees,
 * with the animator's default duration.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimUtils {

    public static void rotate(View view, float from, float to) {
        ObjectAnimator.ofFloat(view, "rotation", from, to).start();
    }
}
