/*
 * Passes addresses to ImageUtil's background download and greys or un-greys the view; resource
 * pictures are set directly.
 */
package com.solrelin.health.Glide;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.bridarix.util.ImageUtil;

/**
 * Shows pictures through ImageUtil.
 */
public class GlideUtil {

    /**
     * Loads the address unless empty; grey shows the picture without colour.
     */
    public static void loadImageView(Context ct, String url, ImageView iv, boolean empty, boolean grey) {
        if (!empty) {
            ImageUtil.setImage(url, iv, 0);
        }
        // Saturation 0 yields a grey picture, and the else branch clears a filter left on the same
        // view by an earlier grey call. The filter is set even when empty skips loading.
        if (grey) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            iv.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            iv.clearColorFilter();
        }
    }

    public static void loadImageView(Context ct, int resId, ImageView iv) {
        iv.setImageResource(resId);
    }
}
