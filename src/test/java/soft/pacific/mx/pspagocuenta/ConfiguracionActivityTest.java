package soft.pacific.mx.pspagocuenta;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import soft.pacific.mx.pspagocuenta.localmanager.DbLocalManager;
import soft.pacific.mx.pspagocuenta.localmanager.Metodos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    @After
    public void tearDown() {
        Entorno.detener();
    }

    /**
     * The generic findViewById returns the type the caller assigns to, so these helpers need no
     * casts.
     */
    private static TextView campo(ConfiguracionActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static Spinner spinner(ConfiguracionActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the value and taps the check icon next to it; waits for the icon to turn to the given color. */
    private static void verificar(ConfiguracionActivity activity, int campo, String valor, int icono, int color)
            throws Exception {
        campo(activity, campo).setText(valor);
        TextView lbl = campo(activity, icono);
        lbl.performClick();
        // The color resource is resolved to its ARGB value and polled against the label, because
        // the check finishes asynchronously.
        int esperado = activity.getResources().getColor(color);
        Entorno.esperar(() -> lbl.getCurrentTextColor() == esperado);
    }

    private static void guardar(ConfiguracionActivity activity) {
        // Clearing toasts first means the toast read after the click comes from this save.
        ShadowToast.reset();
        activity.findViewById(R.id.btnguardar).performClick();
    }

    @Test
    public void checksUrlsAndTerminalSavesTheRowAndShowsItWhenOpenedAgain() throws Exception {
        String url = Entorno.iniciarPos();
        ConfiguracionActivity activity = Robolectric.setupActivity(ConfiguracionActivity.class);
        campo(activity, R.id.edEmpresa).setText("Restaurante Prueba");
        verificar(activity, R.id.txtEndpoint, url, R.id.lblIconSuccessConfiguracion, R.color.colorSuccess);
        verificar(activity, R.id.txtEndpoint2, url, R.id.lblIconSuccessConfiguracion2, R.color.colorSuccess);
        // With both URLs passed, the terminal section is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyContentTerminal).getVisibility());
        verificar(activity, R.id.edTerminal, Entorno.TERMINAL, R.id.lblIconDatosTerminal, R.color.colorSuccess);
        assertEquals("CLI-0001", campo(activity, R.id.edClaveUsuario).getText().toString());
        assertEquals("PP-1000001", campo(activity, R.id.edNoSerie).getText().toString());

        guardar(activity);
        // Everything else is in place, so only the missing pinpad is reported.
        assertEquals("Debe de seleccionar la pinpad", ShadowToast.getTextOfLatestToast());

        Entorno.emparejar(Entorno.MAC_PINPAD, "iPP320");
        // The reload icon rereads the bonded devices, so the pinpad paired after the screen opened
        // can be selected at index 1.
        activity.findViewById(R.id.imageViewReloaBluetoothPinpad).performClick();
        spinner(activity, R.id.spinPinpad).setSelection(1);
        // The printer brand spinner stays on SIN_IMPRESORA, so no printer fields are required.
        assertEquals(EnumMarcaImpresora.SIN_IMPRESORA, spinner(activity, R.id.spinMarcaImpresora).getSelectedItem());
        guardar(activity);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new DbLocalManager on the same database name and version reads what the screen saved.
        DbLocalManager db = new DbLocalManager(RuntimeEnvironment.getApplication(), "dbPagoCuenta", null,
                new Metodos().version);
        db.setNAME_TABLA(DbLocalManager.TABLA_EMPRESA);
        Cursor fila = db.getData();
        assertEquals(1, fila.getCount());
        fila.moveToFirst();
        assertEquals("Restaurante Prueba", fila.getString(fila.getColumnIndex("empresa")));
        assertEquals(url, fila.getString(fila.getColumnIndex("endpoint2")));
        assertEquals("CLI-0001", fila.getString(fila.getColumnIndex("claveUsuario")));
        assertEquals(Entorno.MAC_PINPAD, fila.getString(fila.getColumnIndex("direccionBTPinpad")));
        // No printer is stored as brand 0.
        assertEquals(0, fila.getInt(fila.getColumnIndex("marcaImpresora")));

        // The intent started by the admin login opens the settings screen again, which must load
        // the saved values into each field and spinner.
        Intent admin = Entorno.entrar(Robolectric.setupActivity(LoginActivity.class), "admin", "admin123");
        ConfiguracionActivity otra = Robolectric.buildActivity(ConfiguracionActivity.class, admin).setup().get();
        assertEquals("Restaurante Prueba", campo(otra, R.id.edEmpresa).getText().toString());
        assertEquals(url, campo(otra, R.id.txtEndpoint).getText().toString());
        assertEquals(Entorno.TERMINAL, campo(otra, R.id.edTerminal).getText().toString());
        assertEquals(1, spinner(otra, R.id.spinPinpad).getSelectedItemPosition());
        assertEquals(0, spinner(otra, R.id.spinMarcaImpresora).getSelectedItemPosition());
    }

    @Test
    public void failedChecksAndMissingItemsAreListedInOneMessage() throws Exception {
        String url = Entorno.iniciarPos();
        ConfiguracionActivity activity = Robolectric.setupActivity(ConfiguracionActivity.class);
        guardar(activity);
        // With nothing checked, each requirement appears in order, joined by ", ", starting with a
        // capital.
        assertEquals("Debe de asegurar que la url de los servicios generales sea correcta, debe de asegurar que la url "
                + "para el guardado de movimientos sea correcta, debe de asegurar que la terminal sea correcta, "
                + "debe de seleccionar la pinpad", ShadowToast.getTextOfLatestToast());

        // This address fails the check, turning the icon to the error color and showing the
        // connection-unavailable toast.
        verificar(activity, R.id.txtEndpoint, "http://127.0.0.1:9/Service.svc", R.id.lblIconSuccessConfiguracion,
                R.color.colorError);
        assertEquals(activity.getString(R.string.msjConexionNoDisponible), ShadowToast.getTextOfLatestToast());
        verificar(activity, R.id.txtEndpoint2, url, R.id.lblIconSuccessConfiguracion2, R.color.colorSuccess);
        verificar(activity, R.id.edTerminal, "9", R.id.lblIconDatosTerminal, R.color.colorError);
        Dialog error = Entorno.popup(activity.getString(R.string.msjTituloAlertaErrorOperacion));
        assertEquals("La terminal 9 no existe", ((TextView) error.findViewById(R.id.lblMsjAlertCustom)).getText().toString());
        assertEquals("", campo(activity, R.id.edClaveUsuario).getText().toString());

        // Picking a brand adds the model and printer requirements. The second URL passed, so only
        // the first URL is still listed.
        spinner(activity, R.id.spinMarcaImpresora).setSelection(1);
        guardar(activity);
        assertEquals("Debe de asegurar que la url de los servicios generales sea correcta, debe de seleccionar el modelo "
                + "de la impresora, debe de seleccionar la impresora, debe de asegurar que la terminal sea correcta, "
                + "debe de seleccionar la pinpad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingABrandShowsItsModelsAndNoPrinterHidesTheChain() throws Exception {
        // Each selection is followed by idling the main looper, so the spinner's selection
        // listener runs before visibilities are read.
        ConfiguracionActivity activity = Robolectric.setupActivity(ConfiguracionActivity.class);
        Spinner marca = spinner(activity, R.id.spinMarcaImpresora);
        Spinner modelo = spinner(activity, R.id.spinModeloImpresora);
        marca.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyContenedorSpinnerModeloImpresora).getVisibility());
        modelo.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyImpresora).getVisibility());

        // Going back to index 0 hides both layouts and resets the model to its first entry.
        marca.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.lyContenedorSpinnerModeloImpresora).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyImpresora).getVisibility());
        assertEquals(0, modelo.getSelectedItemPosition());
    }
}
