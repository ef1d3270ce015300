/*
 * Lets the user set up the payment app: company details, two web service addresses, the terminal,
 * a Bluetooth printer and a pinpad, then stores them as the single configuration record and
 * returns to login. onCreate wires cascading spinners where printer brand, model, device and paper
 * appear one after another. When the incoming configuration carries a first endpoint, onCreate
 * restores the earlier setup from the local database. Three flags, for the two service checks and
 * the terminal lookup, must all be true before validarDatos lets btnGuardar save. The
 * DatosTerminal task asks the second service for the terminal's client key, serial and provider,
 * and InicializarLlaves runs pinpad key initialization through LibPelnonix and reports the outcome
 * with showPopup.
 */
package soft.pacific.mx.pspagocuenta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnolix.pclutilities.PclUtilities;
import com.pelnonix.libpropago.models.TransResult;
import com.pelnonix.libpropago.mylibs.LibPelnonix;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPortException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import solbevia.com.pslibimpresoras.Enum.EnumCore;
import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumPapelImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumTipoImpresora;
import solbevia.com.pslibimpresoras.Modelo.ModeloImpresora;
import solbevia.com.pslibimpresoras.Util.Util;

import soft.pacific.mx.pspagocuenta.Enum.TipoModal;
import soft.pacific.mx.pspagocuenta.Model.Almacen;
import soft.pacific.mx.pspagocuenta.Model.Caja;
import soft.pacific.mx.pspagocuenta.Model.Configuracion;
import soft.pacific.mx.pspagocuenta.Model.DatosRegresados;
import soft.pacific.mx.pspagocuenta.Model.Impresora;
import soft.pacific.mx.pspagocuenta.Model.Pinpad;
import soft.pacific.mx.pspagocuenta.Model.Usuario;
import soft.pacific.mx.pspagocuenta.adapter.AdapterImpresora;
import soft.pacific.mx.pspagocuenta.adapter.AdapterMarcaImpresora;
import soft.pacific.mx.pspagocuenta.adapter.AdapterModeloImpresora;
import soft.pacific.mx.pspagocuenta.adapter.AdapterPapelImpresora;
import soft.pacific.mx.pspagocuenta.adapter.AdapterPinpad;
import soft.pacific.mx.pspagocuenta.fontawesome.TextDrawable;
import soft.pacific.mx.pspagocuenta.loading.LoadingTask;
import soft.pacific.mx.pspagocuenta.localmanager.DbLocalManager;
import soft.pacific.mx.pspagocuenta.localmanager.Metodos;
import soft.pacific.mx.pspagocuenta.mensajeToScreen.MensajeClass;
import soft.pacific.mx.pspagocuenta.serviciosweb.AMTBasicHttpBinding_IService;
import soft.pacific.mx.pspagocuenta.serviciosweb.ConvertXmlToJSONManager;

/**
 * onCreate, the spinner listeners and the two background tasks all share these fields. config
 * holds the configuration being restored or saved. puntoVenta is filled by setConfiguracion and
 * blanked by resetTerminal. proveedor is written by DatosTerminal. Both puntoVenta and proveedor
 * are written back when saving.
 */
public class ConfiguracionActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener{
    TextView lblIconSuccessConfiguracion;
    TextView lblCheckConnection2;
    TextView lblIconDatosTerminal;
    EditText edEmpresa;
    EditText edDom;
    EditText edNum;
    EditText edColonia;
    EditText edRFC;
    EditText edCP;
    EditText edClaveUsuario;
    EditText edTerminal;
    EditText edNoSerie;
    EditText edCorreoElectronicoPagoTarjeta;
    TextView txtEndpoint;
    TextView txtEndpoint2;
    Button btnGuardar;
    Button btnInicializarLlaves;
    private Spinner spinImpresora;
    private Spinner spinModeloImpresora;
    private Spinner spinPinpad;
    private Spinner spinMarcaImpresora;
    private Spinner spinPapelImpresora;
    /**
     * Both service objects are rebuilt from the current URL text on every connection check, by
     * setConfiguracion and, for service2, by DatosTerminal, so a held reference can point at an
     * older URL.
     */
    AMTBasicHttpBinding_IService service;
    AMTBasicHttpBinding_IService service2;
    LoadingTask loadingTask;
    Configuracion config=null;
    DbLocalManager lmanager=null;
    String puntoVenta;
    String proveedor;
    /**
     * llenarImpresora and llenarPinpad rebuild listaImpresora and listaPinpad with a hint entry at
     * index 0, so a selected position of 0 means no device was chosen, and the set* lookups ignore
     * a match at index 0.
     */
    List<Impresora> listaImpresora;
    List<Pinpad> listaPinpad;
    List<ModeloImpresora> listaModeloImpresora;
    /**
     * hintImpresora carries only a label and empty port fields; llenarImpresora turns it into the
     * first printer row.
     */
    PortInfo hintImpresora=null;
    PortInfo hintModeloImpresora=null;
    Caja hintCaja=null;
    Almacen hintAlmacen=null;
    /**
     * hintPinpad has an empty address, so with the hint row selected any code reading the pinpad's
     * MAC gets that empty string.
     */
    Pinpad hintPinpad=null;
    TextView lblHintMarcaImpresora;
    TextView lblHintImpresora;
    TextView lblHintModeloImpresora;
    TextView lblHintPapelImpresora;
    TextView lblHintPinpad;
    LinearLayout lyContenedorConfiguracionTerminal;
    LinearLayout lyContenedorSpinnerModeloImpresora;
    LinearLayout lyContentInformacionTerminal;
    LinearLayout lyImpresora;
    LinearLayout lyMarcaImpresora;
    LinearLayout lyContenedorSpinnerPapelImpresora;
    LinearLayout lyContentTerminal;
    /**
     * enumCoreImpresion supplies the brand, model and paper values for the spinners and the id
     * lookups getConfigData uses to turn stored numbers back into enums.
     */
    EnumCore enumCoreImpresion = new EnumCore();
    List<EnumMarcaImpresora> listaMarcaImpresora=new ArrayList<>();
    List<EnumPapelImpresora> listaPapelImpresora=new ArrayList<>();
    LibPelnonix oPelnonix;
    /**
     * popup and the button, label and icon fields below are replaced on every showPopup call, so
     * they always refer to the most recently built dialog.
     */
    Dialog popup;
    Button btnAceptarPopup;
    Button btnCancelarPopup;
    TextView lblTituloAlertCustom;
    TextView lblMsjAlertCustom;
    ImageView imgIconMsjError;
    ImageView imageViewReloaBluetoothPinpad;
    ImageView imageViewReloaBluetoothImpresora;
    /**
     * These three flags gate saving in validarDatos: valCon for the first service URL, valCon2 for
     * the second and valTerminal for the terminal lookup. onCreate sets the two connection flags
     * to false, and afterwards they change only through their public setters; DatosTerminal sets
     * valTerminal.
     */
    private boolean valCon=Boolean.FALSE;
    private boolean valCon2=false;
    private boolean valTerminal=false;

    Usuario us=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        setTitle(getString(R.string.tituloConfiguracionActivity));
        this.setValCon(Boolean.FALSE);
        setValCon2(false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Asignamos a cada componente grafico su vista
        edEmpresa = (EditText) this.findViewById(R.id.edEmpresa);
        edDom = (EditText) this.findViewById(R.id.edDomicilio);
        edRFC = (EditText) this.findViewById(R.id.edRFC);
        edCP = (EditText) this.findViewById(R.id.edCP);
        edNum = (EditText) this.findViewById(R.id.edNumero);
        edClaveUsuario = (EditText) this.findViewById(R.id.edClaveUsuario);
        edTerminal = (EditText) this.findViewById(R.id.edTerminal);
        edNoSerie = (EditText) this.findViewById(R.id.edNoSerie);
        edCorreoElectronicoPagoTarjeta = (EditText) this.findViewById(R.id.edCorreoElectronicoPagoTarjeta);
        txtEndpoint = (TextView) this.findViewById(R.id.txtEndpoint);
        txtEndpoint2 = (TextView) this.findViewById(R.id.txtEndpoint2);
        lblIconSuccessConfiguracion = (TextView) this.findViewById(R.id.lblIconSuccessConfiguracion);
        lblHintMarcaImpresora = (TextView) this.findViewById(R.id.lblHintMarcaImpresora);
        lblHintImpresora = (TextView) this.findViewById(R.id.lblHintImpresora);
        lblHintModeloImpresora= (TextView) this.findViewById(R.id.lblHintModeloImpresora);
        lblHintPapelImpresora = (TextView) this.findViewById(R.id.lblHintPapelImpresora);
        lblHintPinpad = (TextView) this.findViewById(R.id.lblHintPinpad);
        spinMarcaImpresora = (Spinner) this.findViewById(R.id.spinMarcaImpresora);
        spinImpresora = (Spinner) this.findViewById(R.id.spinImpresora);
        spinModeloImpresora = (Spinner) this.findViewById(R.id.spinModeloImpresora);
        spinPapelImpresora = (Spinner) this.findViewById(R.id.spinPapelImpresora);
        spinPinpad = (Spinner) this.findViewById(R.id.spinPinpad);
        edColonia = (EditText) this.findViewById(R.id.edColonia);
        btnInicializarLlaves = (Button)this.findViewById(R.id.btnInicializarLlaves);
        btnGuardar = (Button)this.findViewById(R.id.btnguardar);
        imageViewReloaBluetoothPinpad = (ImageView)this.findViewById(R.id.imageViewReloaBluetoothPinpad);
        imageViewReloaBluetoothImpresora = (ImageView)this.findViewById(R.id.imageViewReloaBluetoothImpresora);

        //Desabilitamos los lbl Hint
        lblHintImpresora.setVisibility(View.INVISIBLE);
        lblHintModeloImpresora.setVisibility(View.INVISIBLE);
        lblHintPinpad.setVisibility(View.INVISIBLE);

        hintImpresora=new PortInfo(getString(R.string.hintImpresora),"","","");
        hintModeloImpresora=new PortInfo(getString(R.string.hintModeloImpresora),"","","");
        hintCaja=new Caja(0,"",getString(R.string.hintCaja),0,true);
        hintAlmacen=new Almacen(0,getString(R.string.hintCodigoAlmacen),getString(R.string.hintAlmacen),0,true);
        hintPinpad=new Pinpad("",getString(R.string.hintPinpad));

        lyContenedorConfiguracionTerminal = (LinearLayout)this.findViewById(R.id.lyContenedorConfiguracionTerminal);
        lyContenedorSpinnerModeloImpresora = (LinearLayout)this.findViewById(R.id.lyContenedorSpinnerModeloImpresora);
        lyImpresora = (LinearLayout)this.findViewById(R.id.lyImpresora);
        lyMarcaImpresora = (LinearLayout)this.findViewById(R.id.lyMarcaImpresora);
        lyContenedorSpinnerPapelImpresora = (LinearLayout)this.findViewById(R.id.lyContenedorSpinnerPapelImpresora);
        lyContentTerminal = (LinearLayout)this.findViewById(R.id.lyContentTerminal);
        lyContentInformacionTerminal = (LinearLayout)this.findViewById(R.id.lyContentInformacionTerminal);

        // Every dependent section starts hidden. The brand, model and printer listeners reveal
        // them step by step, and the terminal information block appears only after a successful
        // DatosTerminal lookup.
        lyContenedorSpinnerModeloImpresora.setVisibility(View.GONE);
        lyImpresora.setVisibility(View.GONE);
        lyContenedorSpinnerPapelImpresora.setVisibility(View.GONE);
        lyContentTerminal.setVisibility(View.GONE);
        lyContentInformacionTerminal.setVisibility(View.GONE);


        // The client key and pinpad serial cannot be typed. They come from a terminal lookup or
        // from a restored configuration.
        edClaveUsuario.setEnabled(false);
        edClaveUsuario.setFocusable(false);
        edNoSerie.setEnabled(false);
        edNoSerie.setFocusable(false);

        // The icon font turns the icon string resources into glyphs. The three check icons set up
        // here also act as buttons, and their click listeners are attached further down.
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/fontawesome-webfont.ttf" );
        //Buscamos el elemento en la vista, y le seteamos la fuente a usar
        lblIconSuccessConfiguracion = (TextView) this.findViewById(R.id.lblIconSuccessConfiguracion);
        lblIconSuccessConfiguracion.setTypeface( font );
        //Establecemos el icono
        lblIconSuccessConfiguracion.setText(getString(R.string.icon_check_circle));

        lblCheckConnection2 = (TextView)this.findViewById(R.id.lblIconSuccessConfiguracion2);
        lblCheckConnection2.setTypeface( font );
        lblCheckConnection2.setText(getString(R.string.icon_check_circle));

        lblIconDatosTerminal = (TextView)this.findViewById(R.id.lblIconDatosTerminal);
        lblIconDatosTerminal.setTypeface( font );
        lblIconDatosTerminal.setText(getString(R.string.icon_check_circle));


        //Creamos las listas de marcas, modelos y papel de impresora
        listaMarcaImpresora=enumCoreImpresion.getValuesEnumMarcaImpresora();
        // config is still null at this point, so the model list starts with the SIN_IMPRESORA
        // values. llenarModeloImpresora replaces it once a brand is chosen.
        listaModeloImpresora=enumCoreImpresion.getValuesModeloImpresora(config!=null ? config.getEnumMarcaImpresora() : EnumMarcaImpresora.SIN_IMPRESORA);
        listaPapelImpresora=enumCoreImpresion.getValuesEnumPapelImpresora();

        //Listeners de los spinners
        spinMarcaImpresora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0){
                    lyContenedorSpinnerModeloImpresora.setVisibility(View.VISIBLE);
                    EnumMarcaImpresora marcaImpresoraSeleccioanda=(EnumMarcaImpresora)spinMarcaImpresora.getSelectedItem();
                    llenarModeloImpresora(marcaImpresoraSeleccioanda);
                }else{
                    spinModeloImpresora.setSelection(0);
                    lyContenedorSpinnerModeloImpresora.setVisibility(View.GONE);

                    spinImpresora.setSelection(0);
                    lyImpresora.setVisibility(View.GONE);

                    spinPapelImpresora.setSelection(0);
                    lyContenedorSpinnerPapelImpresora.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Second step. Picking a model reveals the printer device row. Going back to position 0
        // resets both the printer and the paper spinner and hides their rows.
        spinModeloImpresora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0){
                    lyImpresora.setVisibility(View.VISIBLE);
                }else {
                    spinImpresora.setSelection(0);
                    lyImpresora.setVisibility(View.GONE);

                    spinPapelImpresora.setSelection(0);
                    lyContenedorSpinnerPapelImpresora.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Third step. The paper size row is offered only while a paired printer, not the hint row,
        // is selected.
        spinImpresora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if(position>0){
                    lyContenedorSpinnerPapelImpresora.setVisibility(View.VISIBLE);
                }else {
                    lyContenedorSpinnerPapelImpresora.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The reload icon rebuilds the printer list from the devices paired now and installs a new
        // adapter on the spinner.
        imageViewReloaBluetoothImpresora.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                llenarImpresora();
            }
        });

        // The pinpad hint label follows the selection: it is visible for a real pinpad and hidden
        // for the hint row.
        spinPinpad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if(position>0){
                    lblHintPinpad.setVisibility(View.VISIBLE);
                }
                else{
                    lblHintPinpad.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        imageViewReloaBluetoothPinpad.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                llenarPinpad();
            }
        });

        if(getIntent().getExtras()!=null && getIntent().getExtras().get("us")!=null)
            us= (Usuario) getIntent().getExtras().get("us");//recibimos el usuario.

        try{
            // The URL is read when the icon is tapped rather than at startup, so whatever is typed
            // at that moment is checked, and a new service object replaces the one held in the
            // field.
            lblIconSuccessConfiguracion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String UrlServicio=txtEndpoint.getText().toString();
                    service=new AMTBasicHttpBinding_IService(UrlServicio);
                    // The code passed to LoadingTask tells it which check to run: VALIDARCON for
                    // the first service and VALIDARCON2 for the second one.
                    loadingTask = new LoadingTask(service,ConfiguracionActivity.this,LoadingTask.VALIDARCON,null,getString(R.string.msjValidandoServicio));
                    loadingTask.execute();
                }
            });

            // The second URL is checked the same way, and DatosTerminal reads that same text field
            // for its terminal lookup.
            lblCheckConnection2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String UrlServicio2=txtEndpoint2.getText().toString();
                    service2=new AMTBasicHttpBinding_IService(UrlServicio2);
                    loadingTask = new LoadingTask(service2,ConfiguracionActivity.this,LoadingTask.VALIDARCON2,null,getString(R.string.msjValidandoServicio));
                    loadingTask.execute();
                }
            });

            // Each tap creates a new DatosTerminal, because an AsyncTask instance can be executed
            // only once.
            lblIconDatosTerminal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatosTerminal datosTerminal=new DatosTerminal();
                    datosTerminal.execute();
                }
            });

            // Key initialization takes puntoVenta, the client key, the terminal number, the pinpad
            // serial and the selected pinpad's MAC, so the terminal text must parse as an integer.
            // The bound service is started before the task so InicializarLlaves can wait for it in
            // the background.
            btnInicializarLlaves.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pinpad pinpad=(Pinpad)spinPinpad.getSelectedItem();
                    oPelnonix=new LibPelnonix(ConfiguracionActivity.this,puntoVenta,edClaveUsuario.getText().toString(),
                            Integer.parseInt(edTerminal.getText().toString().trim()),edNoSerie.getText().toString(),pinpad.getMacAddress());
                    oPelnonix.inicializarServicioPelnonix();
                    new InicializarLlaves().execute();
                }
            });

            // The save path writes only when validarDatos reports no error. It then builds a new
            // Configuracion, stores it and opens LoginActivity; otherwise the joined error message
            // is shown as a toast and nothing is written.
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatosRegresados validacion=validarDatos();
                    if(!validacion.getError()){
                        ModeloImpresora objModeloImpresora=(ModeloImpresora)spinModeloImpresora.getSelectedItem();
                        Impresora impresora=(Impresora)spinImpresora.getSelectedItem();
                        EnumMarcaImpresora enumMarcaImpresoraSeleccionada=(EnumMarcaImpresora) spinMarcaImpresora.getSelectedItem();
                        EnumPapelImpresora enumPapelImpresoraSeleccionada=(EnumPapelImpresora) spinPapelImpresora.getSelectedItem();
                        Pinpad pinpad=(Pinpad)spinPinpad.getSelectedItem();
                        // Every save uses id 1, and getConfigData reads back whatever row the
                        // table returns first.
                        config = new Configuracion();

                        config.setId(1);
                        config.setEmpresa(edEmpresa.getText().toString());
                        config.setDomicilio(edDom.getText().toString());
                        config.setNumero(edNum.getText().toString());
                        config.setColonia(edColonia.getText().toString());
                        config.setRfc(edRFC.getText().toString());
                        config.setCp(edCP.getText().toString());
                        config.setEndPoint(txtEndpoint.getText().toString());
                        // With no printer brand the device spinner may have no list (listing the
                        // printers failed); the hint's empty address is stored then.
                        config.setImpresora(impresora!=null?impresora.getMacAddress():"");
                        config.setEndPoint2(txtEndpoint2.getText().toString());
                        config.setPuntoVenta(puntoVenta);
                        config.setClaveUsuario(edClaveUsuario.getText().toString());
                        config.setTerminal(edTerminal.getText().toString());
                        config.setNumeroSeriePinpad(edNoSerie.getText().toString());

                        //Aquí le asignamos la dirección del pinpad para recordarlo
                        config.setDireccionBTPinpad(pinpad.getMacAddress());

                        //El objeto modelo impresora contendrá el modelo que también está relacionado con la marca de la impresora
                        config.setModeloImpresora(objModeloImpresora);
                        config.setCorreoElectronicoPagoTarjeta(edCorreoElectronicoPagoTarjeta.getText().toString());
                        // proveedor is written only by DatosTerminal, and the null check turns a
                        // missing value into an empty string.
                        config.setProveedor(proveedor==null?"":proveedor);
                        config.setEnumMarcaImpresora(enumMarcaImpresoraSeleccionada);
                        config.setEnumPapelImpresora(enumPapelImpresoraSeleccionada);
                        // The printer type is always Bluetooth, and getConfigData sets the same
                        // value when loading, whatever was stored.
                        config.setEnumTipoImpresora(EnumTipoImpresora.BLUETOOTH);

                        // The values are positional: Save receives them in exactly this order, so
                        // inserting or moving one entry shifts every later value. A null pinpad
                        // address is stored as an empty string.
                        List<String> params=new ArrayList<>();
                        params.add(config.getEmpresa());
                        params.add(config.getDomicilio());
                        params.add(config.getNumero());
                        params.add(config.getColonia());
                        params.add(config.getRfc());
                        params.add(config.getCp());
                        params.add(config.getEndPoint());
                        params.add(config.getImpresora());
                        params.add(config.getEndPoint2());
                        params.add(config.getPuntoVenta());
                        params.add(config.getClaveUsuario());
                        params.add(config.getTerminal());
                        params.add(config.getNumeroSeriePinpad());
                        params.add((config.getDireccionBTPinpad()!=null)?config.getDireccionBTPinpad():"");
                        // The model id comes from the brand-specific enum held by the chosen
                        // ModeloImpresora. For SIN_IMPRESORA an empty string takes that slot, so
                        // the list keeps the same length and the later values stay in place.
                        // validarDatos makes sure a model is chosen whenever the brand is above
                        // position 0.
                        switch (enumMarcaImpresoraSeleccionada){
                            case IMPRESORA_ECLine:
                                params.add(String.valueOf(config.getModeloImpresora().getEnumModeloImpresoraECLine().getIdModelo()));
                                break;
                            case IMPRESORA_STAR:
                                params.add(String.valueOf(config.getModeloImpresora().getEnumModeloImpresoraStar().getIdModelo()));
                                break;
                            case SIN_IMPRESORA:
                                params.add("");
                                break;
                        }
                        params.add(config.getCorreoElectronicoPagoTarjeta());
                        params.add(config.getProveedor());
                        params.add(String.valueOf(config.getEnumMarcaImpresora().getId()));
                        params.add(String.valueOf(config.getEnumPapelImpresora().getId()));
                        params.add(String.valueOf(config.getEnumTipoImpresora().getId()));

                        lmanager.Save(params, config.getId(), DbLocalManager.TABLA_EMPRESA);

                        // Login is started before finish, so this screen is replaced rather than
                        // left on the back stack.
                        startActivity(new Intent(ConfiguracionActivity.this, LoginActivity.class));
                        finish();
                    }else{
                        MensajeClass.toast(getApplicationContext(),validacion.getMsjError()).show();
                    }
                }
            });

            // The database manager is created before the configuration is loaded, because
            // getConfigData reads through lmanager.
            lmanager=new DbLocalManager(getApplicationContext(),"dbPagoCuenta",null,new Metodos().version);
            // When any extras are present, the "service" entry becomes the starting config. If
            // only other extras are present, that lookup gives null and the restore below is
            // skipped.
            if (getIntent().getExtras()!= null && getIntent().getExtras().size()>0){
                config =(Configuracion)getIntent().getExtras().get("service");
            }
            // A restore happens only for a configuration with a non-empty first endpoint. The form
            // is then filled from the database row through getConfigData rather than from the
            // passed object, and getConfigData also replaces the config field.
            if (config!=null && config.getEndPoint()!=null && !config.getEndPoint().equals("")){
                service=new AMTBasicHttpBinding_IService(config.getEndPoint());
                setConfiguracion(getConfigData());
            }

            // The adapters and device lists must exist before the set* calls below, because those
            // calls look up indexes in listaImpresora, listaPinpad and the paper list.
            AdapterMarcaImpresora adapterMarcaImpresora=new AdapterMarcaImpresora(listaMarcaImpresora,getApplicationContext());
            spinMarcaImpresora.setAdapter(adapterMarcaImpresora);
            AdapterPapelImpresora adapterPapelImpresora = new AdapterPapelImpresora(listaPapelImpresora,getApplicationContext());
            spinPapelImpresora.setAdapter(adapterPapelImpresora);
            llenarImpresora();
            llenarPinpad();

            // Restore order depends on the device lists already being filled. Selecting the brand
            // makes its listener fire later, which rebuilds the model list and calls
            // setModeloImpresora again for that brand. The direct model call here still sees the
            // list built before any brand was chosen.
            if(config!=null){
                setImpresora();
                setMarcaImpresora();
                setModeloImpresora();
                setImpresora();
                setPapelImpresora();
                setPinpad();
            }

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            // The payment entry is hidden on this screen, and only the settings and close-session
            // items get icon-font icons.
            menu.findItem(R.id.nav_Pago_cuenta).setVisible(false);
            setFontAwesomeMenuItem(menu,R.string.icon_menusetting,R.id.nav_setting);
            setFontAwesomeMenuItem(menu,R.string.icon_menuoutlogin,R.id.nav_cerrarsession);

            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setCheckedItem(R.id.nav_setting);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View shadow = findViewById(R.id.shadow_view);
                shadow.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            MensajeClass.toast(getApplicationContext(), getString(R.string.msjErrorOnCreate) + ex.getMessage()).show();
        }
    }

    /**
     * Builds the menu icon as a TextDrawable drawing the glyph from the string resource in the
     * icon font, loading the font from assets on each call. For example, a 36 px dimension on a
     * 1.5 density screen gives 24, drawn at 24 dp.
     */
    private void setFontAwesomeMenuItem(Menu menu, int rIdString, int rIdIdOfElement) {
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/fontawesome-webfont.ttf" );
        TextDrawable faIcon = new TextDrawable(this);
        // getDimension returns pixels; dividing by density turns it into dp for the text size unit
        // given here.
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(getResources().getDimension(R.dimen.lbl) / getResources().getDisplayMetrics().density));
        faIcon.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        faIcon.setTypeface(font);
        faIcon.setText(getResources().getText(rIdString));
        menu.findItem(rIdIdOfElement).setIcon(faIcon);
    }

    /**
     * Back first closes an open drawer. Otherwise it finishes this screen and opens LoginActivity
     * without saving anything.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Close session opens login and finishes this screen. Settings returns true because this
     * screen already is settings, and any other id returns false. The drawer is closed in every
     * case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean datoReturn=false;
        switch (id){
            case R.id.nav_cerrarsession:
                Intent ix=new Intent(this,LoginActivity.class);
                datoReturn=true;
                this.startActivity(ix);
                finish();
                break;
            case R.id.nav_setting:
                datoReturn=true;
                break;
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return datoReturn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds listaImpresora from Util's paired printers with hintImpresora first and installs a
     * new adapter. On StarIOPortException only a toast is shown: listaImpresora stays empty and
     * the spinner keeps its earlier adapter, or none on the first call, so setImpresora then finds
     * no match.
     */
    public void llenarImpresora(){
        listaImpresora=new ArrayList<>();
        Util util=new Util(this);
        try{
            List<PortInfo> mPortList=util.obtenerImpresorasEmparejadas();
            mPortList.add(0,hintImpresora);
            for(PortInfo portInfo:mPortList){
                // Each PortInfo becomes an Impresora built from port name, MAC, model name and USB
                // serial, and setImpresora later probes this list with only a stored MAC.
                Impresora impresora=new Impresora(portInfo.getPortName(),portInfo.getMacAddress(),portInfo.getModelName(),portInfo.getUSBSerialNumber());
                listaImpresora.add(impresora);
            }
            AdapterImpresora adapterImpresora=new AdapterImpresora(listaImpresora,this);
            spinImpresora.setAdapter(adapterImpresora);
        }catch (StarIOPortException e){
            MensajeClass.toast(getApplicationContext(), getString(R.string.msjErrorLlenadoImpresora)).show();
        }
    }

    /**
     * The brand listener calls this to reload the models for the chosen brand on a new adapter.
     * When a configuration exists, it then tries to reselect that configuration's saved model in
     * the new list.
     */
    private void llenarModeloImpresora(EnumMarcaImpresora marcaSeleccionada){
        listaModeloImpresora=enumCoreImpresion.getValuesModeloImpresora(marcaSeleccionada);
        AdapterModeloImpresora ami=new AdapterModeloImpresora(listaModeloImpresora,getApplicationContext());
        spinModeloImpresora.setAdapter(ami);
        if(config!=null){
            setModeloImpresora();
        }
    }

    /**
     * The pinpad list starts with hintPinpad, then gets one entry per paired companion reported by
     * PclUtilities, built from its Bluetooth address and name. Any exception rebuilds the list
     * with only the hint and shows a toast, so the spinner always ends up with an adapter.
     */
    public void llenarPinpad(){
        listaPinpad=new ArrayList<>();
        try{
            listaPinpad.add(0,hintPinpad);
            PclUtilities pu=new PclUtilities(this,this.getPackageName(),"pairing_addr.txt");
            for (PclUtilities.BluetoothCompanion companion:pu.GetPairedCompanions()){
                Pinpad pinpad=new Pinpad(companion.getBluetoothDevice().getAddress(),companion.getName());
                listaPinpad.add(pinpad);
            }
            AdapterPinpad adapterPinpad=new AdapterPinpad(listaPinpad,this);
            spinPinpad.setAdapter(adapterPinpad);
        }catch (Exception e){
            listaPinpad=new ArrayList<>();
            listaPinpad.add(0,hintPinpad);
            AdapterPinpad adapterPinpad=new AdapterPinpad(listaPinpad,this);
            spinPinpad.setAdapter(adapterPinpad);

            MensajeClass.toast(getApplicationContext(), getString(R.string.msjErrorLlenadoPinpad)).show();
        }
    }

    /**
     * Each call builds a new non-cancelable dialog from alerta_custom. Four separate switches pick
     * the icon, title, message and button style for the TipoModal, and a case not listed keeps the
     * layout's defaults. Both buttons only dismiss the dialog, since their per-case branches do
     * nothing else. datosRegresados is read only for ERROR_OPERACION and
     * INICIALIZACION_LLAVES_CORRECTA; both get their own title and button style, show its
     * getMsjError or getMsj text and hide the cancel button.
     */
    public void showPopup (final TipoModal tipoModal, DatosRegresados datosRegresados) {
        //Ponemos lo que sera el tipo de mensaje
        popup=new Dialog(this);
        //Quitamos la barra de titulos
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Linkiamos o conectamos el objeto de la clase ya definida con el alertcustom donde tenemos nuestra estructura y diseño*/
        popup.setContentView(R.layout.alerta_custom);
        //Buscamos lo referente al icono a usar dependiendo del evento
        imgIconMsjError=(ImageView)popup.findViewById(R.id.imgIconMsjError);
        lblTituloAlertCustom=(TextView)popup.findViewById(R.id.lblTituloAlertCustom);
        lblMsjAlertCustom=(TextView)popup.findViewById(R.id.lblMsjAlertCustom);
        btnAceptarPopup=(Button)popup.findViewById(R.id.btnAceptarPopup);
        btnCancelarPopup=(Button)popup.findViewById(R.id.btnCancelarPopup);
        switch (tipoModal){
            case IMPRESORA_NO_ENCONTRADA://Este caso se presentar[a cuando la opcion de impresora no fue seleccionada
            case IMPRESORA_INICIAL_NO_ENCONTRADA:
                imgIconMsjError.setImageResource(R.drawable.ic_print_error);
                break;
            case TERMINAL_NO_ENCONTRADA://Esto se presentara cuando la opcion de terminal no fue seleccionada
            case TERMINAL_NO_ENCONTRADA_INICIAL:
                imgIconMsjError.setImageResource(R.drawable.ic_pago_error);
                break;
            case ERROR_OPERACION://Este caso se presentara cuando ocurra algun error en los procesos
                imgIconMsjError.setImageResource(R.drawable.ic_error);
                break;
            case IMPRESORA_ENCONTRADA://Este caso se presentara cuando la opcion de impresora ya este seleccionada
            case IMPRESORA_INICIAL_ENCONTRADA:
                imgIconMsjError.setImageResource(R.drawable.ic_print_success);
                break;
            case TERMINAL_ENCONTRADA://Este caso se presentara cuando la opcion de terminal ya esta seleccionada
            case TERMINAL_INICIAL_ENCONTRADA:
            case TERMINAL_INICIAL:
                imgIconMsjError.setImageResource(R.drawable.ic_pago_success);
                break;
            case TERMINAL_NO_ENCONTRADA_INICIAL_CERRAR_SESION://SOLO APLICABLE COMO ALERTA (A LA TERMINAL )
            case IMPRESORA_NO_ENCONTRADA_INICIAL_CERRAR_SESION://SOLO APLICABLE COMO ALERTA (A LA IMPRESORA)
                imgIconMsjError.setImageResource(R.drawable.ic_warning_alert_dialog);
                break;
            case DISPOSITIVOS_ENCONTRADOS:
            case INICIALIZACION_LLAVES_CORRECTA:
            case OPERACION_EXITOSA:
            case NOTA_SURTIDO_GUARDADA:
                imgIconMsjError.setImageResource(R.drawable.ic_check_circle_success);
                break;
        }

        //Establecemos el titulo
        switch (tipoModal){
            case ERROR_OPERACION:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaErrorOperacion));
                break;
            case OPERACION_EXITOSA:
            case INICIALIZACION_LLAVES_CORRECTA:
                lblTituloAlertCustom.setText(getString(R.string.msjTituloAlertaOperacionExitosa));
                break;
        }

        //Establecemos el mensaje
        switch (tipoModal){
            case ERROR_OPERACION:
                lblMsjAlertCustom.setText(datosRegresados.getMsjError());
                break;
            case OPERACION_EXITOSA:
                lblMsjAlertCustom.setVisibility(View.GONE);
                break;
            case INICIALIZACION_LLAVES_CORRECTA:
                lblMsjAlertCustom.setText(datosRegresados.getMsj());
                break;
        }

        //Decidimos que colores podra tener el boton
        switch (tipoModal){
            case ERROR_OPERACION:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_error_radius);
                btnAceptarPopup.setTextAppearance(this, R.style.btnErrorAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonAceptar));
                break;
            case INICIALIZACION_LLAVES_CORRECTA:
                btnAceptarPopup.setBackgroundResource(R.drawable.boton_success_radius);
                btnAceptarPopup.setTextAppearance(this, R.style.btnSuccessAceptarAlert);
                btnAceptarPopup.setText(getString(R.string.msjBotonAceptar));
                break;
        }

        btnAceptarPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                switch (tipoModal){
                    case TERMINAL_NO_ENCONTRADA://Este caso se producira cuando la opcion de terminal no fue seleccionada
                    case TERMINAL_NO_ENCONTRADA_INICIAL:
                        break;
                    case IMPRESORA_NO_ENCONTRADA://Este caso se producira cuando la opcion de impresora no fue seleccionada
                    case IMPRESORA_INICIAL_NO_ENCONTRADA:
                        break;
                    case TERMINAL_ENCONTRADA://Este caso se producira cuando la opcion de terminal ya fue seleccionada
                    case TERMINAL_INICIAL_ENCONTRADA:
                    case TERMINAL_INICIAL:
                        break;
                    case IMPRESORA_ENCONTRADA://Este caso se producira cuando la opcion de impresora ya fue seleccionada
                    case IMPRESORA_INICIAL_ENCONTRADA:
                    case DISPOSITIVOS_ENCONTRADOS:
                        break;
                }
            }
        });

        //Ocultamos el boton de cancelar en los mensajes que no lo requieren
        switch (tipoModal){
            case ERROR_OPERACION:
            case INICIALIZACION_LLAVES_CORRECTA:
                btnCancelarPopup.setVisibility(View.GONE);
                break;
        }

        btnCancelarPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                switch (tipoModal){
                    case TERMINAL_NO_ENCONTRADA://Este caso se producira cuando la opcion de terminal no fue seleccionada
                    case TERMINAL_NO_ENCONTRADA_INICIAL:
                        break;
                    case IMPRESORA_NO_ENCONTRADA://Este caso se producira cuando la opcion de impresora no fue seleccionada
                    case IMPRESORA_INICIAL_NO_ENCONTRADA:
                        break;
                    case TERMINAL_ENCONTRADA://Este caso se producira cuando la opcion de terminal ya fue seleccionada
                    case TERMINAL_INICIAL_ENCONTRADA:
                    case TERMINAL_INICIAL:
                        break;
                    case IMPRESORA_ENCONTRADA://Este caso se producira cuando la opcion de impresora ya fue seleccionada
                    case IMPRESORA_INICIAL_ENCONTRADA:
                    case DISPOSITIVOS_ENCONTRADOS:
                        break;
                }
            }
        });

        //Quitamos el fondo de la ventana dando la impresion de que es parte de nuestro layout
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //No permitir cancelar el popup
        popup.setCancelable(false);

        //Mostramos la ventana
        popup.show();
    }

    /**
     * These are the public accessors for the three gate flags that validarDatos reads.
     */
    public void setValCon(Boolean valor){
        this.valCon=valor;
    }
    public boolean getValCon(){
        return this.valCon;
    }

    public boolean getValCon2() {
        return valCon2;
    }

    public void setValCon2(boolean valCon2) {
        this.valCon2 = valCon2;
    }

    public boolean getValTerminal() {
        return valTerminal;
    }

    public void setValTerminal(boolean valTerminal) {
        this.valTerminal = valTerminal;
    }

    public TextView getLblIconSuccessConfiguracion() {
        return lblIconSuccessConfiguracion;
    }

    public void setLblIconSuccessConfiguracion(TextView lblIconSuccessConfiguracion) {
        this.lblIconSuccessConfiguracion = lblIconSuccessConfiguracion;
    }

    /**
     * Copies a stored configuration into the form and keeps its puntoVenta for saving and key
     * initialization. It rebuilds both service objects from the endpoints now shown. Printer and
     * pinpad choices are restored separately by the set* methods once the device lists exist.
     */
    public void setConfiguracion(Configuracion config){
        edEmpresa.setText(config.getEmpresa());
        edRFC.setText(config.getRfc());
        edNum.setText(config.getNumero());
        edCP.setText(config.getCp());
        edDom.setText(config.getDomicilio());
        edColonia.setText(config.getColonia());
        edClaveUsuario.setText(config.getClaveUsuario());
        edTerminal.setText(config.getTerminal());
        edNoSerie.setText(config.getNumeroSeriePinpad());

        txtEndpoint.setText(config.getEndPoint());
        txtEndpoint2.setText(config.getEndPoint2());

        puntoVenta = config.getPuntoVenta();

        edClaveUsuario.setText(config.getClaveUsuario());
        edTerminal.setText(config.getTerminal());
        edNoSerie.setText(config.getNumeroSeriePinpad());

        spinImpresora = (Spinner)this.findViewById(R.id.spinImpresora);
        spinPinpad = (Spinner)this.findViewById(R.id.spinPinpad);

        service = new AMTBasicHttpBinding_IService(txtEndpoint.getText().toString());
        service2 = new AMTBasicHttpBinding_IService(txtEndpoint2.getText().toString());

        edCorreoElectronicoPagoTarjeta.setText(config.getCorreoElectronicoPagoTarjeta());
    }

    /**
     * Selects the saved brand. A match at index 0 and a brand missing from the list (-1) both
     * leave the current selection. A new selection fires the brand listener, which loads that
     * brand's models.
     */
    public void setMarcaImpresora(){
        int index=listaMarcaImpresora.indexOf(config.getEnumMarcaImpresora());
        if(index>0){
            spinMarcaImpresora.setSelection(index);
        }
    }

    /**
     * The saved model is matched with equals against the current model list, which depends on the
     * brand. A match above index 0 selects it and shows the hint label; anything else hides the
     * label.
     */
    public void setModeloImpresora(){
        ModeloImpresora modeloImpresora=config.getModeloImpresora();
        int index = listaModeloImpresora.indexOf(modeloImpresora);
        if(index>0){
            spinModeloImpresora.setSelection(index);
            lblHintModeloImpresora.setVisibility(View.VISIBLE);
        }
        else
            lblHintModeloImpresora.setVisibility(View.GONE);
    }

    /**
     * The probe carries only the saved MAC, so finding it depends on Impresora.equals. Index 0 is
     * the hint row and -1 means that printer is not paired now; both leave the selection alone.
     */
    public void setImpresora(){
        Impresora impresora = new Impresora("", config.getImpresora(), "", "");
        int index=listaImpresora.indexOf(impresora);
        if(index>0){
            spinImpresora.setSelection(index);
            lblHintImpresora.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The saved paper size is selected only when found above index 0; otherwise the current row
     * stays.
     */
    public void setPapelImpresora(){
        int index=listaPapelImpresora.indexOf(config.getEnumPapelImpresora());
        if(index>0){
            spinPapelImpresora.setSelection(index);
        }
    }

    /**
     * The probe holds only the saved Bluetooth address, and a match above the hint row selects
     * that pinpad and shows its label.
     */
    public void setPinpad(){
        Pinpad pinpad = new Pinpad(config.getDireccionBTPinpad(), "");
        int index=listaPinpad.indexOf(pinpad);
        if(index>0){
            spinPinpad.setSelection(index);
            if(index>0)
                lblHintPinpad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the pinpad key initialization off the UI thread. It relies on oPelnonix having been
     * built and its service started by the button click just before execute.
     */
    public class InicializarLlaves extends AsyncTask<Void,Void,TransResult>{
        @Override
        protected TransResult doInBackground(Void... params) {
            // The PCL service bound on the click opens the pinpad's bridge once connected; waits
            // for it up to 5 seconds, as the payment screen does.
            for (int count = 0; !oPelnonix.validarPclService() && count < 5; count++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Key initialization is called after at most five one-second waits, even if
            // validarPclService never became true. For example, a service that is ready on the
            // third check costs two sleeps, about 2 s.
            return oPelnonix.inicializarLlaves();
        }

        /**
         * Maps TransResult into DatosRegresados, with the error flag as the inverse of getResult.
         * Success shows INICIALIZACION_LLAVES_CORRECTA with the result text; failure shows
         * ERROR_OPERACION with the error text.
         */
        @Override
        protected void onPostExecute(TransResult transResult) {
            DatosRegresados datosRegresados=new DatosRegresados();
            datosRegresados.setError(!transResult.getResult());
            datosRegresados.setMsj(transResult.getMsjResult());
            datosRegresados.setMsjError(transResult.getMsjError());
            showPopup(transResult.getResult()?TipoModal.INICIALIZACION_LLAVES_CORRECTA:TipoModal.ERROR_OPERACION,datosRegresados);
        }
    }

    /**
     * Looks up the typed terminal on the second service. On success it fills the client key,
     * serial and provider and sets valTerminal; on failure it clears them.
     */
    public class DatosTerminal extends AsyncTask<Void,Void,DatosRegresados>{
        //Para evitar que el usuario pueda salir del dialog se utiliza .setCancelable(false)
        AlertDialog oPd;
        /**
         * doInBackground writes these values and onPostExecute reads them on the UI thread after
         * the background work ends. endPoint and terminal are copied from the views in
         * onPreExecute so the background thread works from fixed values.
         */
        String claveUsuario="";
        String noSerie="";
        String proveedorXML="";
        String endPoint="";
        String terminal="";
        /**
         * The progress dialog cannot be cancelled and is dismissed in onPostExecute on both
         * outcomes.
         */
        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.progress_dialog_custom,(ViewGroup) findViewById(R.id.lyProgressDialogCustom));

            TextView text = (TextView) layout.findViewById(R.id.txtProgressDialogCustom);
            text.setText(getString(R.string.msjObteniendoDatosTerminal));

            AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
            builder.setView(layout);

            builder.setCancelable(false);
            oPd = builder.create();
            oPd.show();
            endPoint=txtEndpoint2.getText().toString();
            terminal=edTerminal.getText().toString().trim();
        }

        /**
         * The result is never null. The outer catch covers creating the service and the remote
         * call and reports a fixed message. The inner catch covers an empty reply, parsing and a
         * non-zero status, and keeps the exception's own message for the popup.
         */
        @Override
        protected DatosRegresados doInBackground(Void... params) {
            String xmlRespuestaDatosTerminal="";
            DatosRegresados datosRegresados=new DatosRegresados();
            datosRegresados.setError(false);
            try{
                service2 = new AMTBasicHttpBinding_IService(endPoint);
                xmlRespuestaDatosTerminal = service2.DatosTerminal(terminal);

                try{
                    // An empty reply is turned into an exception so it reaches the inner catch
                    // with the no-result message.
                    if(xmlRespuestaDatosTerminal.equals(""))
                        throw new Exception(getString(R.string.msjErrorNoHayResultado));

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try{
                        //No se permiten DOCTYPE para evitar entidades externas
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    }catch (ParserConfigurationException ignored){
                        //El parser no soporta la opcion; se continua sin ella
                    }
                    DocumentBuilder builderDoc = factory.newDocumentBuilder();
                    Document doc = builderDoc.parse(new InputSource(new StringReader(xmlRespuestaDatosTerminal)));

                    // The reply is expected to hold a Datos element containing Estatus, with Id
                    // and Mensaje attributes, and Terminal, with Cliente, Serie and Id_Proveedor.
                    // Only the first of each is read, and a missing element ends in the inner
                    // catch.
                    NodeList documentElementEL = doc.getElementsByTagName("Datos");
                    Element datos = (Element) documentElementEL.item(0);

                    Element estatus = (Element) datos.getElementsByTagName("Estatus").item(0);
                    // Id 0 means success. Any other value, for example Id="2", throws with Mensaje
                    // as the text later shown in the popup, and a non-numeric Id fails in valueOf
                    // and lands in the same catch.
                    Integer codigo = Integer.valueOf(estatus.getAttribute("Id"));
                    String respuesta = estatus.getAttribute("Mensaje");
                    if (!codigo.equals(0)){
                        throw new Exception(respuesta);
                    }
                    // This local terminal element shadows the terminal field, and the three
                    // attribute values go into the task's fields for onPostExecute.
                    Element terminal=(Element) datos.getElementsByTagName("Terminal").item(0);
                    claveUsuario=terminal.getAttribute("Cliente");
                    noSerie=terminal.getAttribute("Serie");
                    proveedorXML=terminal.getAttribute("Id_Proveedor");
                }catch (Exception e){
                    datosRegresados.setError(true);
                    datosRegresados.setMsjError(e.getMessage());
                }

            }catch (Exception e){
                try{
                    datosRegresados.setError(true);
                    datosRegresados.setMsjError(getString(R.string.msjErrorAlConsultarTerminal));
                }catch (Exception error){
                    datosRegresados.setError(true);
                    datosRegresados.setMsjError(error.getMessage());
                }
            }
            return datosRegresados;
        }

        @Override
        protected void onPostExecute(DatosRegresados respuesta) {
            oPd.dismiss();
            // Only this result changes valTerminal, which saving depends on.
            if(!respuesta.getError()){
                lblIconDatosTerminal.setTextColor(getResources().getColor(R.color.colorSuccess));
                edClaveUsuario.setText(claveUsuario);
                edNoSerie.setText(noSerie);
                proveedor = proveedorXML;
                setValTerminal(true);
                lyContentInformacionTerminal.setVisibility(View.VISIBLE);
            }else {
                // Clearing on failure leaves the form showing only the latest lookup, so an
                // earlier terminal's client key, serial and provider do not linger next to a
                // different terminal number.
                edClaveUsuario.setText("");
                edNoSerie.setText("");
                proveedor = "";
                setValTerminal(false);
                lyContentInformacionTerminal.setVisibility(View.GONE);
                lblIconDatosTerminal.setTextColor(getResources().getColor(R.color.colorError));
                showPopup(TipoModal.ERROR_OPERACION,respuesta);
            }
        }
    }

    /**
     * Gets the status values for Estatus under Caja from ConvertXmlToJSONManager. A first value of
     * "0" means the register is available and any other value means it is not; an empty list shows
     * no toast.
     */
    public void validacionCaja(String xmlRes){//validacion de caja
        List<String> estatu = ConvertXmlToJSONManager.Convertidor(xmlRes, "Estatus", "Caja");
        if (estatu.size() > 0) {
            if (!estatu.get(0).equals("0")) {
                MensajeClass.toast(getApplicationContext(),getString(R.string.msjValidacionCajaNoDisponible)).show();
            } else {
                MensajeClass.toast(getApplicationContext(), getString(R.string.msjValidacionCajaDisponible)).show();
            }
        }
    }

    /**
     * Only the exact text "Conectado" counts as connected. Every other value, null included, gives
     * the not-available toast, because the literal is on the left of equals.
     */
    public void avisarConexion(String s) {//validacion de conexion
        if ("Conectado".equals(s)) {
            MensajeClass.toast(getApplicationContext(),getString(R.string.msjConexionExitosa)).show();
        } else {
            MensajeClass.toast(getApplicationContext(),getString(R.string.msjConexionNoDisponible)).show();
        }
    }

    /**
     * Reads the first row of TABLA_EMPRESA into a new Configuracion and rebuilds brand, paper and
     * model from their stored numeric ids through enumCoreImpresion. With no rows it returns null.
     * Either way it overwrites the config field and closes the cursor before returning.
     */
    public Configuracion getConfigData() {
        lmanager.setNAME_TABLA(DbLocalManager.TABLA_EMPRESA);
        Cursor c=lmanager.getData();
        if (c.getCount() > 0 && c.moveToFirst()) {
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
            config.setEnumMarcaImpresora(enumCoreImpresion.getMarcaImpresoraById(c.getInt(c.getColumnIndex("marcaImpresora"))));
            config.setEnumPapelImpresora(enumCoreImpresion.getPapelImpresoraById(c.getInt(c.getColumnIndex("papelImpresora"))));
            config.setEnumTipoImpresora(EnumTipoImpresora.BLUETOOTH);
            //Asignar el modelo de la impresora
            config.setModeloImpresora(enumCoreImpresion.getModeloImpresoraById(config.getEnumMarcaImpresora(),c.getInt(c.getColumnIndex("modeloImpresora"))));
        }else
            config = null;
        c.close();
        return config;
    }

    public void resetModalidad(){
        spinImpresora.setSelection(0);
    }

    /**
     * Puts the printer and model spinners back on their first rows and hides both rows. Resetting
     * the model also lets its listener clear the paper selection when it fires.
     */
    public void resetImpresora(){
        spinImpresora.setSelection(0);
        lyImpresora.setVisibility(View.GONE);
        lyContenedorSpinnerModeloImpresora.setVisibility(View.GONE);
        spinModeloImpresora.setSelection(0);
    }

    public void resetConfiguracionServidor(){
    }

    /**
     * Clears the terminal fields, the second URL and the card-payment email, and hides the three
     * terminal sections. puntoVenta becomes empty, which is what a later save would store.
     */
    public void resetTerminal(){
        spinPinpad.setSelection(0);
        puntoVenta="";
        edTerminal.setText("");
        edNoSerie.setText("");
        edClaveUsuario.setText("");
        txtEndpoint2.setText("");
        edCorreoElectronicoPagoTarjeta.setText("");
        lyContenedorConfiguracionTerminal.setVisibility(View.GONE);
        lyContentTerminal.setVisibility(View.GONE);
        lyContentInformacionTerminal.setVisibility(View.GONE);
    }

    /**
     * Collects every failed rule into one message instead of stopping at the first, joining them
     * with ", " and starting each later part in lower case. If all is fine except an unchecked
     * second URL and no pinpad, the message becomes "Debe de asegurar que la url para el guardado
     * de movimientos sea correcta, debe de seleccionar la pinpad".
     */
    public DatosRegresados validarDatos(){
        DatosRegresados datosRegresados=new DatosRegresados();
        datosRegresados.setError(false);
        String msjError="";
        if(txtEndpoint.getText().toString().trim().equals("") || !getValCon()){
            datosRegresados.setError(true);
            if(msjError.equals(""))
                msjError+="Debe de asegurar que la url de los servicios generales sea correcta";
            else
                msjError+=", debe de asegurar que la url de los servicios generales sea correcta";
        }
        // A negative position means nothing is selected at all. Position 0 passes, so a
        // configuration with no printer brand can be saved.
        if(spinMarcaImpresora.getSelectedItemPosition()<0){
            datosRegresados.setError(true);
            if(msjError.equals(""))
                msjError+="Debe de seleccionar la marca de la impresora";
            else
                msjError+=", debe de seleccionar la marca de la impresora";
        }
        // Model and printer are required only when a brand above position 0 is chosen, and both
        // must also be above their first row.
        if(spinMarcaImpresora.getSelectedItemPosition()>0){
            if(spinModeloImpresora.getSelectedItemPosition()<=0){
                datosRegresados.setError(true);
                if(msjError.equals(""))
                    msjError+="Debe de seleccionar el modelo de la impresora";
                else
                    msjError+=", debe de seleccionar el modelo de la impresora";
            }

            if(spinImpresora.getSelectedItemPosition()<=0){
                datosRegresados.setError(true);
                if(msjError.equals(""))
                    msjError+="Debe de seleccionar la impresora";
                else
                    msjError+=", debe de seleccionar la impresora";
            }
        }
        // The second URL needs both text and a passed connection check, since valCon2 is reset to
        // false each time the screen is created.
        if(txtEndpoint2.getText().toString().trim().equals("") || !getValCon2()){
            datosRegresados.setError(true);
            if(msjError.equals(""))
                msjError+="Debe de asegurar que la url para el guardado de movimientos sea correcta";
            else
                msjError+=", debe de asegurar que la url para el guardado de movimientos sea correcta";
        }
        // The terminal counts only after a successful DatosTerminal lookup, which is what sets
        // valTerminal.
        if(edTerminal.getText().toString().trim().equals("") || !getValTerminal()){
            datosRegresados.setError(true);
            if(msjError.equals(""))
                msjError+="Debe de asegurar que la terminal sea correcta";
            else
                msjError+=", debe de asegurar que la terminal sea correcta";
        }
        if(spinPinpad.getSelectedItemPosition()<=0){
            datosRegresados.setError(true);
            if(msjError.equals(""))
                msjError+="Debe de seleccionar la pinpad";
            else
                msjError+=", debe de seleccionar la pinpad";
        }
        datosRegresados.setMsjError(msjError);
        return datosRegresados;
    }
}
