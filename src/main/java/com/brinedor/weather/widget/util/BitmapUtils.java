/*
 * Reads image files, shrinks bitmaps by an integer factor, and renders a text string into a
 * tightly sized bitmap so the widget can show it with a custom typeface.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 说明:图片的读取、缩放与文字转图片
 */
public class BitmapUtils {

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap processBitmap(Bitmap bitmap, int sampleSize) {
        if (bitmap == null) {
            return null;
        }
        // Integer division, clamped to at least one pixel: a 200-pixel side with factor 2 gives
        // 100 and 120 gives 60. A factor of 0 throws ArithmeticException.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / sampleSize),
                Math.max(1, bitmap.getHeight() / sampleSize), true);
    }

    public static Bitmap textToBitmap(Context context, String text, Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        // The width is the measured text rounded up, and at least 1 so empty text still makes a
        // valid bitmap. The height spans ascent to descent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), metrics.descent - metrics.ascent,
                Bitmap.Config.ARGB_8888);
        // Ascent is negative, so drawing the baseline at -ascent puts the top of the font box on
        // row 0.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
