package soft.pacific.mx.pspagocuenta;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alnolix.pclservice.PclService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import soft.pacific.mx.pspagocuenta.localmanager.DbLocalManager;
import soft.pacific.mx.pspagocuenta.localmanager.Metodos;
import stubs.pasarela.PasarelaServer;
import stubs.pos.PosServer;
import stubs.star.ImpresoraStarSimulada;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the POS stand-in, paired Bluetooth devices and their permissions,
 * the PCL service handed to bindService, and the settings row the app reads at login.
 */
public final class Entorno {

    public static final String MAC_PINPAD = "00:11:22:33:44:55";
    public static final String TERMINAL = "1001";

    private static HttpServer pos;
    private static HttpServer pasarela;
    private static ServiceController<PclService> pcl;
    private static final Set<BluetoothDevice> emparejados = new HashSet<>();
    private static volatile Thread impresoraStar;

    private Entorno() {
    }

    /** Starts the POS stand-in on a free port and returns its URL. */
    public static String iniciarPos() throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs do not collide.
        pos = PosServer.start(0);
        return "http://127.0.0.1:" + pos.getAddress().getPort() + "/Service.svc";
    }

    /** Starts the gateway stand-in on a free port and points the payment library at it. */
    public static void iniciarPasarela() throws Exception {
        pasarela = PasarelaServer.start(0);
        // This is a JVM-wide property, and it keeps its value after detener until the next start
        // overwrites it.
        System.setProperty("libpropago.url", "http://127.0.0.1:" + pasarela.getAddress().getPort() + "/");
    }

    /** Pairs a device with the phone, as the user does in the system settings. */
    public static BluetoothDevice emparejar(String mac, String nombre) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on every pairing, so both the older and the newer Bluetooth permission checks
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(nombre);
        emparejados.add(device);
        // The adapter gets the whole set each time, so earlier pairings stay. BluetoothDevice
        // equality is by address, so pairing a MAC twice keeps one entry.
        shadowOf(adapter).setBondedDevices(emparejados);
        return device;
    }

    /**
     * Pairs a Star printer and puts its stand-in at the far end of the Bluetooth socket StarIO
     * opens, a new socket for each connection (StarIO closes the shared one on releasePort).
     * StarIO lists a bonded device as a Star printer by its MAC's maker prefix (00:12:F3, 00:15:0E,
     * 8C:DE:52, 34:81:F4, 04:7F:0E, 00:11:62), whatever its name; the port name is "BT:" + name.
     */
    public static ImpresoraStarSimulada conectarImpresoraStar(String mac, String nombre) {
        BluetoothDevice device = emparejar(mac, nombre);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ImpresoraStarSimulada impresora = new ImpresoraStarSimulada();
        impresoraStar = new Thread(() -> {
            // The loop stops once detener clears impresoraStar or a later call replaces it. The
            // old thread then exits after its current connection.
            while (impresoraStar == Thread.currentThread()) {
                try {
                    ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
                    impresora.atender(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
                } catch (IOException e) {
                    // a connection cut short; the next one gets a new socket
                }
                // Clearing the shadow state makes the next createRfcommSocketToServiceRecord
                // return a new socket.
                ShadowBluetoothDevice.reset();
            }
        });
        // A daemon thread, so one blocked waiting on a socket never keeps the JVM alive.
        impresoraStar.setDaemon(true);
        impresoraStar.start();
        return impresora;
    }

    /**
     * Starts the PCL service and hands its binder to whoever binds it. Its pinpad bridge listens
     * on the fixed port Constantes.intPuerto (1087), which other runs on this machine use too, so
     * the bridge is opened here as soon as the port is free (the app's own call then finds it up).
     */
    public static PclService iniciarPclService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pcl = Robolectric.buildService(PclService.class).create();
        // Tries to open the bridge every 200 ms for up to 120 s, until serverStatus reports it up.
        for (long fin = System.currentTimeMillis() + 120000; !pcl.get().serverStatus(null); Thread.sleep(200)) {
            assertTrue("pinpad bridge port busy", System.currentTimeMillis() < fin);
            pcl.get().addDynamicBridgeLocal(1087, 0);
        }
        // Any bind to PclService then receives this running instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PclService.class),
                pcl.get().onBind(null));
        return pcl.get();
    }

    /** Saves the one "Empresa" settings row, in DbLocalManager.Save's column order. */
    public static void guardarConfiguracion(String urlPos, String macImpresora, int marca, int modelo) {
        DbLocalManager db = new DbLocalManager(RuntimeEnvironment.getApplication(), "dbPagoCuenta", null,
                new Metodos().version);
        // The 20 values are in Save's order: urlPos is both endpoint and endpoint2, the model is
        // index 14 and the brand is index 17.
        db.Save(Arrays.asList("Restaurante Prueba", "Reforma", "10", "Centro", "RFC010101AAA", "06000", urlPos,
                macImpresora, urlPos, "1", "CLI-0001", TERMINAL, "PP-1000001", MAC_PINPAD, String.valueOf(modelo),
                "cliente@correo.mx", "1", String.valueOf(marca), "0", "0"), 1, DbLocalManager.TABLA_EMPRESA);
    }

    /** Runs the main looper until the condition holds, for at most 60 seconds. */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 60000;
        while (true) {
            // The looper runs before each check, so posted main-thread work such as toasts and
            // callbacks can complete.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call())
                return;
            // Fails the test after 60 s instead of hanging it.
            assertTrue("timed out waiting", System.currentTimeMillis() < fin);
            Thread.sleep(50);
        }
    }

    /** Logs in on the login screen; returns the screen it started, or null. */
    public static Intent entrar(LoginActivity activity, String usuario, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) activity.findViewById(R.id.txtpass)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.btnEntrar).performClick();
        // Login either finishes the screen or shows a toast. In the toast case no activity starts
        // and null is returned.
        esperar(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the app's custom popup (alerta_custom) with this title. */
    public static Dialog popup(String titulo) throws Exception {
        esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Dismissed dialogs are skipped, so a popup that has already closed cannot satisfy the
            // wait.
            TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.lblTituloAlertCustom);
            return t != null && titulo.contentEquals(t.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Stops what the test started. */
    public static void detener() {
        if (pos != null)
            pos.stop(0);
        if (pasarela != null)
            pasarela.stop(0);
        pasarela = null;
        if (pcl != null)
            pcl.destroy();
        // The field is cleared before the interrupt, so the loop's identity check ends the thread
        // even though the interrupt is not otherwise handled.
        Thread star = impresoraStar;
        impresoraStar = null;
        if (star != null)
            star.interrupt();
        pos = null;
        pcl = null;
        // The next emparejar call starts a new bonded set.
        emparejados.clear();
    }
}
