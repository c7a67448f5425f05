/*
 * Holds the style of one piece of text and renders it to a square bitmap while it is being
 * constructed. The constructor stores its arguments, derives the text size from
 * Talneno.EditorViewSize, then calls textAsBitmap. That method lays the text out with StaticLayout
 * on a density-scaled ARGB_4444 canvas and saves the result through FileManager under this
 * instance's uuid. The fields are public, but changing them later does not redraw bitmap.
 */
package com.talneno.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import com.talneno.manager.FileManager;
import com.talneno.me.Talneno;

import java.math.BigDecimal;
import java.util.UUID;

public class TextInfo {
    /**
     * The constructor does not clamp spaceLine to this range; the value goes straight to
     * StaticLayout as extra line spacing in pixels.
     */
    public static final int SPACE_LINE_MIN = 0;
    public static final int SPACE_LINE_MAX = 50;
    private static final String TAG = "TextInfo";
    public Context ctx;
    /**
     * A new random id for each instance; it names the image that textAsBitmap stores.
     */
    public String uuid = UUID.randomUUID().toString();
    public String text;
    public String color;
    public String textFont;
    public int spaceLine;
    public float spaceLetter;
    public int gravity;
    public int size;
    public Bitmap bitmap;

    public TextInfo(String text, String color, String font, int spaceLine
            , float spaceLetter, int gravity, Context ctx) {
        this.ctx = ctx;
        this.text = text;
        this.color = color;
        this.textFont = font;
        this.spaceLine = spaceLine;
        this.spaceLetter = spaceLetter;
        this.gravity = gravity;
        // Must be set before textAsBitmap runs, because the paint reads it. Integer division:
        // EditorViewSize 900 gives size 150.
        this.size = Talneno.EditorViewSize / 6;
        // Rendering happens here, so each construction also writes a file through
        // FileManager.storageWorkPhoto.
        this.bitmap = textAsBitmap();
    }

    public void dump(String caller) {
        String TAG = caller;
        Log.d(TAG, "text:" + text);
        Log.d(TAG, "color:" + color);
        Log.d(TAG, "textFont:" + textFont);
        Log.d(TAG, "spaceLine:" + spaceLine);
        Log.d(TAG, "spaceLetter:" + spaceLetter);
        Log.d(TAG, "gravity:" + gravity);
        Log.d(TAG, "size:" + size);
    }

    private Bitmap textAsBitmap() {
        Log.d("qqq", "-----["+ Talneno.EditorViewSize+"]");
        final String TAG = "TextInfo";

        int baseLine = 1080;
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        float density = dm.density;		// screen density factor (0.75 / 1.0 / 1.5)
        int densityDPI = dm.densityDpi;	// screen density dpi value: 120 / 160 / 240
        // scale the 1080px text area from the 320dpi baseline to the device density
        baseLine = new BigDecimal(baseLine).divide(new BigDecimal(320),4,BigDecimal.ROUND_DOWN).multiply(new BigDecimal(densityDPI)).intValue();
        Log.d(TAG,"check textAsBitmap is textArea = "+baseLine);
        // Example: at 480 dpi, 1080/320 = 3.3750 (four places, rounded down) times 480 gives 1620,
        // so the bitmap is 1620 by 1620; at 160 dpi it is 540.
        Bitmap bitmap = Bitmap.createBitmap(baseLine, baseLine, Bitmap.Config.ARGB_4444);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(size);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, and that
        // exception leaves the constructor.
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTypeface(Talneno.FONT_MAP.get(textFont));
        // Any other gravity value keeps the layout centred.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // Left paint alignment leaves horizontal placement to the StaticLayout alignment chosen
        // below.
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Matching is by exact value, so combined flags such as LEFT|TOP match no case and stay
        // centred.
        switch (gravity) {
            case Gravity.LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case Gravity.CENTER_HORIZONTAL:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case Gravity.RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }


        Canvas canvas = new Canvas(bitmap);

        Log.d("txt","canvas.getWidth()" + canvas.getWidth());
        // The layout is as wide as the bitmap, so lines wrap at the square's edge.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, canvas.getWidth(),
                alignment, 1.0F, spaceLine, false);

        // Moves the top of the first line to half a text size above the middle; for 1620 and 150
        // that is 810 - 75 = 735. Extra lines grow downward from there.
        canvas.translate(0, baseLine / 2 - size / 2);
        staticLayout.draw(canvas);
        FileManager.storageWorkPhoto(uuid,bitmap);
        return bitmap;
    }

}
