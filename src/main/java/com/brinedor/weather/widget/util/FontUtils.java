package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

/**
 * 说明:温度数字所用的字体
 */
public class FontUtils {
    private static Typeface typeface;

    public static Typeface getTypeface() {
        if (typeface == null) {
            // Created on first use, then the same instance goes to every caller, including the
            // temperature bitmap and the test that rebuilds it.
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typeface;
    }
}
