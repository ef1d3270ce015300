/*
 * Robolectric tests of the signature dialogs. Each drawing test opens a dialog, sends touch events
 * to its canvas, presses the accept button and decodes the latest toast text as a Base64 PNG. The
 * others check that the dialog fits a landscape screen and that the negative button closes the
 * layout dialog.
 */
package com.pelnonix.libpropago.mylibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnonix.libpropago.R;
import com.pelnonix.libpropago.views.Firma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import soft.pacific.mx.pspagocuenta.Entorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmaDialogosTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own activity and
     * LibPelnonix.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final LibPelnonix lib = new LibPelnonix(activity, "1", "CLI-0001", 1001, "PP-1000001", Entorno.MAC_PINPAD);

    /**
     * Down time and event time are the same; idling the main looper after each event runs whatever
     * the event posted.
     */
    private static void tocar(View vista, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedCanvasIsToastedAsBase64Png() throws Exception {
        lib.showInputDialog_Firma("7", true, Entorno.TERMINAL);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();

        View lienzo = dialogo.findViewById(R.id.vistaDialog_firma);
        tocar(lienzo, MotionEvent.ACTION_DOWN, 10, 10);
        tocar(lienzo, MotionEvent.ACTION_MOVE, 60, 40);
        tocar(lienzo, MotionEvent.ACTION_UP, 60, 40);
        // The accept button is expected as the second child of the button bar, which the next line
        // checks by its text.
        Button aceptar = (Button) ((ViewGroup) dialogo.findViewById(R.id.lay_botones_firma)).getChildAt(1);
        assertEquals("Aceptar", aceptar.getText().toString());
        aceptar.performClick();

        // The toast is read only once Entorno.esperar finds that one exists.
        Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(dialogo.isShowing());
        byte[] png = Base64.getMimeDecoder().decode(ShadowToast.getTextOfLatestToast());
        // Bytes 1 to 3 of every PNG file spell "PNG".
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokesDrawnBetweenTwoFramesAreKeptApart() throws Exception {
        lib.showInputDialog_Firma("7", true, Entorno.TERMINAL);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();

        View lienzo = dialogo.findViewById(R.id.vistaDialog_firma);
        long t = SystemClock.uptimeMillis();
        // Two horizontal strokes at y 10 and y 50, dispatched without idling the looper in
        // between.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 60, 10},
                {MotionEvent.ACTION_UP, 60, 10}, {MotionEvent.ACTION_DOWN, 10, 50}, {MotionEvent.ACTION_MOVE, 60, 50},
                {MotionEvent.ACTION_UP, 60, 50}})
            lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], e[2], 0));
        ((ViewGroup) dialogo.findViewById(R.id.lay_botones_firma)).getChildAt(1).performClick();

        Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        BufferedImage firma = ImageIO.read(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(ShadowToast.getTextOfLatestToast())));
        // x 35 lies on both strokes (10 to 60); 0xFF000000 is opaque black, so each stroke was
        // drawn on its own.
        assertEquals(0xFF000000, firma.getRGB(35, 10));
        assertEquals(0xFF000000, firma.getRGB(35, 50));
    }

    @Test
    @Config(qualifiers = "land")
    public void asyncSignatureDialogShowsWithRoomForItsButtons() throws Exception {
        new Firma(activity).MostrarFirma_Async();
        Entorno.esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());

        int botones = dialogo.findViewById(R.id.lay_botones_firma).getHeight();
        assertTrue(botones > 0);
        assertTrue(dialogo.findViewById(R.id.vistaDialog_firma).getLayoutParams().height + botones
                <= activity.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void signatureLayoutDialogClosesOnCancel() {
        lib.showDialogFirma(activity);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialogo.findViewById(R.id.btn_aceptar_canvas));
        assertNotNull(dialogo.findViewById(R.id.lay_canvas));

        // The negative button must close the dialog once the looper has run.
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
    }
}
