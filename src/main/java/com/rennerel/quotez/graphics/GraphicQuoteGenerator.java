/*
 * Draws a quote and its author as text onto a mutable copy of a wallpaper bitmap. Sizes come from
 * the app's display density: the text is 25dp and the wrap width is the canvas width minus 16dp.
 * The quote is wrapped, centred and drawn in the middle of the image. The author is then drawn
 * from one third across and about 87% down. Both texts share one bold, white, black-shadowed
 * paint.
 */
package com.rennerel.quotez.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.rennerel.quotez.App;

public class GraphicQuoteGenerator {

    public Bitmap drawWithLineWrap(Bitmap wallpaper,  String gText, String author){

        Resources resources = App.getAppContext().getResources();
        float scale = resources.getDisplayMetrics().density;

        Bitmap.Config bitmapConfig =
                wallpaper.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
         wallpaper =
                wallpaper.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(wallpaper);

        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 25 * scale converts 25dp to pixels, so density 2.0 gives 50px text.
        mTextPaint.setTextSize((int) (25 * scale));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);

        // Wrap width: a 1080px-wide bitmap at density 3.0 gives 1080 - 48 = 1032px.
        int textWidth = canvas.getWidth() - (int) (16 * scale);
        StaticLayout mTextLayout = new StaticLayout(gText, mTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // calculate x and y position where your text will be placed

        canvas.save();
        int textHeight = mTextLayout.getHeight();
        // With the 1032px example, x = (1080 - 1032) / 2 = 24, so the 16dp slack is split as 8dp
        // on each side.
        float x = (wallpaper.getWidth() - textWidth) / 2;
        // Vertical centring: a 300px-tall layout on a 1920px image gives y = 810.
        float y = ( wallpaper.getHeight() - textHeight) / 2;

        canvas.translate(x, y);
        mTextLayout.draw(canvas);
        canvas.restore();

        ///drawing author name
        Canvas canvas2 = new Canvas(wallpaper);
        int textWidth2 = canvas2.getWidth() - (int) (16 * scale);
        StaticLayout mTextLayout2 = new StaticLayout(author, mTextPaint, textWidth2,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        // Author anchor: on a 1920px-tall image, y2 = 1920 / 1.15, which is about 1669.6.
        float x2 = wallpaper.getWidth() / 3.0f;
        float y2 = wallpaper.getHeight() / 1.15f;

        canvas2.translate(x2, y2);
        mTextLayout2.draw(canvas2);
        canvas.restore();

        // The returned bitmap is the mutable copy, so the caller's original wallpaper is left
        // untouched.
        return wallpaper;
    }
}
