package soft.pacific.mx.pspagocuenta;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InicializarLlavesTest {

    @After
    public void tearDown() {
        Entorno.detener();
    }

    @Test
    public void keysAreLoadedIntoThePinpadAndSuccessIsShown() throws Exception {
        Entorno.iniciarPasarela();
        Entorno.iniciarPclService();
        Entorno.emparejar(Entorno.MAC_PINPAD, "PINPAD");
        ConfiguracionActivity activity = Robolectric.setupActivity(ConfiguracionActivity.class);

        ((EditText) activity.findViewById(R.id.edTerminal)).setText(Entorno.TERMINAL);
        ((EditText) activity.findViewById(R.id.edClaveUsuario)).setText("CLI-0001");
        ((EditText) activity.findViewById(R.id.edNoSerie)).setText("PP-1000001");
        ((Spinner) activity.findViewById(R.id.spinPinpad)).setSelection(1);
        activity.findViewById(R.id.btnInicializarLlaves).performClick();
        Entorno.esperar(() -> ShadowDialog.getLatestDialog() != null);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msjTituloAlertaOperacionExitosa),
                ((TextView) popup.findViewById(R.id.lblTituloAlertCustom)).getText().toString());
        assertEquals("Llaves inicializadas", ((TextView) popup.findViewById(R.id.lblMsjAlertCustom)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("PinpadSimulado").stream().anyMatch(l -> l.msg.startsWith("recibido: Z11")));
    }
}
