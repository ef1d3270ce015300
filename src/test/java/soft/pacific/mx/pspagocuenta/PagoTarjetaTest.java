/*
 * Runs card sales from the payment screen and checks what reaches the gateway, the pinpad and the
 * POS, including a decline and a failed movement save. setUp starts the gateway; listo logs the
 * waiter in, can redirect URL 2 before the activity is built, and waits for the areas. cobrar
 * presses pay, answers the e-mail step of an approved sale, and returns the result popup.
 * PasarelaServer and PosServer keep the sales, tickets and movements they received, and the tests
 * read them back. tearDown stops the servers and restores the default time zone that a test may
 * have changed.
 */
package soft.pacific.mx.pspagocuenta;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import soft.pacific.mx.pspagocuenta.Model.Configuracion;
import stubs.pasarela.PasarelaServer;
import stubs.pos.PosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static soft.pacific.mx.pspagocuenta.PagoCuentaActivityTest.elegirMesa;
import static soft.pacific.mx.pspagocuenta.PagoCuentaActivityTest.fila;

/** Card sale from the payment screen and saving its movement on URL 2, with "Sin impresora". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PagoTarjetaTest {

    /**
     * The second POS started late by the retry test; null in the tests that never start it.
     */
    private HttpServer pos2;
    /**
     * Captured when the test instance is built, so tearDown can restore it after a test sets
     * another zone.
     */
    private final TimeZone zona = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Entorno.iniciarPasarela();
    }

    @After
    public void tearDown() {
        Entorno.detener();
        if (pos2 != null)
            pos2.stop(0);
        TimeZone.setDefault(zona);
    }

    /** Payment screen past its start-up checks; URL 2 is urlPos2 when given, else the POS of URL 1. */
    private PagoCuentaActivity listo(String urlPos2) throws Exception {
        Entorno.emparejar(Entorno.MAC_PINPAD, "iPP320");
        Intent intent = PagoCuentaActivityTest.sesionMesero();
        // The settings travel in the intent's "config" extra, so changing that copy before
        // building the activity sets URL 2 for this screen only.
        if (urlPos2 != null) {
            Configuracion config = (Configuracion) intent.getSerializableExtra("config");
            config.setEndPoint2(urlPos2);
            intent.putExtra("config", config);
        }
        PagoCuentaActivity activity = Robolectric.buildActivity(PagoCuentaActivity.class, intent).setup().get();
        // Accepting the devices-online popup is what lets the areas load.
        Entorno.popup(activity.getString(R.string.msjTituloAlertaDispositivosEnLinea)).findViewById(R.id.btnAceptarPopup).performClick();
        Entorno.esperar(() -> activity.spinArea.getCount() == 3);
        return activity;
    }

    /** Presses the pay button and, when the sale is approved, answers the e-mail dialog with this address. */
    private static Dialog cobrar(PagoCuentaActivity activity, String correo, int tituloPopup) throws Exception {
        activity.findViewById(R.id.btnPagoCuenta).performClick();
        if (correo != null) {
            // The e-mail step is the dialog that holds the signature buttons layout; waiting for
            // it, and not only for any dialog, skips earlier popups.
            Entorno.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.lay_botones_firma) != null);
            Dialog firma = ShadowDialog.getLatestDialog();
            TextView email = firma.findViewById(R.id.edtTxt_correo_electonico_firma);
            // The field comes prefilled with the customer address, and the signature canvas stays
            // hidden.
            assertEquals("cliente@correo.mx", email.getText().toString());
            assertEquals(View.GONE, firma.findViewById(R.id.lay_canvas_firma).getVisibility());
            email.setText(correo);
            ((ViewGroup) firma.findViewById(R.id.lay_botones_firma)).getChildAt(1).performClick();
        }
        return Entorno.popup(activity.getString(tituloPopup));
    }

    private static String mensaje(Dialog popup) {
        return ((TextView) popup.findViewById(R.id.lblMsjAlertCustom)).getText().toString();
    }

    /**
     * Counts the messages the pinpad logged that start with the given text.
     */
    private static long pinpad(String recibido) {
        return ShadowLog.getLogsForTag("PinpadSimulado").stream().filter(l -> l.msg.startsWith(recibido)).count();
    }

    @Test
    public void twoAccountsAndTipAreApprovedMarkedPaidAndTheMovementSaved() throws Exception {
        // paid in the afternoon: the phone's time zone puts the hour now at 15
        int horaUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes the local hour 15: with UTC at 3, (15 - 3 + 36) % 24 - 12 =
        // -12, so GMT-12 turns 03:00 into 15:00; the +36 keeps the dividend positive for any UTC
        // hour, and the result stays within -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - horaUtc + 36) % 24 - 12)));
        PagoCuentaActivity activity = listo(null);
        elegirMesa(activity, 1, 1, 2);
        fila(activity, 0, R.id.rowCheckBox).performClick();
        fila(activity, 1, R.id.rowCheckBox).performClick();
        ((TextView) activity.findViewById(R.id.edPropina)).setText("20");

        Dialog aprobada = cobrar(activity, "comensal@correo.mx", R.string.msjTituloAlertaTransaccionExitosa);
        // The gateway keeps each sale by its reference, which is read from the approved result the
        // activity holds.
        Map<String, String> venta = PasarelaServer.transaccion(activity.transResultImpr.getoRespuesta_iso().getReferencia());
        // A tip of 20 on 120.00 + 95.50 = 215.50 charges 235.50.
        assertEquals("235.50", venta.get("importe"));
        assertEquals("APROBADA: " + venta.get("aprobacion"), mensaje(aprobada));
        assertEquals("comensal@correo.mx", PasarelaServer.tickets().get(0).get("correo"));

        aprobada.findViewById(R.id.btnAceptarPopup).performClick();
        // The movement is saved after the popup is accepted, and the screen then drops the result
        // and reloads the areas.
        Entorno.esperar(() -> PosServer.movimientos().size() == 1 && activity.transResultImpr == null
                && activity.spinArea.getCount() == 3);
        JsonObject movimiento = PosServer.movimientos().get(0);
        // The movement carries the amount as a number, 235.5, not the two-decimal text shown.
        assertEquals("235.5", movimiento.get("importe").getAsString());
        assertEquals(venta.get("aprobacion"), movimiento.get("aprobacion").getAsString());
        String fechaHora = movimiento.get("fechaHora").getAsString();
        long guardado = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fechaHora).getTime();
        // The saved date and time must lie within two minutes of now in the zone set above.
        assertTrue(fechaHora, Math.abs(new Date().getTime() - guardado) < 120000);
        // The hour field equals the time part of fechaHora, everything after "yyyy-MM-dd ".
        assertEquals(fechaHora.substring(11), movimiento.get("hora").getAsString());
        assertEquals("0.00", ((TextView) activity.findViewById(R.id.lblCantidadTotal)).getText().toString());

        // After reselecting the table, both charged accounts show as paid.
        elegirMesa(activity, 1, 1, 2);
        assertEquals(View.VISIBLE, fila(activity, 0, R.id.textViewPagado).getVisibility());
        assertEquals(View.VISIBLE, fila(activity, 1, R.id.textViewPagado).getVisibility());
    }

    @Test
    public void declinedAmountShowsTheDeclineAndEndsTheSaleOnThePinpad() throws Exception {
        PagoCuentaActivity activity = listo(null);
        elegirMesa(activity, 1, 1, 2);
        fila(activity, 0, R.id.rowCheckBox).performClick();
        ((TextView) activity.findViewById(R.id.edPropina)).setText("546");

        // A 546 tip on the 120.00 account makes the total 666.00, which this test expects to be
        // declined; no e-mail step appears, so no address is passed.
        Dialog declinada = cobrar(activity, null, R.string.msjTituloAlertaErrorTransaccion);
        assertEquals("DECLINADA", mensaje(declinada));
        // the library ends the declined sale on the pinpad (C54 05) and asks for no voucher
        assertEquals(1, pinpad("recibido: C5405"));
        assertTrue(PasarelaServer.tickets().isEmpty());
        declinada.findViewById(R.id.btnAceptarPopup).performClick();
        // After the decline, the pay button keeps its charge label and the account stays unpaid.
        assertEquals(activity.getString(R.string.btnCobrar), ((TextView) activity.findViewById(R.id.btnPagoCuenta)).getText().toString());
        assertEquals(View.GONE, fila(activity, 0, R.id.textViewPagado).getVisibility());
    }

    @Test
    public void failedSaveOnUrl2IsRetriedByThePayButtonWithoutChargingAgain() throws Exception {
        int puerto;
        // The socket is closed right away, so nothing listens on this port until the second POS is
        // started on it.
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        PagoCuentaActivity activity = listo("http://127.0.0.1:" + puerto + "/Service.svc");
        elegirMesa(activity, 1, 1, 2);
        fila(activity, 1, R.id.rowCheckBox).performClick();

        cobrar(activity, "comensal@correo.mx", R.string.msjTituloAlertaTransaccionExitosa)
                .findViewById(R.id.btnAceptarPopup).performClick();
        // The sale is approved, but saving the movement on URL 2 fails and shows the operation
        // error.
        Entorno.popup(activity.getString(R.string.msjTituloAlertaErrorOperacion)).findViewById(R.id.btnAceptarPopup).performClick();
        TextView pagar = activity.findViewById(R.id.btnPagoCuenta);
        // The pay button now reads as save-movement, so the next press only retries the save.
        assertEquals(activity.getString(R.string.msjBotonGuardaMovimiento), pagar.getText().toString());
        // the charged account is unchecked and checked again before the retry
        fila(activity, 1, R.id.rowCheckBox).performClick();
        fila(activity, 1, R.id.rowCheckBox).performClick();
        assertEquals("95.50", ((TextView) activity.findViewById(R.id.lblCantidadTotal)).getText().toString());

        // The second POS starts on the same port URL 2 was set to.
        pos2 = PosServer.start(puerto);
        pagar.performClick();
        Entorno.esperar(() -> PosServer.movimientos().size() == 1 && activity.transResultImpr == null);
        assertEquals("95.5", PosServer.movimientos().get(0).get("importe").getAsString());
        assertEquals(activity.getString(R.string.btnCobrar), pagar.getText().toString());
        // One ticket at the gateway and one C51 message at the pinpad show that the retry saved
        // the movement without a second charge.
        assertEquals(1, PasarelaServer.tickets().size());
        assertEquals(1, pinpad("recibido: C51"));
    }
}
