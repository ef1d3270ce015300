/*
 * crearLayout is the single place that measures. It takes the one-line width of texto with the
 * current paint and builds a StaticLayout exactly that wide, which the intrinsic-size methods then
 * report. Each setter changes one input, then calls crearLayout. The constructor calls it once so
 * layout is non-null before any getter or draw. setAlpha and setColorFilter only change the
 * paint's look, so they redraw without rebuilding.
 */
package soft.pacific.mx.pspagocuenta.fontawesome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws a text, such as a font icon string, as a drawable for menu items. Its intrinsic size is the
 * size of the laid-out text, so it is rebuilt whenever the text, size, alignment or typeface
 * changes.
 */
public class TextDrawable extends Drawable {

    private Resources resources;
    private TextPaint textPaint;
    /**
     * Starts empty so the constructor's first layout has something to measure, giving a width of
     * 0.
     */
    private CharSequence texto = "";
    private Layout.Alignment alineacion = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextDrawable(Context context) {
        resources = context.getResources();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Set so that sizes given in dip or sp turn into the right pixel count on this screen.
        textPaint.density = resources.getDisplayMetrics().density;
        crearLayout();
    }

    public void setText(CharSequence texto) {
        this.texto = texto;
        crearLayout();
    }

    /**
     * The unit is one of the TypedValue.COMPLEX_UNIT_* values, for example COMPLEX_UNIT_DIP.
     */
    public void setTextSize(int unidad, float tamanio) {
        // For example, 24 in COMPLEX_UNIT_DIP on a screen of density 2 gives a 48-pixel text size.
        textPaint.setTextSize(TypedValue.applyDimension(unidad, tamanio, resources.getDisplayMetrics()));
        crearLayout();
    }

    public void setTextAlign(Layout.Alignment alineacion) {
        this.alineacion = alineacion;
        crearLayout();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        crearLayout();
    }

    private void crearLayout() {
        // Rounded up so a fractional width such as 23.4 becomes 24 rather than 23, which would
        // wrap the last glyph onto a new line.
        int ancho = (int) Math.ceil(Layout.getDesiredWidth(texto, textPaint));
        // Line spacing 1.0 plus 0, with includepad false, keeps the height to the plain line
        // height without extra font padding.
        layout = new StaticLayout(texto, textPaint, ancho, alineacion, 1.0f, 0.0f, false);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return layout.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the translation from shifting whatever the caller draws
        // afterwards.
        canvas.save();
        // Only the top-left corner of the bounds is used; the text is not scaled to fit them.
        canvas.translate(getBounds().left, getBounds().top);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
