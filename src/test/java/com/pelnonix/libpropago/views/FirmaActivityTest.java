package com.pelnonix.libpropago.views;

import android.content.Intent;
import android.widget.EditText;

import com.pelnonix.libpropago.R;
import com.sun.net.httpserver.HttpServer;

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

    private HttpServer pasarela;

    @After
    public void tearDown() {
        pasarela.stop(0);
    }

    @Test
    public void acceptSendsEmailAndSignatureAndCloses() throws Exception {
        pasarela = PasarelaServer.start(0);
        System.setProperty("libpropago.url", "http://127.0.0.1:" + pasarela.getAddress().getPort() + "/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmaActivity.class)
                .putExtra("folio", "7").putExtra("firmaElectrinca", false).putExtra("terminal", Entorno.TERMINAL);
        FirmaActivity activity = Robolectric.buildActivity(FirmaActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.edtTxt_correo_electonico)).setText("cliente@correo.mx");
        activity.findViewById(R.id.btn_aceptar_canvas).performClick();
        Entorno.esperar(activity::isFinishing);

        Map<String, String> ticket = PasarelaServer.tickets().get(0);
        assertEquals("7", ticket.get("folio"));
        assertEquals("cliente@correo.mx", ticket.get("correo"));
        assertFalse(ticket.get("firma_string").isEmpty());
    }
}
