/*
 * Exercises the payment screen: the start-up device checks, the area, table and account lists, the
 * tip and total arithmetic, the account detail screen, cancelling, and the drawer menus. Most
 * tests go through listo, which logs the waiter in through LoginActivity, opens PagoCuentaActivity
 * with that intent, accepts the devices-online popup and waits for the three area entries.
 * elegirMesa and fila then pick a table and reach its account rows. The rows come from the POS
 * server that Entorno starts, with fixed amounts such as 120.00 and 95.50, which the assertions
 * rely on. PagoTarjetaTest reuses sesionMesero, elegirMesa and fila.
 */
package soft.pacific.mx.pspagocuenta;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import soft.pacific.mx.pspagocuenta.Model.Area;
import soft.pacific.mx.pspagocuenta.Model.Usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone tall enough to show a table's accounts under the payment form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PagoCuentaActivityTest {

    @After
    public void tearDown() {
        Entorno.detener();
    }

    /** The waiter logs in with "Sin impresora" set; the intent LoginActivity starts the payment screen with. */
    static Intent sesionMesero() throws Exception {
        // The empty string and two zeros are the extra settings that leave the app with no
        // printer.
        Entorno.guardarConfiguracion(Entorno.iniciarPos(), "", 0, 0);
        Entorno.iniciarPclService();
        return Entorno.entrar(Robolectric.setupActivity(LoginActivity.class), "mesero", "1234");
    }

    private PagoCuentaActivity abrir(Intent intent, int tituloPopup) throws Exception {
        // setup() runs create, start and resume, which launch the start-up checks; Entorno.popup
        // then gives the popup with this title, so the test fails if the checks end on another
        // one.
        PagoCuentaActivity activity = Robolectric.buildActivity(PagoCuentaActivity.class, intent).setup().get();
        Entorno.popup(activity.getString(tituloPopup));
        return activity;
    }

    private static void aceptar(Dialog popup, int boton) {
        popup.findViewById(boton).performClick();
    }

    /** Payment screen past its start-up checks with the areas loaded. */
    private PagoCuentaActivity listo() throws Exception {
        Entorno.emparejar(Entorno.MAC_PINPAD, "iPP320");
        // The pinpad is paired first, so the checks end at the devices-online popup rather than
        // the terminal error.
        PagoCuentaActivity activity = abrir(sesionMesero(), R.string.msjTituloAlertaDispositivosEnLinea);
        aceptar(Entorno.popup(activity.getString(R.string.msjTituloAlertaDispositivosEnLinea)), R.id.btnAceptarPopup);
        // Accepting the popup loads the areas asynchronously; the count of 3 covers the first
        // entry plus Salon and Terraza.
        Entorno.esperar(() -> activity.spinArea.getCount() == 3);
        return activity;
    }

    private static RecyclerView cuentas(PagoCuentaActivity activity) {
        return activity.findViewById(R.id.recyclerViewCuentasMesa);
    }

    static void elegirMesa(PagoCuentaActivity activity, int area, int mesa, int numCuentas) throws Exception {
        activity.spinArea.setSelection(area, false);
        // Draining the main looper lets the area's selection handler fill the table spinner before
        // a table is chosen from it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.spinMesas.setSelection(mesa, false);
        // Both counts are needed: the adapter count says the data arrived, and the child count
        // says the rows are laid out, which fila needs in order to find their view holders.
        Entorno.esperar(() -> cuentas(activity).getAdapter().getItemCount() == numCuentas
                && cuentas(activity).getChildCount() == numCuentas);
    }

    static View fila(PagoCuentaActivity activity, int posicion, int id) {
        // Pending layout or click handling is applied first; otherwise
        // findViewHolderForAdapterPosition can return null or a stale row.
        shadowOf(Looper.getMainLooper()).idle();
        return cuentas(activity).findViewHolderForAdapterPosition(posicion).itemView.findViewById(id);
    }

    private static String texto(PagoCuentaActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpChecksReachDevicesFoundAndAcceptingLoadsTheAreas() throws Exception {
        PagoCuentaActivity activity = listo();
        assertEquals("Salon", ((Area) activity.spinArea.getItemAtPosition(1)).getArea());
        assertEquals("Terraza", ((Area) activity.spinArea.getItemAtPosition(2)).getArea());
        // Once an area is loaded, the hint label is hidden, and the total starts at 0.00 with
        // nothing checked.
        assertEquals(View.GONE, activity.findViewById(R.id.lblHintArea).getVisibility());
        assertEquals("0.00", texto(activity, R.id.lblCantidadTotal));

        // The last dialog is kept so that a pause/resume cycle can be shown to open no new one;
        // resuming again must not rerun the device checks.
        Dialog ultimo = ShadowDialog.getLatestDialog();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the checks run on the first resume only", ultimo, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpairedPinpadOffersRetryAndLogOut() throws Exception {
        // No pinpad is paired, so the checks stop at the terminal error, whose accept button is
        // relabelled as a retry.
        PagoCuentaActivity activity = abrir(sesionMesero(), R.string.msjTituloAlertaErrorTerminal);
        Dialog error = Entorno.popup(activity.getString(R.string.msjTituloAlertaErrorTerminal));
        assertEquals(activity.getString(R.string.msjErrorTerminalEmparejamientoNoEncontrado),
                ((TextView) error.findViewById(R.id.lblMsjAlertCustom)).getText().toString());
        assertEquals(activity.getString(R.string.msjBotonTerminalNoEncontrada),
                ((TextView) error.findViewById(R.id.btnAceptarPopup)).getText().toString());
        // Cancel on the error leads to the logout confirmation, and accepting that finishes the
        // activity.
        aceptar(error, R.id.btnCancelarPopup);
        aceptar(Entorno.popup(activity.getString(R.string.msjTituloAlertaCerrarSesion)), R.id.btnAceptarPopup);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryAfterPairingThePinpadFindsTheDevices() throws Exception {
        PagoCuentaActivity activity = abrir(sesionMesero(), R.string.msjTituloAlertaErrorTerminal);
        // Pairing while the error is showing makes the retry on the accept button succeed, first
        // with terminal-online and then with devices-online.
        Entorno.emparejar(Entorno.MAC_PINPAD, "iPP320");
        aceptar(Entorno.popup(activity.getString(R.string.msjTituloAlertaErrorTerminal)), R.id.btnAceptarPopup);
        aceptar(Entorno.popup(activity.getString(R.string.msjTituloAlertaTerminalEnLinea)), R.id.btnAceptarPopup);
        Entorno.popup(activity.getString(R.string.msjTituloAlertaDispositivosEnLinea));
    }

    @Test
    public void areasTablesAndAccountsWithPaidOnesMarked() throws Exception {
        PagoCuentaActivity activity = listo();
        // Area 1 is Salon and table 1 has two unpaid accounts; the table spinner holds 3 entries,
        // its first one plus two tables.
        elegirMesa(activity, 1, 1, 2);
        assertEquals(3, activity.spinMesas.getCount());
        assertEquals("Cuenta - 101", ((TextView) fila(activity, 0, R.id.rowTextViewArticulo)).getText().toString());
        assertEquals("120.00", ((TextView) fila(activity, 0, R.id.rowTextViewPrecio)).getText().toString());
        assertEquals("95.50", ((TextView) fila(activity, 1, R.id.rowTextViewPrecio)).getText().toString());
        assertEquals(View.GONE, fila(activity, 0, R.id.textViewPagado).getVisibility());

        // Table 2 of Salon has a single account already paid, so its "paid" label shows and its
        // price block is hidden.
        elegirMesa(activity, 1, 2, 1);
        assertEquals(View.VISIBLE, fila(activity, 0, R.id.textViewPagado).getVisibility());
        assertEquals(View.GONE, fila(activity, 0, R.id.contentPrecio).getVisibility());

        // Terraza's table 2 has no accounts, while its spinner still holds 3 entries.
        elegirMesa(activity, 2, 2, 0);
        assertEquals(3, activity.spinMesas.getCount());

        elegirMesa(activity, 2, 1, 1);
        // Going back to the first area entry leaves only the table spinner's first entry, hides
        // the table hint and clears the accounts.
        elegirMesa(activity, 0, 0, 0);
        assertEquals(1, activity.spinMesas.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lblHintMesa).getVisibility());
    }

    @Test
    public void twoAccountsAndTenPercentTipGiveTheTotalAndPayNeedsACheckedAccount() throws Exception {
        PagoCuentaActivity activity = listo();
        elegirMesa(activity, 1, 1, 2);
        View pagar = activity.findViewById(R.id.btnPagoCuenta);
        // Pay is disabled until at least one account is checked.
        assertFalse(pagar.isEnabled());

        fila(activity, 0, R.id.rowCheckBox).performClick();
        fila(activity, 1, R.id.rowCheckBox).performClick();
        assertTrue(pagar.isEnabled());
        // Percent mode makes the tip follow the percentage: 10% of 120.00 + 95.50 = 215.50 gives
        // 21.55, and the total is 215.50 + 21.55 = 237.05.
        activity.findViewById(R.id.checkBoxPorcentaje).performClick();
        ((TextView) activity.findViewById(R.id.edPorcentajePropina)).setText("10");
        assertEquals("21.55", texto(activity, R.id.edPropina));
        assertEquals("237.05", texto(activity, R.id.lblCantidadTotal));

        // Unchecking both accounts brings the total back to 0.00 and disables pay again, with the
        // 10% still set.
        fila(activity, 0, R.id.rowCheckBox).performClick();
        fila(activity, 1, R.id.rowCheckBox).performClick();
        assertFalse(pagar.isEnabled());
        assertEquals("0.00", texto(activity, R.id.lblCantidadTotal));
    }

    @Test
    public void manualTipIsAddedAndClearedWhenSwitchingToPercent() throws Exception {
        PagoCuentaActivity activity = listo();
        elegirMesa(activity, 1, 1, 2);
        fila(activity, 1, R.id.rowCheckBox).performClick();
        ((TextView) activity.findViewById(R.id.edPropina)).setText("4.5");
        // A manual tip of 4.5 on the 95.50 account gives 100.00.
        assertEquals("100.00", texto(activity, R.id.lblCantidadTotal));

        // Switching to percent drops the manual tip, so the total goes back to 95.50; switching
        // back leaves the percentage field empty and adds no tip.
        activity.findViewById(R.id.checkBoxPorcentaje).performClick();
        assertEquals("95.50", texto(activity, R.id.lblCantidadTotal));
        activity.findViewById(R.id.checkBoxPorcentaje).performClick();
        assertEquals("", texto(activity, R.id.edPorcentajePropina));
        assertEquals("95.50", texto(activity, R.id.lblCantidadTotal));
    }

    @Test
    public void accountDetailListsItsItemsAndTotal() throws Exception {
        PagoCuentaActivity activity = listo();
        elegirMesa(activity, 1, 1, 2);
        // The show/hide icon of a row opens the detail screen; the intent it started is then built
        // into DetalleCuentaActivity by hand.
        fila(activity, 0, R.id.imageViewIconMostrarOcultar).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();

        DetalleCuentaActivity detalle = Robolectric.buildActivity(DetalleCuentaActivity.class, intent).setup().get();
        RecyclerView articulos = detalle.findViewById(R.id.recyclerViewArticuloCuenta);
        assertEquals(2, articulos.getAdapter().getItemCount());
        TextView primero = articulos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowTextViewArticulo);
        assertEquals("Tacos al pastor", primero.getText().toString());
        assertEquals("120.00", ((TextView) detalle.findViewById(R.id.textViewTotalCuenta)).getText().toString());
        // The title joins the table name and the account name upper-cased.
        assertEquals("Mesa 1 - CUENTA - 101", detalle.getSupportActionBar().getTitle().toString());

        // The action bar's home item closes the detail screen.
        shadowOf(detalle).clickMenuItem(android.R.id.home);
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void accountDetailOpensAgainOnADeviceWithACommaDecimalSeparator() throws Exception {
        Locale local = Locale.getDefault();
        // A locale with a comma decimal separator checks that amounts passed to the detail screen
        // are still read and shown with a dot; the old default is restored in finally.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            PagoCuentaActivity activity = listo();
            elegirMesa(activity, 1, 1, 2);
            // The detail is opened twice, so the second opening must read the same values as the
            // first.
            for (int vez = 0; vez < 2; vez++) {
                fila(activity, 0, R.id.imageViewIconMostrarOcultar).performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                DetalleCuentaActivity detalle = Robolectric.buildActivity(DetalleCuentaActivity.class, intent).setup().get();
                View primero = ((RecyclerView) detalle.findViewById(R.id.recyclerViewArticuloCuenta))
                        .findViewHolderForAdapterPosition(0).itemView;
                assertEquals("2.0", ((TextView) primero.findViewById(R.id.rowTextViewCantidad)).getText().toString());
                // The first item shows 2.0 units at a 90.00 price, while the account total stays
                // at 120.00.
                assertEquals("90.00", ((TextView) primero.findViewById(R.id.rowTextViewPrecio)).getText().toString());
                assertEquals("120.00", ((TextView) detalle.findViewById(R.id.textViewTotalCuenta)).getText().toString());
            }
            fila(activity, 0, R.id.rowCheckBox).performClick();
            // Checking the account after that still totals 120.00 on the payment screen.
            assertEquals("the pay button and the movement read the total back", "120.00",
                    texto(activity, R.id.lblCantidadTotal));
        } finally {
            Locale.setDefault(local);
        }
    }

    @Test
    public void aTableWhoseAccountsCannotBeFetchedShowsNone() throws Exception {
        PagoCuentaActivity activity = listo();
        elegirMesa(activity, 1, 1, 2);
        // The endpoint is changed on the running activity, and nothing answers at port 1, so
        // loading the next table's accounts fails.
        activity.config.setEndPoint("http://127.0.0.1:1/Service.svc");
        // The failed fetch must leave the list empty instead of keeping the two rows of the
        // previous table.
        elegirMesa(activity, 1, 2, 0);
    }

    @Test
    public void cancelResetsTheOperationAndReloadsTheAreas() throws Exception {
        PagoCuentaActivity activity = listo();
        elegirMesa(activity, 1, 1, 2);
        fila(activity, 0, R.id.rowCheckBox).performClick();
        // The current adapter is kept so that the wait below can tell a reloaded area list from
        // the old one.
        Object areas = activity.spinArea.getAdapter();

        activity.findViewById(R.id.btnCancelar).performClick();
        // Cancel builds a new adapter for the areas, so waiting for a different instance with 3
        // entries proves they were fetched again.
        Entorno.esperar(() -> activity.spinArea.getAdapter() != areas && activity.spinArea.getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reload, area, table, accounts, total and pay button are all back at their
        // starting state, and a second table can be paid from scratch.
        assertEquals(0, activity.spinArea.getSelectedItemPosition());
        assertEquals(1, activity.spinMesas.getCount());
        assertEquals(0, cuentas(activity).getAdapter().getItemCount());
        assertEquals("0.00", texto(activity, R.id.lblCantidadTotal));
        assertFalse(activity.findViewById(R.id.btnPagoCuenta).isEnabled());

        elegirMesa(activity, 1, 1, 2);
        fila(activity, 1, R.id.rowCheckBox).performClick();
        assertEquals("95.50", texto(activity, R.id.lblCantidadTotal));
    }

    @Test
    public void drawerMenusCheckTheSessionOnEachScreen() throws Exception {
        // With nobody logged in, both the payment and the settings entries only show the toast and
        // start no activity.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Menu menuLogin = ((NavigationView) login.findViewById(R.id.nav_view)).getMenu();
        menuLogin.performIdentifierAction(R.id.nav_Pago_cuenta, 0);
        assertEquals("No se ha iniciado sesión", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menuLogin.performIdentifierAction(R.id.nav_setting, 0);
        assertEquals("No se ha iniciado sesión", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // Settings hides the payment entry, and logging out from it returns to LoginActivity and
        // finishes the screen.
        ConfiguracionActivity config = Robolectric.setupActivity(ConfiguracionActivity.class);
        Menu menuConfig = ((NavigationView) config.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menuConfig.findItem(R.id.nav_Pago_cuenta).isVisible());
        menuConfig.performIdentifierAction(R.id.nav_cerrarsession, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertTrue(config.isFinishing());

        Intent intent = sesionMesero();
        // The waiter's payment screen hides settings, and its payment entry reopens this same
        // activity with REORDER_TO_FRONT as its only flag.
        PagoCuentaActivity mesero = abrir(intent, R.string.msjTituloAlertaErrorTerminal);
        Menu menuPago = ((NavigationView) mesero.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menuPago.findItem(R.id.nav_setting).isVisible());
        menuPago.performIdentifierAction(R.id.nav_Pago_cuenta, 0);
        Intent otra = shadowOf(mesero).getNextStartedActivity();
        assertEquals(PagoCuentaActivity.class.getName(), otra.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, otra.getFlags());
        menuPago.performIdentifierAction(R.id.nav_cerrarsession, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(mesero).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mesero.isFinishing());

        // The same session intent is reused with an admin user in "UsActivo"; the payment entry
        // then shows the not-authorized toast.
        Usuario admin = new Usuario();
        admin.setAdmin(true);
        PagoCuentaActivity administrador = abrir(new Intent(intent).putExtra("UsActivo", admin), R.string.msjTituloAlertaErrorTerminal);
        ((NavigationView) administrador.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Pago_cuenta, 0);
        assertEquals(administrador.getString(R.string.msjUsuarioNoAutorizado), ShadowToast.getTextOfLatestToast());

        // Without an intent carrying a session, the screen shows the no-session toast and finishes
        // during setup.
        PagoCuentaActivity sinSesion = Robolectric.buildActivity(PagoCuentaActivity.class).setup().get();
        assertEquals(sinSesion.getString(R.string.msjNosehaIniciadoSesion), ShadowToast.getTextOfLatestToast());
        assertTrue(sinSesion.isFinishing());
    }
}
