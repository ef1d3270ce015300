package soft.pacific.mx.pspagocuenta.fontawesome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws one font icon glyph with the given typeface, centered in the drawable's bounds and as tall
 * as they are.
 */
public class FontIconDrawable extends Drawable {

    private String icono;
    private Paint paint;

    public FontIconDrawable(Context context, String icono, Typeface typeface) {
        this.icono = icono;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Text size equals the height of the bounds, so empty bounds draw nothing.
        paint.setTextSize(bounds.height());
        // The baseline is moved so the glyph's ascent and descent are centered vertically.
        float baseline = bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2;
        // With center y 50, ascent -93 and descent 24, the baseline lands at 50 + 34.5 = 84.5.
        canvas.drawText(icono, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The glyph covers only part of its bounds, so whatever lies beneath shows through.
        return PixelFormat.TRANSLUCENT;
    }
}
