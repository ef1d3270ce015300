package com.pelnonix.libpropago.mylibs;

import android.app.Activity;
import android.os.Looper;

import com.pelnonix.libpropago.models.TransResult;
import com.pelnonix.libpropago.models.respuesta_datos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import soft.pacific.mx.pspagocuenta.Entorno;
import stubs.pasarela.PasarelaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibPelnonixTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Entorno.iniciarPasarela();
        Entorno.iniciarPclService();
        Entorno.emparejar(Entorno.MAC_PINPAD, "PINPAD");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        Entorno.detener();
    }

    private LibPelnonix conectar(String clave) {
        LibPelnonix lib = new LibPelnonix(activity, "1", clave, 1001, "PP-1000001", Entorno.MAC_PINPAD);
        lib.inicializarServicioPelnonix();
        // Idling the main looper runs whatever the bind posted there, so validarPclService sees
        // the bound service.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("pinpad bridge not listening: port 1087 held by another process", lib.validarPclService());
        return lib;
    }

    private static List<String> pinpad() {
        List<String> mensajes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PinpadSimulado"))
            mensajes.add(item.msg);
        return mensajes;
    }

    @Test
    public void pinpadCallsReachThePinpad() throws Exception {
        LibPelnonix lib = conectar("CLI-0001");
        assertTrue(lib.validarConexiones());

        lib.MensajePelnonix(false);
        lib.CancelarVenta(false);
        lib.CodigoQ8(true);
        lib.CodigoZ10(true);
        lib.sincronizacion(true);
        Entorno.esperar(() -> ShadowToast.showedToast("Q800\u001CPINPAD SIMULADO\u001C1.0")
                && ShadowToast.showedToast("Z1000\u001CSIM0000000000001") && pinpad().contains("pantalla: SINCRONIZADO"));

        assertTrue(pinpad().contains("pantalla: PSM, PAYMENT SERVICE MEXICO"));
        // MensajePelnonix, CancelarVenta and sincronizacion (twice) each send the cancel command
        assertEquals(4, pinpad().stream().filter("operacion cancelada"::equals).count());
    }

    @Test
    public void pinpadActivationFailingOffTheMainThreadReturnsFalseAndToasts() throws Exception {
        LibPelnonix lib = new LibPelnonix(activity, "1", "CLI-0001", 1001, "PP-1000001", null);
        // With a null pinpad MAC the activation fails. Running it on its own thread covers the
        // off-main-thread path, and the FutureTask bounds the wait for its result to 30 seconds.
        FutureTask<Boolean> activacion = new FutureTask<>(lib::companionPinPad);
        new Thread(activacion).start();
        assertFalse(activacion.get(30, TimeUnit.SECONDS));
        Entorno.esperar(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void declinedSaleEndsOnThePinpadAndIsKeptForItsReference() throws Exception {
        LibPelnonix lib = conectar("CLI-0001");
        TransResult venta = lib.Solicitar_Venta(666.0, "REF-666");
        assertFalse(venta.getResult());
        assertEquals("DECLINADA", venta.getMsjError());
        // The pinpad log must show that it received C5405, showing the declined sale was ended on
        // the pinpad.
        assertTrue(pinpad().contains("recibido: C5405"));

        respuesta_datos datos = lib.Recuperar_Datos("REF-666");
        assertEquals(Integer.valueOf(3), datos.getStatus());
        assertEquals("400000******0010", datos.getTarjeta());

        assertTrue(lib.call_ws_ticket(datos.getId_transaccion().toString(), "cliente@correo.mx", true, "", "1001").getStatus());
        assertEquals("cliente@correo.mx", PasarelaServer.tickets().get(0).get("correo"));

        lib.releaseService();
        // releaseService must unbind the one connection that conectar made.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void wrongClientKeyIsRefusedBeforeTheCardIsRead() throws Exception {
        TransResult venta = conectar("CLAVE-MALA").Solicitar_Venta(100.0, "REF-100");
        assertFalse(venta.getResult());
        assertEquals("Cadena encriptada no valida", venta.getMsjError());
        // No pinpad message starting with "recibido: C51" means the key was refused before the
        // card read began.
        assertTrue(pinpad().stream().noneMatch(m -> m.startsWith("recibido: C51")));
    }
}
