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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import soft.pacific.mx.pspagocuenta.Entorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmaDialogosTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final LibPelnonix lib = new LibPelnonix(activity, "1", "CLI-0001", 1001, "PP-1000001", Entorno.MAC_PINPAD);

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
        Button aceptar = (Button) ((ViewGroup) dialogo.findViewById(R.id.lay_botones_firma)).getChildAt(1);
        assertEquals("Aceptar", aceptar.getText().toString());
        aceptar.performClick();

        Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(dialogo.isShowing());
        byte[] png = Base64.getMimeDecoder().decode(ShadowToast.getTextOfLatestToast());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void signatureLayoutDialogClosesOnCancel() {
        lib.showDialogFirma(activity);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialogo.findViewById(R.id.btn_aceptar_canvas));
        assertNotNull(dialogo.findViewById(R.id.lay_canvas));

        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
    }
}
