package soft.pacific.mx.pspagocuenta;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import HPRTAndroidSDK.HPRTPrinterHelper;
import soft.pacific.mx.pspagocuenta.Enum.TipoModal;
import stubs.star.ImpresoraStarSimulada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ImprimirTicketTest {

    /**
     * The 00:12:F3 prefix makes StarIO list this bonded device as a Star printer; the Ecline MAC
     * has no such prefix.
     */
    private static final String MAC_STAR = "00:12:F3:00:00:01";
    private static final String MAC_ECLINE = "66:55:44:33:22:11";
    /** The ticket's rows for Mesa 1's account 101 with no tip, on 2" paper. */
    private static final String[] FILAS = {"       Restaurante Prueba       \n", fila("Mesa: Mesa 1", ""),
            fila("Cuenta - 101", "120.00"), fila("2.0 Tacos al pastor", "90.00"), fila("1.0 Agua de horchata", "30.00"),
            fila("Subtotal", "120.00"), fila("Propina", "0.00"), fila("Total", "120.00")};
    /**
     * The copy mark, centred in a 32-column line.
     */
    private static final String COPIA = "             COPIA              \n";

    private PagoCuentaActivity activity;

    @Before
    public void setUp() {
        HPRTPrinterHelper.impreso.clear();
    }

    @After
    public void tearDown() {
        Entorno.detener();
    }

    /**
     * Pads the left text to 22 columns and right-aligns the right text in 10, giving a 32-column
     * line. For example, fila("Total", "120.00") is "Total", 17 spaces, 4 spaces, then "120.00".
     */
    private static String fila(String izquierda, String derecha) {
        return String.format("%-22s%10s\n", izquierda, derecha);
    }

    /** Logs the waiter in with this printer set, passes the start-up checks and checks Mesa 1's account 101. */
    private void cuentaMarcada(String mac, int marca, int modelo) throws Exception {
        // The settings row must be saved before login, since the app reads it there. Brand 1 is
        // used with the Star MAC, 2 with the Ecline one and 0 with no printer.
        Entorno.guardarConfiguracion(Entorno.iniciarPos(), mac, marca, modelo);
        Entorno.iniciarPclService();
        Entorno.emparejar(Entorno.MAC_PINPAD, "iPP320");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.txtUsuario)).setText("mesero");
        ((TextView) login.findViewById(R.id.txtpass)).setText("1234");
        login.findViewById(R.id.btnEntrar).performClick();
        Entorno.esperar(login::isFinishing);
        activity = Robolectric.buildActivity(PagoCuentaActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        popup(R.string.msjTituloAlertaDispositivosEnLinea).findViewById(R.id.btnAceptarPopup).performClick();
        // Areas load asynchronously, so the wait holds until the area spinner has its three
        // entries.
        Entorno.esperar(() -> activity.spinArea.getCount() == 3);
        PagoCuentaActivityTest.elegirMesa(activity, 1, 1, 2);
        PagoCuentaActivityTest.fila(activity, 0, R.id.rowCheckBox).performClick();
        // Checking the account's first row brings the total to 120.00.
        assertEquals("120.00", texto(R.id.lblCantidadTotal));
    }

    /** Waits for the app's popup with this title. */
    private Dialog popup(int titulo) throws Exception {
        Entorno.esperar(() -> {
            Dialog popup = ShadowDialog.getLatestDialog();
            TextView texto = popup == null ? null : popup.findViewById(R.id.lblTituloAlertCustom);
            // Matches the title against the string resource, so only the expected popup ends the
            // wait.
            return texto != null && popup.isShowing() && texto.getText().toString().equals(activity.getString(titulo));
        });
        return ShadowDialog.getLatestDialog();
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void esperarPantallaInicial() throws Exception {
        // After the operation closes, the screen returns to a zero total, an empty account list,
        // the first area and the charge label.
        Entorno.esperar(() -> texto(R.id.lblCantidadTotal).equals("0.00")
                && ((RecyclerView) activity.findViewById(R.id.recyclerViewCuentasMesa)).getAdapter().getItemCount() == 0);
        assertEquals(0, activity.spinArea.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.btnCobrar), texto(R.id.btnPagoCuenta));
    }

    @Test
    public void starPrinterFoundAtStartPrintsTheTicketThenTheCopyAndTheScreenResets() throws Exception {
        ImpresoraStarSimulada impresora = Entorno.conectarImpresoraStar(MAC_STAR, "Star mPOP");
        cuentaMarcada(MAC_STAR, 1, 1);

        activity.imprimir(TipoModal.IMPRIMIR_TICKET);
        Dialog copia = popup(R.string.msjTituloAlertaImprimirCopiaTicket);
        // the stand-in may still be reading the last bytes StarIO wrote
        Entorno.esperar(() -> Arrays.stream(FILAS).allMatch(impresora.getImpreso()::contains));
        String ticket = impresora.getImpreso();
        // The first printing has no copy mark, and the button switches to the reprint label while
        // the copy popup waits.
        assertFalse(ticket.contains(COPIA));
        assertEquals(activity.getString(R.string.msjBotonReimprimirVoucher), texto(R.id.btnPagoCuenta));

        copia.findViewById(R.id.btnAceptarPopup).performClick();
        esperarPantallaInicial();
        // Only the text after the first ticket is searched, so the account row found there belongs
        // to the copy.
        Entorno.esperar(() -> impresora.getImpreso().substring(ticket.length()).contains(FILAS[2]));
        assertTrue(impresora.getImpreso().substring(ticket.length()).contains(COPIA));
    }

    @Test
    public void eclinePrinterGetsTheSameRows() throws Exception {
        Entorno.emparejar(MAC_ECLINE, "MPT-II");
        cuentaMarcada(MAC_ECLINE, 2, 1);

        activity.imprimir(TipoModal.IMPRIMIR_TICKET);
        popup(R.string.msjTituloAlertaImprimirCopiaTicket);
        for (String fila : FILAS)
            assertTrue(fila, HPRTPrinterHelper.impreso.contains(fila));
    }

    @Test
    public void printerNoLongerPairedGivesThePrinterErrorAndTheReprintLabel() throws Exception {
        Entorno.conectarImpresoraStar(MAC_STAR, "Star mPOP");
        cuentaMarcada(MAC_STAR, 1, 1);
        // The Star printer is unpaired after login, once the start-up checks have passed, so the
        // search at print time fails.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> emparejados = new HashSet<>(adapter.getBondedDevices());
        emparejados.remove(adapter.getRemoteDevice(MAC_STAR));
        shadowOf(adapter).setBondedDevices(emparejados);

        activity.imprimir(TipoModal.IMPRIMIR_TICKET);
        Dialog error = popup(R.string.msjTituloAlertaErrorImpresora);
        assertEquals(activity.getString(R.string.msjErrorBuscarImpresora),
                ((TextView) error.findViewById(R.id.lblMsjAlertCustom)).getText().toString());
        assertEquals(activity.getString(R.string.msjBotonReimprimirVoucher), texto(R.id.btnPagoCuenta));
    }

    @Test
    public void noPrinterClosesTheOperationWithoutPrinting() throws Exception {
        // An empty printer MAC with brand 0 is the no-printer setup.
        cuentaMarcada("", 0, 0);

        activity.imprimir(TipoModal.IMPRIMIR_TICKET);
        esperarPantallaInicial();
        // With no printer set, nothing reaches the HPRT buffer and the screen still resets.
        assertTrue(HPRTPrinterHelper.impreso.isEmpty());
    }
}
