package soft.pacific.mx.pspagocuenta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelnonix.libpropago.models.TransResult;
import com.pelnonix.libpropago.models.respuesta_datos;
import com.pelnonix.libpropago.mylibs.LibPelnonix;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import HPRTAndroidSDK.HPRTPrinterHelper;
import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;

import soft.pacific.mx.pspagocuenta.Enum.TipoModal;
import soft.pacific.mx.pspagocuenta.Enum.TipoOperacionPagoTarjeta;
import soft.pacific.mx.pspagocuenta.Model.Area;
import soft.pacific.mx.pspagocuenta.Model.Configuracion;
import soft.pacific.mx.pspagocuenta.Model.Cuenta;
import soft.pacific.mx.pspagocuenta.Model.DatosRegresados;
import soft.pacific.mx.pspagocuenta.Model.Mesa;
import soft.pacific.mx.pspagocuenta.Model.Movimiento;
import soft.pacific.mx.pspagocuenta.Model.Total;
import soft.pacific.mx.pspagocuenta.Model.Usuario;
import soft.pacific.mx.pspagocuenta.adapter.AdapterArea;
import soft.pacific.mx.pspagocuenta.adapter.AdapterCuenta;
import soft.pacific.mx.pspagocuenta.adapter.AdapterMesa;
import soft.pacific.mx.pspagocuenta.fontawesome.FontIconDrawable;
import soft.pacific.mx.pspagocuenta.fontawesome.TextDrawable;
import soft.pacific.mx.pspagocuenta.impresion.starBluetooth.Imprimir;
import soft.pacific.mx.pspagocuenta.loading.LoadingTask;
import soft.pacific.mx.pspagocuenta.mensajeToScreen.MensajeClass;
import soft.pacific.mx.pspagocuenta.serviciosweb.AMTBasicHttpBinding_IService;
import soft.pacific.mx.pspagocuenta.util.Impresora;
import soft.pacific.mx.pspagocuenta.util.RandomString;

public class PagoCuentaActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Usuario us;
    public Spinner spinArea, spinMesas;
    TextView lblHintArea, lblHintMesa, lbltotal, lblCantidadTotal;
    EditText edPropina;
    Button btnPagoCuenta;

    /**
     * Read from the "UsActivo" intent extra on every onResume. onNavigationItemSelected asks it
     * isAdmin to decide whether the payment screen may be reopened.
     */
    Usuario usuario;
    /**
     * Stays null until onResume reads the "config" extra. The printer check, the PCL check, the
     * table listener, library setup, movement saving and printing all read it, so none of them may
     * run before that.
     */
    Configuracion config= null;
    /**
     * service serves LoadingTask and is rebuilt from config.getEndPoint on each table choice; the
     * first one is built from the "url" extra instead. service2 is built once from
     * config.getEndPoint2 and is used only by GuardarMovimiento to save the movement.
     */
    AMTBasicHttpBinding_IService service, service2;
    /**
     * df always uses US symbols with no grouping, so 1234.5 becomes "1234.50". The total label is
     * parsed back with Double.valueOf by the charge button and both tasks, so it must stay in that
     * form. dfPropina groups thousands with the device locale's symbols and only fills the tip
     * field in percentage mode.
     */
    DecimalFormat df, dfPropina, dfPropinaIntString;
    /**
     * Guards onResume so the services are built and the printer check starts at most once per
     * activity instance, even though onResume runs on every return to the screen.
     */
    Boolean cargoDatos = false;
    LoadingTask loadingTask;
    AdapterCuenta adapterCuenta;
    RecyclerView recyclerViewCuentasMesa;
    Button btnCancelar;
    /**
     * totalD is subTotalD plus propinaD. sumaTotales sets totalD and subTotalD. propinaD comes
     * from the tip field watcher in amount mode or from the percentage in percentage mode.
     * imprimir formats all three for the ticket.
     */
    double totalD = 0;
    double subTotalD = 0;
    double propinaD = 0;

    /*Custom Alert */
    Dialog popup;
    ImageView imgIconMsjError;
    TextView lblTituloAlertCustom, lblMsjAlertCustom;
    Button btnAceptarPopup, btnCancelarPopup;

    /**
     * imprimir sets this to true before each print. habilitarReimprimirTicket picks the reprint
     * button label from it.
     */
    public Boolean habilitarCopiaTicket = true;

    /**
     * "HH" is a 24-hour clock, so 15:30 is written as "15:30:00".
     */
    SimpleDateFormat formatoFechaHora_TC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Together with formatoFechaHora_TC these split one Date into the date and time text fields of
     * the saved Movimiento.
     */
    SimpleDateFormat formatoFecha_TC = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatoHora_TC = new SimpleDateFormat("HH:mm:ss");


    /*********** Pago con tarjeta */
    LibPelnonix oPelnonix;
    /**
     * Holds the result of the last card sale attempt, null included. GuardarMovimiento builds the
     * movement from it, the success check after saving reads its status, and imprimir passes it to
     * the ticket. finalizarOperacion clears it.
     */
    TransResult transResultImpr;

    /**
     * Holds the stage of the card flow. The charge button starts a new sale only from SIN_DEFINIR.
     * From any other stage it resumes that stage: it retries the save after a failed
     * GuardarMovimiento or prints again from IMPRIMIR_TICKET.
     */
    TipoOperacionPagoTarjeta etapaProcesoPagoTarjeta = TipoOperacionPagoTarjeta.SIN_DEFINIR;

    /**
     * Holds the accounts ticked for the current charge, added and removed by clickListener.
     * agregarCuentasPagadas replaces it after an approved sale, and defaultValues replaces it as
     * well.
     */
    List<Cuenta> lstCuentasSeleccioandas = new ArrayList<>();
    /**
     * Holds the accounts charged during the life of this activity. finalizarOperacion does not
     * clear it, so validaestatusCuenta can still flag those accounts as paid when their table is
     * loaded again.
     */
    List<Cuenta> lstCuentasPagadas = new ArrayList<>();

    /**
     * These are placeholder entries with an empty code that sit at position 0 of the area and
     * table spinners. Because of them, listeners treat position 0 as "nothing chosen".
     */
    Area hintArea;
    Mesa hintMesa;
    /**
     * Holds the parsed account list and totals of the selected table. clickListener, sumaTotales,
     * esCuentaSeleccionada and printing all read it, and it is null whenever no table data is
     * loaded.
     */
    Total totalMesa;

    /**
     * Counts how many times c occurs in str by checking each character in turn. For example,
     * "12.5" with '.' gives 1. str must not be null.
     */
    public int countChar(String str, char c)
    {
        int count = 0;

        for(int i=0; i < str.length(); i++)
        {    if(str.charAt(i) == c)
            count++;
        }

        return count;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_pago_cuenta);
        setTitle(getString(R.string.nombre_aplicacion));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lblHintArea = (TextView) findViewById(R.id.lblHintArea);
        lblHintMesa = (TextView) findViewById(R.id.lblHintMesa);
        lbltotal = (TextView) findViewById(R.id.lblTotal);
        lblCantidadTotal = (TextView) findViewById(R.id.lblCantidadTotal);

        spinArea = (Spinner) findViewById(R.id.spinArea);
        spinMesas = (Spinner) findViewById(R.id.spinMesas);

        edPropina = (EditText) findViewById(R.id.edPropina);
        edPorcentajePropina = (EditText) findViewById(R.id.edPorcentajePropina);

        btnPagoCuenta = (Button) findViewById(R.id.btnPagoCuenta);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);


        recyclerViewCuentasMesa= (RecyclerView) findViewById(R.id.recyclerViewCuentasMesa);

        checkBoxPorcentaje = (CheckBox) findViewById(R.id.checkBoxPorcentaje);

        // The account list scrolls vertically. setHasFixedSize tells the RecyclerView that adapter
        // changes do not resize the list view itself.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerViewCuentasMesa.setLayoutManager(llm);
        recyclerViewCuentasMesa.setHasFixedSize(true);

        // The charge button stays disabled until habilitarPropina finds a ticked account on a
        // chosen table.
        btnPagoCuenta.setEnabled(false);

        // df uses Locale.US, so the total always has a dot decimal, whatever the device locale is.
        df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        dfPropina = new DecimalFormat("##,##0.00");
        dfPropinaIntString = new DecimalFormat("#0000000");


        // The font provides the icon glyphs that the hint and total labels show as text.
        final Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        lblHintArea.setTypeface(font);
        lblHintMesa.setTypeface(font);
        lbltotal.setTypeface(font);

        // The area hint label is shown only while a real area is selected, as in the area
        // listener.
        lblHintArea.setVisibility(View.GONE);

        // Both hints have an empty code. llenarMesas relies on this to avoid inserting the table
        // hint twice.
        hintArea = new Area("",getString(R.string.lblArea),null);
        hintMesa = new Mesa("",getString(R.string.lblMesa));

        // This is the alphabet that PagoTarjetaCuentaMesa draws its random sale reference from.
        simbolosReferencia = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";

        // On Lollipop and later the shadow view is hidden. On older versions it stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View shadow = findViewById(R.id.shadow_view);
            shadow.setVisibility(View.GONE);
        }

        new FontIconDrawable(this, getString(R.string.icon_Area), font);

        // Acts only in amount mode. In percentage mode sumaTotales writes the tip into this field
        // itself, and this watcher then returns at once.
        this.edPropina.addTextChangedListener(new TextWatcher() {

            String before = "";

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {

                if(!checkBoxPorcentaje.isChecked()) {
                    // The watcher detaches itself while it parses and moves the cursor, and
                    // attaches again before totals are recomputed.
                    edPropina.removeTextChangedListener(this);
                    try {
                        String originalString = s.toString();
                        // Text that has a comma but no dot gets "00" appended. Text that has a dot
                        // is parsed as it is, so "12.5" gives 12.5 and "12." gives 12.0.
                        if(originalString.contains(",") || originalString.contains(".")) {
                            int countPuntos = countChar(originalString,'.');
                            if(countPuntos <= 0)
                                originalString +="00";
                        }
                        // An empty field counts as a zero tip, so clearing the field removes the
                        // tip from the total.
                        if(originalString.equals(""))
                            originalString = "0";

                        propinaD = Double.valueOf(originalString);
                        edPropina.setSelection(edPropina.getText().length());

                    } catch (NumberFormatException nfe) {
                        // On bad text propinaD keeps its previous value, and the total below is
                        // still recomputed with it.
                        nfe.printStackTrace();
                    }

                    edPropina.addTextChangedListener(this);
                    sumaTotales();
                    edPropina.setSelection(edPropina.getText().toString().trim().length());
                }
            }
        });




        // Every edit of the percentage recomputes the totals. In percentage mode sumaTotales turns
        // the percentage into the tip amount.
        this.edPorcentajePropina.addTextChangedListener(new TextWatcher() {

            String before = "";

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {
                sumaTotales();
            }
        });


        spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the area hint, so only higher positions load real tables.
                if(position > 0){

                    lblHintArea.setVisibility(View.VISIBLE);

                    List<Mesa> lstMesas = new ArrayList<Mesa>();
                    lstMesas.clear();

                    // The tables come from the chosen Area object itself, without any service
                    // call.
                    lstMesas = ((Area)spinArea.getSelectedItem()).getMesas();

                    llenarMesas(lstMesas);
                }else{

                    lblHintArea.setVisibility(View.GONE);
                    lblHintMesa.setVisibility(View.GONE);

                   // Going back to the area hint leaves only the table hint. Resetting the table
                   // spinner to 0 fires the table listener's "nothing chosen" branch.
                   llenarMesas(null);
                    spinMesas.setSelection(0);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinMesas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each real table selection rebuilds the service from the configured endpoint and
                // runs LoadingTask with TOTALCUENTA to fetch that table's accounts.
                if(position > 0){

                    lblHintMesa.setVisibility(View.VISIBLE);

                    String endPoint = config.getEndPoint();
                    service = new AMTBasicHttpBinding_IService(endPoint);
                    // The last table's accounts go, so a failed request shows none rather than
                    // showing them as this table's.
                    totalMesa = null;
                    loadingTask = new LoadingTask(service, PagoCuentaActivity.this,
                            LoadingTask.TOTALCUENTA, null, getString(R.string.msjObteniendoTotalCuenta));
                    loadingTask.execute();
                }else{
                    // With no real table chosen, the account list is emptied and habilitarPropina
                    // finds no selection, so it clears and disables the tip fields and the charge
                    // button.
                    resetListaCuentas();
                    habilitarPropina();
                    lblHintMesa.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        checkBoxPorcentaje.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching modes clears both tip fields, enables the one for the new mode and
                // recomputes the total.
                habilitarPropina();
                sumaTotales();
            }
        });




        btnPagoCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount charged is read back from the label that df formatted. Only a
                // positive total starts or resumes the card flow.
                if (Double.valueOf(lblCantidadTotal.getText().toString()) > 0 ){
                    if(etapaProcesoPagoTarjeta == null || etapaProcesoPagoTarjeta.equals(TipoOperacionPagoTarjeta.SIN_DEFINIR) )
                        etapaProcesoPagoTarjeta = TipoOperacionPagoTarjeta.PAGOTARJETA;
                    operacionesPagoTarjeta();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the card stage, the result and the loaded table, and reloads the areas.
                finalizarOperacion();
            }
        });

        edPropina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    // On focus the cursor moves to the end of the tip text.
                    edPropina.setSelection(edPropina.getText().toString().length());
                }
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button and keeps its icon in
        // step with the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        Menu nav_menu = navigationView.getMenu();
        // The menu icons are drawn from the icon font. The settings item is hidden on this screen.
        setFontAwesomeMenuItem(nav_menu, R.string.icon_menupagocuenta, R.id.nav_Pago_cuenta);
        nav_menu.findItem(R.id.nav_setting).setVisible(false);

        setFontAwesomeMenuItem(nav_menu,R.string.icon_menuoutlogin,R.id.nav_cerrarsession);

        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setCheckedItem(R.id.nav_Pago_cuenta);

    }
    /**
     * Builds a TextDrawable that shows one icon font glyph and sets it as the menu item's icon.
     * The dimension arrives in pixels and is divided by the density to get dp, so 48 px at density
     * 3.0 gives 16 dp. The font asset is loaded again on each call.
     */
    private void setFontAwesomeMenuItem (Menu nav_menu, int rIdString, int rIdIdOfElement){
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        TextDrawable faIcon = new TextDrawable(this);
        float lblSize = getResources().getDimension(R.dimen.lbl);
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(lblSize / getResources().getDisplayMetrics().density));
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        faIcon.setTypeface(font);
        faIcon.setText(getResources().getText(rIdString));

        nav_menu.findItem(rIdIdOfElement).setIcon(faIcon);

    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch ends by closing the drawer and returning true, so each item counts as
        // handled.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_Pago_cuenta:

                // Only non-admin users may reopen this screen. REORDER_TO_FRONT brings the
                // existing instance forward instead of stacking a new one. Admins get a toast
                // instead.
                if (!usuario.isAdmin()) {
                    Intent i = new Intent(this, PagoCuentaActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                } else {
                    MensajeClass.toast(getApplicationContext(), getString(R.string.msjUsuarioNoAutorizado)).show();
                }

                break;
            case R.id.nav_cerrarsession:
                // Closing the session opens the login screen and finishes this activity, so Back
                // does not return here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Shows an empty list with a new adapter. totalMesa and the ticked flags are left as they are.
     */
    public void resetListaCuentas(){
        adapterCuenta = new AdapterCuenta(new ArrayList<Cuenta>(), new PagoCuentaActivity.clickListener());
        recyclerViewCuentasMesa.setAdapter(adapterCuenta);
        adapterCuenta.notifyDataSetChanged();
    }


    /**
     * Positions from the adapter index totalMesa.getListasCuenta(), the same list that
     * llenarCuentasMesa gives the adapter. Clicks can therefore only come while totalMesa is
     * loaded.
     */
    private class clickListener implements AdapterCuenta.ClickListener {

        @Override
        public void onCheckClicked(int position) {
            // Flips the account's ticked flag and redraws the list so the checkbox shows the new
            // state.
            totalMesa.getListasCuenta().get(position).setChecked(!totalMesa.getListasCuenta().get(position).isChecked());
            adapterCuenta.notifyDataSetChanged();

            if (totalMesa.getListasCuenta().get(position).isChecked()) {
                lstCuentasSeleccioandas.add(totalMesa.getListasCuenta().get(position));
            }else {
                // Finds the account by equality. After a charge the selected list is replaced, so
                // the account may be missing from it; then there is nothing to remove.
                int indexCuenta =  lstCuentasSeleccioandas.indexOf(totalMesa.getListasCuenta().get(position));

                if (indexCuenta >= 0)
                    lstCuentasSeleccioandas.remove(indexCuenta);
            }
            /*Proceso Cálcular total con propina */
            habilitarPropina();
            sumaTotales();
        }

        @Override
        public void onShowHideClicked(int position) {
            // Opens the detail screen with the account and the selected table as extras.
            Intent intent = new Intent(PagoCuentaActivity.this, DetalleCuentaActivity.class);

            intent.putExtra("cuenta", totalMesa.getListasCuenta().get(position));
            intent.putExtra("mesa", (Mesa) spinMesas.getSelectedItem());

            PagoCuentaActivity.this.startActivity(intent);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void getOverflowMenu() {

        try {
            // Sets the private field sHasPermanentMenuKey of ViewConfiguration to false through
            // reflection. If that fails, for example because the field does not exist, the
            // exception is printed and nothing changes.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CheckBox checkBoxPorcentaje;
    EditText edPorcentajePropina;

    String simbolosReferencia = "";


    @Override
    protected void onResume() {
        super.onResume();
        // Without extras the activity has no user or config, so it shows a toast and closes.
        if (getIntent().getExtras() != null) {

            usuario = (Usuario) getIntent().getExtras().get("UsActivo");

            config = (Configuracion) getIntent().getExtras().get("config");

            if(config != null) {
                if (!cargoDatos) {
                    // The first service uses the "url" extra. Later table choices rebuild it from
                    // config.getEndPoint.
                    String endPoint = getIntent().getExtras().get("url").toString();
                    String endPoint2 = config.getEndPoint2();

                    service = new AMTBasicHttpBinding_IService(endPoint);
                    service2 = new AMTBasicHttpBinding_IService(endPoint2);

                    // Starts the device check chain: printer first, then the PCL service and the
                    // pinpad. The areas load only after that chain succeeds and
                    // DISPOSITIVOS_ENCONTRADOS is accepted.
                    ValidarImpresora validarImpresora = new ValidarImpresora(TipoModal.IMPRESORA_INICIAL);
                    validarImpresora.execute();

                }
            }

            // Marked after the first resume that had extras, whatever config held. Later resumes
            // only reread usuario and config.
            cargoDatos = true;

        } else {
            MensajeClass.toast(getApplicationContext(), getString(R.string.msjNosehaIniciadoSesion)).show();
            finish();
        }
    }


    /**
     * Parses the JSON array into Area objects, puts the area hint first, installs a new adapter
     * and resets the tables to just the hint. If parsing or setup throws, the error is logged and
     * the spinners keep their previous adapters.
     */
    public void llenarAreas(String JsonString) {

        if (JsonString != "") {

            try {

                Type listType = new TypeToken<ArrayList<Area>>() {
                }.getType();
                List<Area> lstAreas = new Gson().fromJson(JsonString, listType);
                lstAreas.add(0, hintArea);
                AdapterArea adapterAreas= new AdapterArea(lstAreas, this);
                spinArea.setAdapter(adapterAreas);
                adapterAreas.notifyDataSetChanged();
                llenarMesas(null);
            } catch (Exception ex) {
                Log.e("llenarAreas", ex.getMessage(), ex.getCause());
            }
        }
    }

    /**
     * Accepts null as an empty list. It inserts the table hint only when the list is empty or its
     * first entry has a non-empty code. So [] becomes [hint], [M1, M2] becomes [hint, M1, M2], and
     * a list already led by the hint stays unchanged.
     */
    public void llenarMesas(List<Mesa> lstMesas) {

        if(lstMesas == null)
            lstMesas = new ArrayList<>();

        if(lstMesas.size() <= 0 || !lstMesas.get(0).getCodigo().equals(""))
            lstMesas.add(0, hintMesa);

        AdapterMesa adapterMesas = new AdapterMesa(lstMesas, this);
        spinMesas.setAdapter(adapterMesas);
        adapterMesas.notifyDataSetChanged();

        // Passing "" keeps any totalMesa already loaded; only finalizarOperacion and choosing a
        // table clear it.
        llenarCuentasMesa("");



    }

    /**
     * With JSON text it parses a Total into totalMesa. It then always rebuilds the adapter, from
     * totalMesa's accounts or from an empty list, and recomputes the totals.
     */
    public void llenarCuentasMesa(String JsonString) {


        if(JsonString != "") {

            JsonParser parser = new JsonParser();
            JsonElement mJson =  parser.parse(JsonString);
            Gson gson = new Gson();
            totalMesa = gson.fromJson(mJson, Total.class);

        }
        if(totalMesa != null && totalMesa.getListasCuenta() != null) {
            // Flags accounts already charged in this session before the list is shown.
            validaestatusCuenta();
            adapterCuenta = new AdapterCuenta(totalMesa.getListasCuenta(), new PagoCuentaActivity.clickListener());
        }
        else
            adapterCuenta = new AdapterCuenta(new ArrayList<Cuenta>(), new clickListener());

        recyclerViewCuentasMesa.setAdapter(adapterCuenta);
        sumaTotales();

    }

    /**
     * Stamps each account with the selected table's code and marks it paid if lstCuentasPagadas
     * contains it. agregarCuentasPagadas also sets the code before storing an account, so both
     * sides of the contains check carry the table code.
     */
    private void validaestatusCuenta(){
        for (int i = 0; i < totalMesa.getListasCuenta().size(); i++) {
            totalMesa.getListasCuenta().get(i).setMesa(((Mesa) spinMesas.getSelectedItem()).getCodigo());
            boolean existe = lstCuentasPagadas.contains(totalMesa.getListasCuenta().get(i));
            if(existe){
                totalMesa.getListasCuenta().get(i).setPagada(true);
            }
        }
    }
    /**
     * Returns true only when a real table (position above 0) is chosen, its accounts are loaded
     * and at least one is ticked. It stops at the first ticked account.
     */
    public boolean esCuentaSeleccionada(){
        boolean habilitar = false;
        if(spinMesas.getSelectedItemPosition() > 0) {
            if(totalMesa != null && totalMesa.getListasCuenta() != null) {
                for (Cuenta cuenta : totalMesa.getListasCuenta()) {
                    if (cuenta.isChecked()) {
                        habilitar = true;
                        break;
                    }
                }
            }
        }
        return habilitar;
    }
    /**
     * Sums the totals of the ticked accounts, each parsed from text. For example, ticked "100.00"
     * and "50.50" give 150.5. In percentage mode 10 gives propinaD 15.05, the tip field shows
     * 15.05, and totalD is 165.55, shown as "165.55". In amount mode propinaD is whatever the tip
     * field watcher last parsed.
     */
    public void sumaTotales(){

        double total = 0;
        if(totalMesa != null && totalMesa.getListasCuenta() != null) {
            for (Cuenta cuenta : totalMesa.getListasCuenta()) {
                if (cuenta.isChecked()) {

                    double totalCuenta = Double.valueOf(cuenta.getTotal());
                    total += totalCuenta;

                }

            }
        }

        if(checkBoxPorcentaje.isChecked()){
            String text = edPorcentajePropina.getText().toString();
            // An empty percentage counts as 0, which gives no tip.
            if(text.equals(""))
                text = "0";
            Double porcentajePropina = Double.valueOf(text);
            propinaD = (total * porcentajePropina)/100;
            // Writing the tip text fires the tip field watcher, which returns at once because the
            // checkbox is checked.
            edPropina.setText(dfPropina.format(propinaD));
        }

        totalD = total + propinaD;
        // subTotalD leaves out the tip. The ticket receives it separately from propinaD and
        // totalD.
        subTotalD = total;
        lblCantidadTotal.setText(df.format(totalD));


    }

    /**
     * Copies each ticked account into lstCuentasPagadas once, stamped with the current table code,
     * so the next load of that table flags them paid.
     */
    private void agregarCuentasPagadas(){

        for (int i = 0; i < lstCuentasSeleccioandas.size(); i++) {
            lstCuentasSeleccioandas.get(i).setMesa(((Mesa) spinMesas.getSelectedItem()).getCodigo());
            boolean existe = lstCuentasPagadas.contains(lstCuentasSeleccioandas.get(i));
            if(!existe)
                lstCuentasPagadas.add(lstCuentasSeleccioandas.get(i));
        }

        // Starts a new selection list, so later unticks of the accounts just charged find nothing
        // to remove.
        lstCuentasSeleccioandas = new ArrayList<>();
    }
    /**
     * Enables only the field of the active tip mode, and only when an account is ticked. Amount
     * mode clears both fields, and clearing the tip text makes its watcher set propinaD to 0.
     * Percentage mode keeps the percentage text. The charge button follows the same condition.
     */
    public void habilitarPropina(){


        boolean habilitarPropinaTemp = esCuentaSeleccionada();
        if(!checkBoxPorcentaje.isChecked()){
            edPropina.setEnabled(habilitarPropinaTemp);
            edPropina.setClickable(habilitarPropinaTemp);
            edPropina.setText("");
            edPropina.setSelection(edPropina.getText().toString().length());
            edPropina.setSelected(true);

            edPorcentajePropina.setText("");
            edPorcentajePropina.setEnabled(false);
            edPorcentajePropina.setClickable(false);
        }else{
            edPropina.setEnabled(false);
            edPropina.setClickable(false);
            edPorcentajePropina.setEnabled(habilitarPropinaTemp);
            edPorcentajePropina.setClickable(habilitarPropinaTemp);
            edPorcentajePropina.setSelection(edPorcentajePropina.getText().toString().length());
            edPorcentajePropina.setSelected(true);
        }

        btnPagoCuenta.setEnabled(habilitarPropinaTemp);

        // With no account ticked, both tip fields end up empty whatever the mode.
        if(!habilitarPropinaTemp){
            edPropina.setText("");
            edPorcentajePropina.setText("");
        }
    }

    /**
     * Reloads the areas with AREASYMESAS and returns the screen to its initial state, with
     * nothing selected and a zero total.
     */
    public void defaultValues() {
        // The area load runs asynchronously. The resets below take effect at once without waiting
        // for it. lstCuentasPagadas is not touched here.
        loadingTask = new LoadingTask(service, PagoCuentaActivity.this,
                LoadingTask.AREASYMESAS, null, getString(R.string.msjObteniendoAreas));
        loadingTask.execute();
        resetListaCuentas();
        lblHintArea.setVisibility(View.GONE);

        // Selecting the area hint fires the area listener, which reduces the tables to the hint.
        spinArea.setSelection(0);
        edPropina.setText("");
        edPorcentajePropina.setText("");
        lblCantidadTotal.setText(df.format(0));

        btnPagoCuenta.setText(getString(R.string.btnCobrar));
        checkBoxPorcentaje.setChecked(false);
        lstCuentasSeleccioandas = new ArrayList<Cuenta>();
    }

    /**
     * Builds a new Dialog on each call and replaces the popup field and its view fields. Separate
     * switches on tipoModal set the icon, title, message, accept button style and action, and
     * cancel button style and action. A type missing from a switch keeps the layout's default for
     * that part. Message cases that read datosRegresados need it non-null, while
     * DISPOSITIVOS_ENCONTRADOS is shown with null.
     */
    public void showPopup(TipoModal tipoModal, DatosRegresados datosRegresados) {

        popup = new Dialog(PagoCuentaActivity.this);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.alerta_custom);

        imgIconMsjError = (ImageView) popup.findViewById(R.id.imgIconMsjError);
        lblTituloAlertCustom = (TextView) popup.findViewById(R.id.lblTituloAlertCustom);
        lblMsjAlertCustom = (TextView) popup.findViewById(R.id.lblMsjAlertCustom);
        btnAceptarPopup = (Button) popup.findViewById(R.id.btnAceptarPopup);
        btnCancelarPopup = (Button) popup.findViewById(R.id.btnCancelarPopup);

        switch (tipoModal) {
            case TERMINAL_INICIAL:
            case TERMINAL_INICIAL_ENCONTRADA:
            case TERMINAL_ENCONTRADA:
                imgIconMsjError.setImageResource(R.drawable.ic_pago_success);
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL:
            case TERMINAL_NO_ENCONTRADA:
                imgIconMsjError.setImageResource(R.drawable.ic_pago_error);
                break;
            case PAGO_TARJETA_EXITOSO:
                imgIconMsjError.setImageResource(R.drawable.ic_check_circle_success);
                break;
            case IMPRESORA_INICIAL_ENCONTRADA:
            case IMPRESORA_ENCONTRADA:
                imgIconMsjError.setImageResource(R.drawable.ic_print_success);
                break;
            case IMPRESORA_NO_ENCONTRADA:
            case IMPRESORA_INICIAL_NO_ENCONTRADA:
                imgIconMsjError.setImageResource(R.drawable.ic_print_error);
                break;
            case ERROR_TRANSACCION:
            case ERROR_OPERACION:
            case ERROR_OPERACION_ACELERADOR_FILAS_NOTA_VENTA_GUARDAR:
            case PAGO_TARJETA_ERROR:
                imgIconMsjError.setImageResource(R.drawable.ic_error);
                break;
            case DISPOSITIVOS_ENCONTRADOS:
                imgIconMsjError.setImageResource(R.drawable.ic_check_circle_success);
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
            case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                imgIconMsjError.setImageResource(R.drawable.ic_warning_alert_dialog);
                break;
            case OPERACION_EXITOSA_NOTA_VENTA_GUARDADA:
                imgIconMsjError.setImageResource(R.drawable.ic_check_circle_success);
                break;

            case IMPRIMIR_COPIA_TICKET:
            case IMPRIMIR_TICKET:
                imgIconMsjError.setImageResource(R.drawable.ic_warning_alert_dialog_primary);
                break;
            case OPERACION_EXITOSA:
            case NOTA_SURTIDO_GUARDADA:
                imgIconMsjError.setImageResource(R.drawable.ic_check_circle_success);
                break;
        }

        switch (tipoModal) {
            case TERMINAL_INICIAL_ENCONTRADA:
            case TERMINAL_ENCONTRADA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaTerminalEnLinea));
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL:
            case TERMINAL_NO_ENCONTRADA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaErrorTerminal));
                break;
            case PAGO_TARJETA_EXITOSO:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaTransaccionExitosa));
                break;
            case IMPRESORA_INICIAL_ENCONTRADA:
            case IMPRESORA_ENCONTRADA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaImpresoraEncontrada));
                break;
            case IMPRESORA_NO_ENCONTRADA:
            case IMPRESORA_INICIAL_NO_ENCONTRADA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaErrorImpresora));
                break;

            case ERROR_OPERACION:
            case ERROR_OPERACION_ACELERADOR_FILAS_NOTA_VENTA_GUARDAR:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaErrorOperacion));
                break;

            case ERROR_TRANSACCION:
            case PAGO_TARJETA_ERROR:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaErrorTransaccion));
                break;

            case DISPOSITIVOS_ENCONTRADOS:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaDispositivosEnLinea));
                break;
            case OPERACION_EXITOSA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaOperacionExitosa));
                break;
            case NOTA_SURTIDO_GUARDADA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaNotaSurtidoGuardada));
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
            case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaCerrarSesion));
                break;
            case OPERACION_EXITOSA_NOTA_VENTA_GUARDADA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaOperacionExitosa));
                break;

            case IMPRIMIR_COPIA_TICKET:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaImprimirCopiaTicket));
                break;
            case IMPRIMIR_TICKET:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaImprimirTicket));
                break;

        }


        switch (tipoModal) {
            case TERMINAL_INICIAL_ENCONTRADA:
            case TERMINAL_ENCONTRADA:
                lblMsjAlertCustom.setText(getString(R.string.msjTerminalEncontrada));
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL:
            case TERMINAL_NO_ENCONTRADA:
                // Failure popups show the message that the check task produced.
                lblMsjAlertCustom.setText(datosRegresados.getMsjError());
                break;
            case PAGO_TARJETA_EXITOSO:
                lblMsjAlertCustom.setText(datosRegresados.getMsj());
                break;
            case IMPRESORA_INICIAL_ENCONTRADA:
            case IMPRESORA_ENCONTRADA:
                lblMsjAlertCustom.setText(getString(R.string.msjImpresoraEncontrada));
                break;
            case IMPRESORA_NO_ENCONTRADA:
            case IMPRESORA_INICIAL_NO_ENCONTRADA:
                lblMsjAlertCustom.setText(datosRegresados.getMsjError());
                break;
            case ERROR_OPERACION:
            case ERROR_OPERACION_ACELERADOR_FILAS_NOTA_VENTA_GUARDAR:
                lblMsjAlertCustom.setText(datosRegresados.getMsjError());
                break;
            case ERROR_TRANSACCION:
            case PAGO_TARJETA_ERROR:
                lblMsjAlertCustom.setText(datosRegresados.getMsjError());
                break;
            case DISPOSITIVOS_ENCONTRADOS:
                lblMsjAlertCustom.setText(getString(R.string.msjDispositivosEncontrados));
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
            case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                String msjCerrarSesion = getString(R.string.msjCerrarSesion);
                // Shows the message passed in when it is flagged as an error, and the generic
                // close-session text otherwise.
                if(datosRegresados != null && datosRegresados.getError()){
                    msjCerrarSesion = datosRegresados.getMsjError();
                }

                lblMsjAlertCustom.setText(msjCerrarSesion);
                break;
            case OPERACION_EXITOSA_NOTA_VENTA_GUARDADA:
                lblMsjAlertCustom.setText(datosRegresados.getMsj());
                break;
            case OPERACION_EXITOSA:
            case NOTA_SURTIDO_GUARDADA:
                // These success types show only the title.
                lblMsjAlertCustom.setVisibility(View.GONE);
                break;

            case IMPRIMIR_COPIA_TICKET:
                lblMsjAlertCustom.setText(getString(R.string.msjImprimirCopiaVoucher));
                break;
            case IMPRIMIR_TICKET:
                lblMsjAlertCustom.setText(getString(R.string.msjImprimirTicket));
                break;
        }

        switch (tipoModal) {
            case TERMINAL_INICIAL:
            case TERMINAL_INICIAL_ENCONTRADA:
            case TERMINAL_ENCONTRADA:
            case IMPRESORA_INICIAL_ENCONTRADA:
            case IMPRESORA_ENCONTRADA:
            case DISPOSITIVOS_ENCONTRADOS:
            case OPERACION_EXITOSA_NOTA_VENTA_GUARDADA:
            case PAGO_TARJETA_EXITOSO:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_success_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnSuccessAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonAceptar));
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL:
            case TERMINAL_NO_ENCONTRADA:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_error_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnErrorAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonTerminalNoEncontrada));
                break;
            case IMPRESORA_NO_ENCONTRADA:
            case IMPRESORA_INICIAL_NO_ENCONTRADA:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_error_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnErrorAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonErrorImpresora));
                break;
            case ERROR_TRANSACCION:
            case ERROR_OPERACION:
            case ERROR_OPERACION_ACELERADOR_FILAS_NOTA_VENTA_GUARDAR:
            case PAGO_TARJETA_ERROR:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_error_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnErrorAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonAceptar));
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
            case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_warning_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnWarningAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonAceptar));
                break;
            case OPERACION_EXITOSA:
            case NOTA_SURTIDO_GUARDADA:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_success_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnSuccessAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonAceptar));
                break;

            case IMPRIMIR_COPIA_TICKET:
            case IMPRIMIR_TICKET:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_primary_radius);
                btnAceptarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnPrimaryAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonSi));
                break;

        }

        // Each button first dismisses the popup and then routes to the next step. The dialog is
        // not cancelable, so these buttons are the only way out.
        btnAceptarPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popup.dismiss();

                switch (tipoModal) {
                    case TERMINAL_NO_ENCONTRADA_INICIAL:
                    case IMPRESORA_INICIAL_ENCONTRADA:
                    case TERMINAL_NO_ENCONTRADA:
                        // The library is created here only when the printer was missing at
                        // startup. In that case ValidarImpresora never reached the branch that
                        // creates it.
                        if(tipoModal == TipoModal.IMPRESORA_INICIAL_ENCONTRADA){
                            inicializarLibreriaPelnonix();
                        }

                        // Retries the PCL check with the same type, and ValidarPCLService picks
                        // the next popup from that type.
                        ValidarPCLService validarPCLService = new ValidarPCLService(tipoModal);
                        validarPCLService.execute();

                        break;
                    case TERMINAL_INICIAL_ENCONTRADA:
                        // After the pinpad is found at startup, a summary popup follows. Accepting
                        // it loads the areas through finalizarOperacion.
                        showPopup(TipoModal.DISPOSITIVOS_ENCONTRADOS, null);
                        break;
                    case TERMINAL_ENCONTRADA:
                        break;
                    case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                    case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                        // Accepting a close-session warning ends the activity.
                        finish();
                        break;

                    case IMPRESORA_ENCONTRADA:
                        break;
                    case IMPRESORA_NO_ENCONTRADA:
                    case IMPRESORA_INICIAL_NO_ENCONTRADA:
                        // Retries the printer check, and ValidarImpresora maps its result to the
                        // next popup.
                        ValidarImpresora validarImpresora = new ValidarImpresora(tipoModal);
                        validarImpresora.execute();
                        break;
                    case DISPOSITIVOS_ENCONTRADOS:
                        // Resets the screen and loads the areas for the first time.
                        finalizarOperacion();
                        break;
                    case OPERACION_EXITOSA_NOTA_VENTA_GUARDADA:
                        break;
                    case PAGO_TARJETA_EXITOSO:
                        // Accepting the approved sale moves the flow to saving the movement.
                        etapaProcesoPagoTarjeta = TipoOperacionPagoTarjeta.GUARDAMOVIMIENTO;
                        operacionesPagoTarjeta();
                        break;

                    case IMPRIMIR_COPIA_TICKET:
                        // Prints again with the copy type. Cancel on this popup only closes it.
                        imprimir(tipoModal);
                        break;
                    case IMPRIMIR_TICKET:
                        imprimir(TipoModal.IMPRIMIR_TICKET);
                        break;
                }

            }
        });



        // Single-answer popups hide Cancel. Retry popups and the copy prompt restyle it, and the
        // copy prompt labels it "No".
        switch (tipoModal) {
            case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
            case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION:
                btnCancelarPopup.setBackground(null);
                btnCancelarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnWarningCancelAlert);
                break;
            case IMPRESORA_INICIAL_ENCONTRADA:
            case TERMINAL_INICIAL_ENCONTRADA:
            case ERROR_OPERACION_ACELERADOR_FILAS_NOTA_VENTA_GUARDAR:
            case ERROR_OPERACION:
            case ERROR_TRANSACCION:
            case PAGO_TARJETA_ERROR:
            case DISPOSITIVOS_ENCONTRADOS:
            case OPERACION_EXITOSA_NOTA_VENTA_GUARDADA:
            case PAGO_TARJETA_EXITOSO:
            case OPERACION_EXITOSA:
            case NOTA_SURTIDO_GUARDADA:
            case IMPRIMIR_TICKET:
                btnCancelarPopup.setVisibility(View.GONE);
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL:
            case IMPRESORA_INICIAL_NO_ENCONTRADA:
            case TERMINAL_NO_ENCONTRADA:
            case IMPRESORA_NO_ENCONTRADA:
                btnCancelarPopup.setBackground(null);
                btnCancelarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnErrorCancelAlert);
                break;

            case IMPRIMIR_COPIA_TICKET:
                btnCancelarPopup.setBackground(null);
                btnCancelarPopup.setTextAppearance(PagoCuentaActivity.this, R.style.btnPrimaryCancelAlert);
                btnCancelarPopup.setText(getString(R.string.msjBotonNo));
                break;
        }

        btnCancelarPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                switch (tipoModal){
                    // Declining a startup retry escalates to a close-session warning, whose accept
                    // button finishes the activity.
                    case TERMINAL_NO_ENCONTRADA_INICIAL: {
                        DatosRegresados datosCerrarSesion = new DatosRegresados();
                        datosCerrarSesion.setError(true);
                        datosCerrarSesion.setMsjError(getString(R.string.msjCerrarSesion));
                        showPopup(TipoModal.TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION,datosCerrarSesion);
                        break;
                    }
                    case IMPRESORA_INICIAL_NO_ENCONTRADA: {
                        DatosRegresados datosCerrarSesion = new DatosRegresados();
                        datosCerrarSesion.setError(true);
                        datosCerrarSesion.setMsjError(getString(R.string.msjCerrarSesion));
                        showPopup(TipoModal.IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION,datosCerrarSesion);
                        break;
                    }

                    case IMPRESORA_NO_ENCONTRADA_INICIAL:
                        showPopup(TipoModal.IMPRESORA_INICIAL_NO_ENCONTRADA, datosRegresados);
                        break;

                    case TERMINAL_NO_ENCONTRADA:
                        // Declining a later pinpad retry shows the startup not-found popup, whose
                        // Cancel then leads to the close-session warning.
                        showPopup(TipoModal.TERMINAL_NO_ENCONTRADA_INICIAL, datosRegresados);
                        break;

                    case OPERACION_EXITOSA:
                        // The types whose Cancel is shown but not listed here only close the
                        // popup.
                        finalizarOperacion();
                        break;
                }
            }
        });

        // A transparent window background lets the custom layout draw its own shape. The popup
        // cannot be dismissed with Back or an outside touch.
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setCancelable(false);
        popup.show();

    }


    /**
     * Shows a modal progress dialog, checks the configured printer off the UI thread and routes
     * the outcome by tipoModal. When the configured brand is SIN_IMPRESORA no check runs and the
     * result counts as found.
     */
    public class ValidarImpresora extends AsyncTask<Void, Void, DatosRegresados> {

        AlertDialog progressDialog;
        TipoModal tipoModal;

        public ValidarImpresora(TipoModal tipoModal) {
            this.tipoModal = tipoModal;
        }

        @Override
        protected void onPreExecute() {

            // Inflates the shared progress layout with the task's own message. Because the dialog
            // is not cancelable, it stays up until onPostExecute dismisses it.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.progress_dialog_custom,
                    (ViewGroup) findViewById(R.id.lyProgressDialogCustom));

            TextView text = (TextView) layout.findViewById(R.id.txtProgressDialogCustom);
            text.setText(getString(R.string.msjValidandoConexionImpresora));

            AlertDialog.Builder builder = new AlertDialog.Builder(PagoCuentaActivity.this);
            builder.setView(layout);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();

        }

        @Override
        protected DatosRegresados doInBackground(Void... voids) {

            DatosRegresados dRes = new DatosRegresados();
            dRes.setError(false);

            if(config.getEnumMarcaImpresora() != EnumMarcaImpresora.SIN_IMPRESORA){

                Impresora impresora = new Impresora(PagoCuentaActivity.this);
                Boolean existeImpresora;
                // StarIO lists only Star printers; an ECLine one is found by opening its port.
                if (config.getEnumMarcaImpresora() == EnumMarcaImpresora.IMPRESORA_ECLine) {
                    // Opens and then closes the Bluetooth port for the configured printer. A
                    // return of 0 counts as found.
                    existeImpresora = HPRTPrinterHelper.PortOpen("Bluetooth," + config.getImpresora()) == 0;
                    HPRTPrinterHelper.PortClose();
                } else
                    existeImpresora = impresora.impresoraDetectada(config.getImpresora());
                if(!existeImpresora) {
                    dRes.setError(true);
                    dRes.setMsjError(getString(R.string.msjErrorBuscarImpresora));
                }else {
                    dRes.setError(false);
                }

            }

            return dRes;
        }

        @Override
        protected void onPostExecute(DatosRegresados datosRegresados) {
            progressDialog.dismiss();

            // The found outcome advances the flow: it confirms a retry, continues startup with the
            // PCL check, prints, or confirms the startup retry.
            if (!datosRegresados.getError()) {

                switch (tipoModal){
                    case IMPRESORA_NO_ENCONTRADA:
                        showPopup(TipoModal.IMPRESORA_ENCONTRADA, datosRegresados);
                        break;
                    case IMPRESORA_INICIAL:
                        // The payment library is created before the PCL check, because
                        // ValidarPCLService calls oPelnonix.
                        inicializarLibreriaPelnonix();
                        ValidarPCLService validarPCLService = new ValidarPCLService(TipoModal.IMPRESORA_INICIAL_ENCONTRADA);
                        validarPCLService.execute();
                        break;
                    case VALIDAR_IMPRESORA_IMPRIMIR:
                        // Printing proceeds with SIN_ACCION once the printer is confirmed.
                        imprimir(TipoModal.SIN_ACCION);
                        break;
                    case IMPRESORA_INICIAL_NO_ENCONTRADA:
                        showPopup(TipoModal.IMPRESORA_INICIAL_ENCONTRADA, datosRegresados);
                        break;
                }

            } else {

                // The startup and general types are mapped to their not-found variants so the
                // popup offers a retry. Other types are shown as they are, so a failed retry shows
                // the same popup again.
                if(tipoModal == TipoModal.IMPRESORA_INICIAL)
                    tipoModal = TipoModal.IMPRESORA_INICIAL_NO_ENCONTRADA;
                if(tipoModal == TipoModal.IMPRESORA)
                    tipoModal = TipoModal.IMPRESORA_NO_ENCONTRADA;

                showPopup(tipoModal, datosRegresados);
            }
        }
    }

    /**
     * Waits for the PCL service, then checks the pinpad, and routes the outcome by tipoModal to
     * the found or retry popups.
     */
    public class ValidarPCLService extends AsyncTask<Void, Void, DatosRegresados> {

        AlertDialog progressDialog;
        TipoModal tipoModal;

        public ValidarPCLService(TipoModal tipoModal) {
            this.tipoModal = tipoModal;
        }

        @Override
        protected void onPreExecute() {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.progress_dialog_custom,
                    (ViewGroup) findViewById(R.id.lyProgressDialogCustom));

            TextView text = (TextView) layout.findViewById(R.id.txtProgressDialogCustom);
            text.setText(getString(R.string.msjValidandoConexionPinpad));

            AlertDialog.Builder builder = new AlertDialog.Builder(PagoCuentaActivity.this);
            builder.setView(layout);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();

        }

        @Override
        protected DatosRegresados doInBackground(Void... voids) {

            DatosRegresados dRes = new DatosRegresados();

            // Polls the service up to 5 times, one second apart. An interrupted sleep is printed
            // and does not count as a try.
            int count = 0;
            while (!oPelnonix.validarPclService() && count < 5) {
                try {
                    Thread.sleep(1000);
                    count++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Asks the service once more after the loop and checks the pinpad only if it answers
            // true.
            if (oPelnonix.validarPclService()) {
                dRes = validarConexionesPinpad();
            } else {
                dRes.setError(true);
                dRes.setMsjError(getString(R.string.msjErrorIniciarServiciosPcl));
            }

            return dRes;
        }

        @Override
        protected void onPostExecute(DatosRegresados datosRegresados) {
            progressDialog.dismiss();

            if (!datosRegresados.getError()) {

                // On success the not-found types become their found popups. Startup through the
                // printer path goes straight to the summary popup.
                switch (tipoModal){
                    case TERMINAL_NO_ENCONTRADA_INICIAL:
                        showPopup(TipoModal.TERMINAL_INICIAL_ENCONTRADA, datosRegresados);
                        break;
                    case TERMINAL_NO_ENCONTRADA:
                        showPopup(TipoModal.TERMINAL_ENCONTRADA, datosRegresados);
                        break;
                    case IMPRESORA_INICIAL_ENCONTRADA:
                        showPopup(TipoModal.DISPOSITIVOS_ENCONTRADOS, datosRegresados);
                        break;

                }

            } else {
                // On failure a later check repeats its own popup. The startup types show the
                // startup not-found popup, whose Cancel leads to closing the session.
                switch (tipoModal){
                    case TERMINAL_NO_ENCONTRADA:
                        showPopup(tipoModal, datosRegresados);
                        break;
                    case IMPRESORA_INICIAL_ENCONTRADA:
                    case TERMINAL_NO_ENCONTRADA_INICIAL:
                        showPopup(TipoModal.TERMINAL_NO_ENCONTRADA_INICIAL, datosRegresados);
                        break;
                }
            }
        }
    }

    /**
     * Passes the loaded table, the selected table, the df-formatted tip, subtotal and total, the
     * config, the last card result and the type to Imprimir, and starts it with execute.
     */
    public void imprimir(TipoModal tipoModal){

        habilitarCopiaTicket = true;


        Imprimir imprimir = new Imprimir(getApplicationContext(), this,"" , totalMesa, (Mesa) spinMesas.getSelectedItem(), df.format(propinaD), df.format(subTotalD),
                df.format(totalD), config, transResultImpr, habilitarCopiaTicket, tipoModal);

        imprimir.execute();
    }


    /**
     * Whatever ticket text is passed in, the operation ends and the screen is reset.
     */
    public void ImprimirTicketCorreo(List<String> ticket){

        finalizarOperacion();

    }

    /**
     * Runs on ValidarPCLService's background thread. It checks the companion pairing, then checks
     * the pinpad connection with up to 8 more tries, sleeping one second after each failed one.
     * That makes up to 9 calls and about 8 seconds. If connected, it synchronizes. The result is
     * an error unless synchronization succeeds, and msjError carries the success text, a failure
     * text or the exception message.
     */
    public DatosRegresados validarConexionesPinpad() {

        DatosRegresados dRes = new DatosRegresados();
        Boolean error = true;
        String msj = "";

        try {
            if (oPelnonix.validarCompanionPinPad()) {
                Boolean validarPinPad = oPelnonix.validarConexionPinpad();
                for (int count = 0; count < 8; count++) {
                    if (validarPinPad)
                        break;

                    validarPinPad = oPelnonix.validarConexionPinpad();
                    Thread.sleep(1000);
                }

                if (validarPinPad) {
                    oPelnonix.sincronizacion(false);
                    if (oPelnonix.sincronizacionPinPad()) {
                        msj = getString(R.string.msjPinpadSincronizo);
                        error = false;
                    } else {
                        msj = getString(R.string.msjErrorTerminalPinpadNoSincronizo);
                    }
                } else {
                    msj = getString(R.string.msjErrorTerminalPinpadNoEncontrada);
                }
            } else {
                msj = getString(R.string.msjErrorTerminalEmparejamientoNoEncontrado);
            }

        } catch (Exception ex) {
            msj = ex.getMessage();
        }

        dRes.setError(error);
        dRes.setMsjError(msj);

        return dRes;
    }

    /**
     * Reads the sale point, user key, terminal, pinpad serial and pinpad Bluetooth address from
     * config, then builds and initializes the payment library. ValidarPCLService and the card
     * tasks use oPelnonix, so this must run first. A terminal value that is not an integer makes
     * parseInt throw.
     */
    public void inicializarLibreriaPelnonix() {
        String pv = String.valueOf(config.getPuntoVenta());
        String idCliente = String.valueOf(config.getClaveUsuario());
        Integer terminal = Integer.parseInt(config.getTerminal());
        String numeroSerie = String.valueOf(config.getNumeroSeriePinpad());
        String BTPinpad = String.valueOf(config.getDireccionBTPinpad());
        oPelnonix = new LibPelnonix(this, pv, idCliente, terminal, numeroSerie, BTPinpad);
        oPelnonix.inicializarServicioPelnonix();

    }


    /**
     * Runs the action for the current stage. SIN_DEFINIR does nothing.
     */
    public void operacionesPagoTarjeta() {
        switch (etapaProcesoPagoTarjeta) {
            case PAGOTARJETA:
                PagoTarjetaCuentaMesa pagoTarjetaCuentaMesa = new PagoTarjetaCuentaMesa();
                pagoTarjetaCuentaMesa.execute();
                break;
            case GUARDAMOVIMIENTO:
                GuardarMovimiento guardarMovimiento = new GuardarMovimiento();
                guardarMovimiento.execute();
                break;
            case IMPRIMIR_TICKET:
                imprimir(TipoModal.IMPRIMIR_TICKET);
                break;
        }
    }

    /**
     * Clears the card result, the stage and the loaded table before resetting the screen. The paid
     * account list is kept.
     */
    public void finalizarOperacion(){
        transResultImpr = null;
        etapaProcesoPagoTarjeta = TipoOperacionPagoTarjeta.SIN_DEFINIR;
        totalMesa = null;
        btnPagoCuenta.setText(getString(R.string.btnCobrar));
        defaultValues();
    }


    /**
     * Saves the approved card sale as a movement through service2. If it saves, the flow moves to
     * printing. If not, the stage stays GUARDAMOVIMIENTO, so the next press of the charge button
     * retries only the save.
     */
    public class GuardarMovimiento extends AsyncTask<Void, Void, DatosRegresados> {

        AlertDialog oPd;
        String cantidadTotal;

        @Override
        protected void onPreExecute() {


            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.progress_dialog_custom,
                    (ViewGroup) findViewById(R.id.lyProgressDialogCustom));

            TextView text = (TextView) layout.findViewById(R.id.txtProgressDialogCustom);
            text.setText(getString(R.string.msjGuardandoMovimiento));

            AlertDialog.Builder builder = new AlertDialog.Builder(PagoCuentaActivity.this);
            builder.setView(layout);
            builder.setCancelable(false);
            oPd = builder.create();
            oPd.show();

            // The label is read on the UI thread before the work starts, and doInBackground parses
            // it later.
            cantidadTotal = lblCantidadTotal.getText().toString();
        }

        @Override
        protected DatosRegresados doInBackground(Void... voids) {


            DatosRegresados datosRegresados = new DatosRegresados();
            datosRegresados.setError(false);

            try {
                // One Date feeds all three formatted fields, so the date, the time and the
                // combined text always agree.
                Date fechaMovimiento = new Date();

                Double importe = Double.valueOf(cantidadTotal);


                try {


                    // Built from the stored card response, the total including the tip, and config
                    // values. If transResultImpr or its response is null, the exception is caught
                    // below and the generic save error is reported.
                    Movimiento movimiento = new Movimiento(
                            1,
                            transResultImpr.getoRespuesta_iso().getEmisor(),
                            3,
                            1,
                            transResultImpr.getoRespuesta_iso().getTarjeta(),
                            transResultImpr.getoRespuesta_iso().getId_transaccion().toString(),
                            formatoFechaHora_TC.format(fechaMovimiento),
                            formatoFecha_TC.format(fechaMovimiento),
                            formatoHora_TC.format(fechaMovimiento),
                            "",
                            "",
                            importe.toString(),
                            "0",
                            0,
                            config.getClaveUsuario(),
                            0,
                            transResultImpr.getoRespuesta_iso().getAprobacion(),
                            new BigDecimal(0),
                            config.getTerminal(),
                            config.getProveedor(),
                            transResultImpr.getoRespuesta_iso().getReferencia()

                    );

                    // The service answer is parsed with Boolean.valueOf, so only "true", in any
                    // letter case, counts as saved. Anything else, such as "false", raises an
                    // error with the answer appended after " : ". An empty answer gives the
                    // no-result message.
                    String xml = service2.GuardaMovimiento(movimiento);


                    try {

                        if (xml.equals("")) {
                            String msjSinResultado = getString(R.string.msjErrorNoHayResultado);
                            throw new Exception(msjSinResultado);
                        } else {
                            Boolean guardaMovimientoEstatus = Boolean.valueOf(xml);
                            if (!guardaMovimientoEstatus) {
                                String errorMovimiento = getString(R.string.msjErrorNoseGuardoMovimiento) + " : " + xml;
                                throw new Exception(errorMovimiento);
                            }
                        }

                    } catch (Exception ex) {

                        // The inner catch keeps the specific message. The outer catches give a
                        // generic save message or the parse error of the amount.
                        datosRegresados.setError(true);
                        datosRegresados.setMsjError(ex.getMessage());

                    }


                } catch (Exception ex) {
                    datosRegresados.setError(true);
                    datosRegresados.setMsjError(getString(R.string.msjErrorAlGuardarMovimiento));
                }

            } catch (Exception ex) {
                datosRegresados.setError(true);
                datosRegresados.setMsjError(ex.getMessage());
            }


            return datosRegresados;
        }

        @Override
        protected void onPostExecute(DatosRegresados datosRegresados) {
            oPd.dismiss();


            if (!datosRegresados.getError()) {

                // Printing follows only when the stored response has status 2. With any other
                // status nothing more happens here.
                if (transResultImpr.getoRespuesta_iso().getStatus().equals(2)) {
                    etapaProcesoPagoTarjeta = TipoOperacionPagoTarjeta.IMPRIMIR_TICKET;
                    imprimir(TipoModal.IMPRIMIR_TICKET);
                }

            } else {

                // The button label shows that a press will retry the save.
                btnPagoCuenta.setText(getString(R.string.msjBotonGuardaMovimiento));
                showPopup(TipoModal.ERROR_OPERACION, datosRegresados);

            }
        }
    }

    /**
     * Sets the charge button label to the voucher reprint text when habilitarCopiaTicket is true,
     * and to the ticket reprint text otherwise.
     */
    public void habilitarReimprimirTicket(){
        if (habilitarCopiaTicket)
            btnPagoCuenta.setText(getString(R.string.msjBotonReimprimirVoucher));
        else
            btnPagoCuenta.setText(getString(R.string.msjBotonReimprimirTicket));
    }


    /**
     * Runs one card sale for the displayed total with a new random reference. It then classifies
     * the result, records the ticked accounts as paid on approval and shows the matching popup.
     */
    public class PagoTarjetaCuentaMesa extends AsyncTask<Void, Void, TransResult> {

        String cantidadTotal;
        AlertDialog oPd;
        DatosRegresados datosRegresados = new DatosRegresados();

        @Override
        protected void onPreExecute() {


            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.progress_dialog_custom,
                    (ViewGroup) findViewById(R.id.lyProgressDialogCustom));

            TextView text = (TextView) layout.findViewById(R.id.txtProgressDialogCustom);
            text.setText(getString(R.string.msjProcesandoPagoTarjeta));

            AlertDialog.Builder builder = new AlertDialog.Builder(PagoCuentaActivity.this);
            builder.setView(layout);
            builder.setCancelable(false);
            oPd = builder.create();
            oPd.show();


            // The label is read on the UI thread before the sale starts.
            cantidadTotal = lblCantidadTotal.getText().toString();

        }

        @Override
        protected TransResult doInBackground(Void... voids) {

            try {
                TransResult oTr = new TransResult();
                // Builds a 20 character reference from a SecureRandom over the alphabet in
                // simbolosReferencia, which is only filled in onCreate, so this must run after
                // onCreate.
                RandomString generadorReferencia = new RandomString(20, new SecureRandom(), simbolosReferencia);
                String referencia = generadorReferencia.nextString();


                Double importe =Double.valueOf(cantidadTotal);


                // Any exception here flags an error and the task returns null. onPostExecute then
                // reports a generic operation error.
                oTr = oPelnonix.Solicitar_Venta(importe, referencia, config.getCorreoElectronicoPagoTarjeta());

                datosRegresados.setError(false);
                return oTr;

            } catch (Exception ex) {
                datosRegresados.setError(true);
                datosRegresados.setMsjError(ex.getMessage());
            }


            return null;
        }


        @Override
        protected void onPostExecute(TransResult transResult) {

            boolean error = false;
            try {
                oPd.dismiss();

                // Stored even when null, so later saving and printing use exactly this attempt.
                transResultImpr = transResult;

                // Approval needs a true result and a response with status 2. Another status, or no
                // response, cancels the sale on the pinpad and shows a payment error. A false
                // result queries the sale data by reference and shows a transaction error when
                // data comes back.
                if (!datosRegresados.getError() && transResult != null) {

                    if (transResult.getResult()) {
                        TipoModal tipoModal;
                        if (transResult.getResult() && transResult.getoRespuesta_iso() != null) {
                            if (transResult.getoRespuesta_iso().getStatus().equals(2)) {
                                datosRegresados.setError(false);
                                datosRegresados.setMsj(transResultImpr.getMsjResult());
                                tipoModal = TipoModal.PAGO_TARJETA_EXITOSO;

                                // The charged accounts are recorded before the popup, so they are
                                // flagged paid even if the save fails later.
                                agregarCuentasPagadas();

                            } else {
                                datosRegresados.setError(true);
                                error = true;
                                datosRegresados.setMsjError(transResultImpr.getMsjError());
                                tipoModal = TipoModal.PAGO_TARJETA_ERROR;
                                oPelnonix.CancelarVenta(true);
                            }

                        } else {
                            datosRegresados.setError(true);
                            error = true;
                            datosRegresados.setMsjError(transResultImpr.getMsjError());
                            tipoModal = TipoModal.PAGO_TARJETA_ERROR;
                            oPelnonix.CancelarVenta(true);
                        }
                        showPopup(tipoModal, datosRegresados);
                    } else {
                        // If the response is missing here, the exception is caught below and
                        // reported as an operation error.
                        respuesta_datos resp_datos = oPelnonix.Recuperar_Datos(transResultImpr.getoRespuesta_iso().getReferencia());
                        if (resp_datos != null) {
                            error = true;
                            datosRegresados.setMsjError(transResult.getMsjError());
                            showPopup(TipoModal.ERROR_TRANSACCION, datosRegresados);
                        }
                    }

                } else {
                    error = true;
                    datosRegresados.setError(true);
                    datosRegresados.setMsjError(getString(R.string.msjErrorReferencianoGenerada));
                    showPopup(TipoModal.ERROR_OPERACION, datosRegresados);
                }

            } catch (Exception ex) {
                error = true;
                datosRegresados.setError(true);
                datosRegresados.setMsjError(ex.getMessage());
                showPopup(TipoModal.ERROR_OPERACION, datosRegresados);
            }
            // After any error the label goes back to the charge text. The stage is still
            // PAGOTARJETA, so the next press starts a new sale with a new reference.
            if(error){
                btnPagoCuenta.setText(getString(R.string.btnCobrar));
            }

        }
    }


}
