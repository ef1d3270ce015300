/*
 * Drives the settings screen's key-initialization button under Robolectric and checks the result
 * popup, the pinpad traffic and the logs. Each test first starts the gateway and PCL service
 * through Entorno, or its own local HTTP server, and pairs the pinpad. It then opens
 * ConfiguracionActivity and calls inicializarLlaves, which fills the fields, clicks the button and
 * returns the latest dialog. tearDown stops whatever Entorno started, so tests don't share servers
 * or pairings.
 */
package soft.pacific.mx.pspagocuenta;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnonix.libpropago.mylibs.GeneralHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InicializarLlavesTest {

    @After
    public void tearDown() {
        // Runs after each test, even a failed one, so the next test starts with no gateway, PCL
        // service or pairing left over.
        Entorno.detener();
    }

    /** Fills the settings the key initialization reads, presses its button and returns its popup. */
    private static Dialog inicializarLlaves(ConfiguracionActivity activity) throws Exception {
        ((EditText) activity.findViewById(R.id.edTerminal)).setText(Entorno.TERMINAL);
        ((EditText) activity.findViewById(R.id.edClaveUsuario)).setText("CLI-0001");
        ((EditText) activity.findViewById(R.id.edNoSerie)).setText("PP-1000001");
        ((Spinner) activity.findViewById(R.id.spinPinpad)).setSelection(1);
        // The click starts the work in the background, so the dialog may not exist yet when
        // performClick returns.
        activity.findViewById(R.id.btnInicializarLlaves).performClick();
        // Polls until Robolectric has recorded any dialog; the returned popup is whichever one
        // appeared first after the click.
        Entorno.esperar(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void keysAreLoadedIntoThePinpadAndSuccessIsShown() throws Exception {
        Entorno.iniciarPasarela();
        Entorno.iniciarPclService();
        Entorno.emparejar(Entorno.MAC_PINPAD, "PINPAD");
        ConfiguracionActivity activity = Robolectric.setupActivity(ConfiguracionActivity.class);

        Dialog popup = inicializarLlaves(activity);
        assertEquals(activity.getString(R.string.msjTituloAlertaOperacionExitosa),
                ((TextView) popup.findViewById(R.id.lblTituloAlertCustom)).getText().toString());
        assertEquals("Llaves inicializadas", ((TextView) popup.findViewById(R.id.lblMsjAlertCustom)).getText().toString());
        // Proves the key actually reached the pinpad: the pinpad logs each message it gets with
        // the "recibido: " prefix, and a Z11 message appears only if the load step ran.
        assertTrue(ShadowLog.getLogsForTag("PinpadSimulado").stream().anyMatch(l -> l.msg.startsWith("recibido: Z11")));
    }

    @Test
    public void gatewayGetsThePinpadAnswerAsReadAndNoLogHoldsTheKeys() throws Exception {
        Entorno.iniciarPasarela();
        Entorno.iniciarPclService();
        Entorno.emparejar(Entorno.MAC_PINPAD, "PINPAD");
        inicializarLlaves(Robolectric.setupActivity(ConfiguracionActivity.class));

        // The gateway side logs under the tag "LOCAL: ", and the request must carry the pinpad's
        // Z10 answer hex-encoded, exactly as the pinpad returned it.
        assertTrue(ShadowLog.getLogsForTag("LOCAL: ").stream().anyMatch(l -> l.msg.contains(
                "<respuestaZ10>" + GeneralHelper.toHex("Z1000\u001CSIM0000000000001") + "</respuestaZ10>")));
        // Takes the key text from the first Z11 message the pinpad logged, dropping the
        // 13-character "recibido: Z11" prefix.
        String llave = ShadowLog.getLogsForTag("PinpadSimulado").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("recibido: Z11")).findFirst().get().substring("recibido: Z11".length());
        // Only the pinpad's own log may hold the key; every other tag is searched for the key
        // hex-encoded once and twice, so neither encoding may be written to any app or library
        // log.
        assertTrue(ShadowLog.getLogs().stream().filter(l -> !"PinpadSimulado".equals(l.tag))
                .noneMatch(l -> l.msg.contains(GeneralHelper.toHex(llave))
                        || l.msg.contains(GeneralHelper.toHex(GeneralHelper.toHex(llave)))));
    }

    @Test
    public void gatewayTimeoutIsShownAsAnError() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below to build the URL.
        HttpServer pasarela = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pasarela.createContext("/", ex -> {
            // Only the key-initialization path gets the hex-encoded reply with status 1 and
            // comment "timeout"; every other path gets a plain "OK".
            byte[] r = (ex.getRequestURI().getPath().endsWith("inicializar_llaves.ashx")
                    ? GeneralHelper.toHex("<respuesta_iso><status>1</status><status_comentario>timeout</status_comentario></respuesta_iso>")
                    : "OK").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        pasarela.start();
        // Points the library at this server; it has to be set before the activity is created and
        // the button pressed.
        System.setProperty("libpropago.url", "http://127.0.0.1:" + pasarela.getAddress().getPort() + "/");
        try {
            Entorno.iniciarPclService();
            Entorno.emparejar(Entorno.MAC_PINPAD, "PINPAD");
            ConfiguracionActivity activity = Robolectric.setupActivity(ConfiguracionActivity.class);

            Dialog popup = inicializarLlaves(activity);
            assertEquals(activity.getString(R.string.msjTituloAlertaErrorOperacion),
                    ((TextView) popup.findViewById(R.id.lblTituloAlertCustom)).getText().toString());
            // The popup shows the gateway's comment followed by "(2)", and the title is the
            // operation-error one rather than success.
            assertEquals("timeout(2)", ((TextView) popup.findViewById(R.id.lblMsjAlertCustom)).getText().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            pasarela.stop(0);
        }
    }
}
