package com.pelnonix.libpropago.views;

import android.content.Intent;
import android.widget.EditText;

import com.pelnonix.libpropago.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import soft.pacific.mx.pspagocuenta.Entorno;
import stubs.pasarela.PasarelaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FirmaActivityTest {

    @After
    public void tearDown() {
        Entorno.detener();
    }

    @Test
    public void acceptSendsEmailAndSignatureAndCloses() throws Exception {
        Entorno.iniciarPasarela();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmaActivity.class)
                .putExtra("folio", "7").putExtra("firmaElectrinca", false).putExtra("terminal", Entorno.TERMINAL);
        FirmaActivity activity = Robolectric.buildActivity(FirmaActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.edtTxt_correo_electonico)).setText("cliente@correo.mx");
        activity.findViewById(R.id.btn_aceptar_canvas).performClick();
        // esperar idles the main looper until the screen finishes, and only then is the recorded
        // ticket read.
        Entorno.esperar(activity::isFinishing);

        Map<String, String> ticket = PasarelaServer.tickets().get(0);
        assertEquals("7", ticket.get("folio"));
        assertEquals("cliente@correo.mx", ticket.get("correo"));
        // Nothing is drawn on the canvas, yet a signature string must still be sent.
        assertFalse(ticket.get("firma_string").isEmpty());
    }
}
