/*
 * Login screen for the bill-payment app. A button tap checks connectivity, opens the local
 * database and loads the saved company configuration into config. If no endpoint is saved, it
 * sends the user to ConfiguracionActivity; otherwise it builds the web-service binding and starts
 * a LoadingTask in LOGIN mode. loginAdministrador parses a JSON login reply and routes admin users
 * (tipo "0" or "1") to configuration and other users to PagoCuentaActivity. The us field stays
 * null until a successful login, and the drawer handlers use it to decide which screens may open.
 */
package soft.pacific.mx.pspagocuenta;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import solbevia.com.pslibimpresoras.Enum.EnumCore;
import solbevia.com.pslibimpresoras.Enum.EnumTipoImpresora;

import soft.pacific.mx.pspagocuenta.Model.Configuracion;
import soft.pacific.mx.pspagocuenta.Model.Login;
import soft.pacific.mx.pspagocuenta.Model.Usuario;
import soft.pacific.mx.pspagocuenta.loading.LoadingTask;
import soft.pacific.mx.pspagocuenta.localmanager.DbLocalManager;
import soft.pacific.mx.pspagocuenta.localmanager.Metodos;
import soft.pacific.mx.pspagocuenta.mensajeToScreen.MensajeClass;
import soft.pacific.mx.pspagocuenta.serviciosweb.AMTBasicHttpBinding_IService;
import soft.pacific.mx.pspagocuenta.util.Util;

public class LoginActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView txtPass, txtUsuario;
    /**
     * Logged-in user; null until loginAdministrador accepts a reply, and each drawer handler
     * treats null as "not logged in".
     */
    Usuario us = null;
    /**
     * Cached configuration; getConfigData overwrites it only when the company table has a row, so
     * an empty table leaves the previous value, possibly null.
     */
    Configuracion config = null;
    /**
     * Created fresh on each valid login tap from the saved endpoint; loginAdministrador reads its
     * URL, so it must be set before a reply is handled.
     */
    AMTBasicHttpBinding_IService service = null;
    Intent ix = null;
    /**
     * Stays null until the login button is tapped; getConfigData dereferences it, so calling that
     * method earlier fails.
     */
    DbLocalManager lmanager = null;
    EnumCore enumCoreImpresion = new EnumCore();
    Util util = new Util();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().
                getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String fontPath = "fonts/fontawesome-webfont.ttf";
        setTitle(getString(R.string.title_activity_login));
        Typeface.createFromAsset(LoginActivity.this.getAssets(), fontPath);
        Button btnlogin = (Button) findViewById(R.id.btnEntrar);
        txtUsuario = (TextView) findViewById(R.id.txtUsuario);
        txtPass = (TextView) findViewById(R.id.txtpass);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog pd = null;
                DisplayMetrics display = new DisplayMetrics();
                getWindowManager().
                        getDefaultDisplay().
                        getMetrics(display);
                // Without mobile data or wifi nothing else runs; only the "disabled" toast is
                // shown.
                if (util.isNetDisponible(LoginActivity.this)) {//validar si tengo acceso a datos movil o a wifi
                    // Reopened on every tap with the version from Metodos, so the handle always
                    // matches the current schema version.
                    lmanager = new DbLocalManager(getApplicationContext(),
                            "dbPagoCuenta", null, new Metodos().version);
                    config = getConfigData();
                    // A missing row, a null endpoint or a whitespace-only endpoint all mean the
                    // app is not configured; finish() removes this screen so Back does not return
                    // here.
                    if (config == null || config.getEndPoint() == null || config.getEndPoint().trim().equals("")) {
                        Intent ix = new Intent(LoginActivity.this, ConfiguracionActivity.class);
                        startActivity(ix);
                        finish();
                    } else {
                        // Both fields must be non-empty and the config id positive. For example,
                        // with user and password typed but a stored ID of 0, the check fails and
                        // falls through to the "login required" toast below, because config is
                        // non-null.
                        if (!(txtPass.getText().toString().equals("")) && !txtUsuario.getText().toString().equals("") && (config.getId() > 0)) {
                            if (config != null && config.getId() > 0) {
                                service = new AMTBasicHttpBinding_IService(String.valueOf(config.getEndPoint()));
                                // pd is still null here; the task receives the service, this
                                // activity, the LOGIN mode and the progress message.
                                LoadingTask lt = new LoadingTask(service, LoginActivity.this, LoadingTask.LOGIN, pd, getString(R.string.msjIniciandoSesion));
                                lt.execute();
                            } else {
                                Intent ix = new Intent(LoginActivity.this, ConfiguracionActivity.class);
                                startActivity(ix);
                                finish();
                            }
                        } else {
                            if (config != null) {
                                MensajeClass.toast(getApplicationContext(), getString(R.string.msjInicioSesionrequerido)).show();
                            } else {
                                Intent ix = new Intent(LoginActivity.this, ConfiguracionActivity.class);
                                startActivity(ix);
                                finish();
                            }
                        }
                    }
                } else {
                    MensajeClass.toast(getApplicationContext(), getString(R.string.msjWifiDatosDeshabilitados)).show();
                }
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no inflated items shows an empty options menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent ix = null;
        // Unlike the drawer handler, this path opens the payment screen without checking us.
        if (id == R.id.nav_Pago_cuenta) {
            startActivity(new Intent(this, PagoCuentaActivity.class));
        } else if (id == R.id.nav_setting) {
            // Settings need a logged-in admin. A null us gives "not logged in", and a non-admin
            // gives "not authorized".
            if (us == null) {
                MensajeClass.toast(getApplicationContext(), "No se ha iniciado sesión").show();
            } else {
                if (us != null && us.isAdmin()) {
                    ix = new Intent(this, ConfiguracionActivity.class);
                    startActivity(ix);
                } else {
                    MensajeClass.toast(getApplicationContext(), "Usuario no autorizado ").show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The payment screen is only for logged-in non-admin users; an admin gets the "not
        // authorized" toast.
        if (id == R.id.nav_Pago_cuenta) {
            if (us == null) {
                MensajeClass.toast(getApplicationContext(), "No se ha iniciado sesión").show();
            } else {
                if (us != null && !us.isAdmin()) {
                    startActivity(new Intent(this, PagoCuentaActivity.class));
                } else {
                    MensajeClass.toast(getApplicationContext(), "Usuario no autorizado ").show();
                }
            }

        } else if (id == R.id.nav_setting) {
            if (us == null) {
                MensajeClass.toast(getApplicationContext(), "No se ha iniciado sesión").show();
            } else {
                if (us != null && us.isAdmin()) {
                    startActivity(new Intent(this, ConfiguracionActivity.class));
                } else {
                    MensajeClass.toast(getApplicationContext(), "Usuario no autorizado ").show();
                }
            }
        }
        // The drawer closes whichever item was chosen, even when only a toast was shown, and
        // returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Parses respuesta as JSON into Login. A non-zero idRespuesta shows the server message. A zero
     * one builds us from the reply's name and the typed user code, then opens a screen chosen by
     * tipo. An empty or null respuesta opens configuration instead. The config is reloaded first,
     * so the extras carry the latest saved values.
     */
    public void loginAdministrador(String respuesta, String url) {
        config = getConfigData();
        try {
            // An empty or null reply skips parsing and goes to the configuration branch at the
            // end.
            if (respuesta != null && !respuesta.equals("")) {
                JsonParser parser = new JsonParser();
                JsonElement mJson = parser.parse(respuesta);
                Gson gson = new Gson();
                Login loginData = gson.fromJson(mJson, Login.class);
                // Any non-zero idRespuesta counts as a rejected login, and the server's own
                // message is shown.
                if (loginData.getIdRespuesta() != 0) {
                    MensajeClass.toast(getApplicationContext(), loginData.getMensaje()).show();
                } else {

                    // Cleared before a new user is built, so a later failure does not leave a
                    // previous session's user in place.
                    us = null;
                    if (loginData.getIdRespuesta() != 0 && !Integer.valueOf(loginData.getUsuario().getTipo()).equals(0) && !Integer.valueOf(loginData.getUsuario().getTipo()).equals(1)) {
                        if ("".contains("1")) {
                            MensajeClass.toast(getApplicationContext(), "Caja ocupada").show();
                        } else if ("".contains("No existe ")) {
                            MensajeClass.toast(getApplicationContext(), "Caja no existe, favor de asignar alguna disponible ").show();
                            us = new Usuario();
                            if (loginData.getUsuario().getTipo().equals("1") || loginData.getUsuario().getTipo().equals("0")) {
                                us.setAdmin(true);
                            } else {
                                us.setAdmin(false);
                            }
                            us.setUsuario(loginData.getUsuario().getNombre());
                            us.setCodigo("0");
                            ix = new Intent(LoginActivity.this, ConfiguracionActivity.class);
                            ix.putExtra("url", service.getUrl());
                            ix.putExtra("us", us);
                            startActivity(ix);
                            finish();
                        }
                    } else {
                        // The code stored for the user is whatever is currently typed in the user
                        // field, not a value from the reply.
                        us = new Usuario();
                        us.setUsuario(loginData.getUsuario().getNombre());
                        us.setCodigo(txtUsuario.getText().toString());
                        if (loginData.getIdRespuesta() == 0) {
                            // Tipo is compared as a string: "0" or "1" makes an admin, who goes to
                            // configuration with the service URL, the config under the key
                            // "service" and the user. Any other value, such as "2", gives a
                            // non-admin sent to payment.
                            if (loginData.getUsuario().getTipo().equals("1") || loginData.getUsuario().getTipo().equals("0")) {
                                us.setAdmin(true);
                                ix = new Intent(LoginActivity.this, ConfiguracionActivity.class);
                                ix.putExtra("url", service.getUrl());
                                ix.putExtra("service", config);
                                ix.putExtra("us", us);
                                startActivity(ix);
                                finish();
                            } else {
                                us.setAdmin(false);
                                Intent i = new Intent(this, PagoCuentaActivity.class);
                                // The payment screen gets the user under "UsActivo", the
                                // configured endpoint as "url" and the whole configuration.
                                i.putExtra("UsActivo", us);
                                i.putExtra("url", config.getEndPoint());
                                i.putExtra("config", config);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            MensajeClass.toast(getApplicationContext(), loginData.getMensaje()).show();
                        }
                    }
                }
            } else {
                // Extras are attached only when a configuration exists; then the service URL and
                // the current us, possibly null, are passed along.
                Intent ix = new Intent(this, ConfiguracionActivity.class);
                if (config != null) {
                    ix.putExtra("url", service.getUrl());
                    ix.putExtra("service", config);
                    ix.putExtra("us", us);
                }
                startActivity(ix);
                finish();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            MensajeClass.toast(getApplicationContext(), getString(R.string.msjErrorNoHayResultado)).show();
        }
    }

    /**
     * Returns a long-duration toast without showing it; the caller must call show().
     */
    public Toast toast(String texto) {
        return Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG);
    }

    /**
     * Reads the company table through lmanager and maps the first row's columns by name onto a new
     * Configuracion. The method both assigns the config field and returns it.
     */
    public Configuracion getConfigData() {
        Cursor c;
        lmanager.setNAME_TABLA(DbLocalManager.TABLA_EMPRESA);
        c = lmanager.getData();
        // With zero rows, no new object is built and the method returns whatever config already
        // held.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                config = new Configuracion();
                config.setId(c.getInt(c.getColumnIndex("ID")));
                config.setEmpresa(c.getString(c.getColumnIndex("empresa")));
                config.setDomicilio(c.getString(c.getColumnIndex("domicilio")));
                config.setNumero(c.getString(c.getColumnIndex("numero")));
                config.setColonia(c.getString(c.getColumnIndex("colonia")));
                config.setRfc(c.getString(c.getColumnIndex("rfc")));
                config.setCp(c.getString(c.getColumnIndex("cp")));
                config.setEndPoint(c.getString(c.getColumnIndex("endpoint")));
                config.setImpresora(c.getString(c.getColumnIndex("Impresora")));
                config.setEndPoint2(c.getString(c.getColumnIndex("endpoint2")));
                config.setPuntoVenta(c.getString(c.getColumnIndex("puntoVenta")));
                config.setClaveUsuario(c.getString(c.getColumnIndex("claveUsuario")));
                config.setTerminal(c.getString(c.getColumnIndex("terminal")));
                config.setNumeroSeriePinpad(c.getString(c.getColumnIndex("numeroSeriePinpad")));
                config.setDireccionBTPinpad(c.getString(c.getColumnIndex("direccionBTPinpad")));
                config.setCorreoElectronicoPagoTarjeta(c.getString(c.getColumnIndex("correoElectronicoPagoTarjeta")));
                config.setProveedor(c.getString(c.getColumnIndex("proveedor")));

                // Printer brand and paper size are stored as integer ids and turned into enum
                // values by EnumCore.
                config.setEnumMarcaImpresora(enumCoreImpresion.getMarcaImpresoraById(c.getInt(c.getColumnIndex("marcaImpresora"))));
                config.setEnumPapelImpresora(enumCoreImpresion.getPapelImpresoraById(c.getInt(c.getColumnIndex("papelImpresora"))));
                // The printer connection type is fixed to Bluetooth whatever the table holds.
                config.setEnumTipoImpresora(EnumTipoImpresora.BLUETOOTH);

                // The model lookup needs the brand, so it must come after setEnumMarcaImpresora
                // above.
                config.setModeloImpresora(enumCoreImpresion.getModeloImpresoraById(config.getEnumMarcaImpresora(), c.getInt(c.getColumnIndex("modeloImpresora"))));

            }
        }
        // The cursor is closed on both the empty and the filled path before returning.
        c.close();
        return config;
    }

    /**
     * Reads the user field at call time, so it reflects any edits made after the button was
     * tapped.
     */
    public String getUsuario() {
        return txtUsuario.getText().toString();
    }

    /**
     * Returns the password text as currently typed; it is not stored anywhere else in this class.
     */
    public String getPassword() {
        return txtPass.getText().toString();
    }
}
