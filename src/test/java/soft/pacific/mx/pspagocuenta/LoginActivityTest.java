/*
 * Covers the login screen's branches: which activity a successful login opens, the toasts for a
 * wrong password, empty fields or no network, and the redirect to settings when nothing is
 * configured. Entorno.guardarConfiguracion stores a settings row pointing at the POS server that
 * Entorno.iniciarPos starts. Entorno.entrar returns the intent LoginActivity started, or null when
 * none was started. tearDown stops the servers after each test.
 */
package soft.pacific.mx.pspagocuenta;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import soft.pacific.mx.pspagocuenta.Model.Usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        Entorno.detener();
    }

    @Test
    public void waiterReachesPaymentAndAdminReachesSettings() throws Exception {
        Entorno.guardarConfiguracion(Entorno.iniciarPos(), "", 0, 0);

        // A waiter login leads to the payment screen, and the user travels in the "UsActivo"
        // extra.
        Intent pago = Entorno.entrar(Robolectric.setupActivity(LoginActivity.class), "mesero", "1234");
        assertEquals(PagoCuentaActivity.class.getName(), pago.getComponent().getClassName());
        assertFalse(((Usuario) pago.getSerializableExtra("UsActivo")).isAdmin());

        // The admin login leads to settings instead, and this screen reads the user from a
        // different extra, "us".
        Intent config = Entorno.entrar(Robolectric.setupActivity(LoginActivity.class), "admin", "admin123");
        assertEquals(ConfiguracionActivity.class.getName(), config.getComponent().getClassName());
        assertTrue(((Usuario) config.getSerializableExtra("us")).isAdmin());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        Entorno.guardarConfiguracion(Entorno.iniciarPos(), "", 0, 0);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // A wrong password starts no activity, and the toast shows the text the POS server sent
        // back.
        assertEquals(null, Entorno.entrar(activity, "mesero", "mala"));
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAndNoNetworkShowTheirToastsAndNoSettingsOpensSettings() throws Exception {
        // With no settings row saved, pressing the enter button goes straight to settings, before
        // the fields are checked.
        LoginActivity sinConfig = Robolectric.setupActivity(LoginActivity.class);
        sinConfig.findViewById(R.id.btnEntrar).performClick();
        assertEquals(ConfiguracionActivity.class.getName(),
                shadowOf(sinConfig).getNextStartedActivity().getComponent().getClassName());

        // An endpoint is needed only so that the empty-field and network checks run; both fail
        // before any request would reach this address.
        Entorno.guardarConfiguracion("http://127.0.0.1:9/Service.svc", "", 0, 0);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.btnEntrar).performClick();
        // Both fields are left empty, so the "login required" toast is shown.
        assertEquals(activity.getString(R.string.msjInicioSesionrequerido), ShadowToast.getTextOfLatestToast());

        // With no active network, the same button shows the Wi-Fi/data message instead, even
        // though the fields are still empty, so the network check comes first here.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnEntrar).performClick();
        assertEquals(activity.getString(R.string.msjWifiDatosDeshabilitados), ShadowToast.getTextOfLatestToast());
    }
}
