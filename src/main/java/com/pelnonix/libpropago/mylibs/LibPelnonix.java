/*
 * Gives an app one entry point to a pinpad. It binds PclService, activates the paired Bluetooth
 * companion through PinpadManagement and checks the links. It then hands Solicitar_Venta,
 * CancelarVenta, inicializarLlaves, sincronizacion and raw pinpad commands to a new
 * DoTransactionTask, and ticket and data requests to WebServiceManagement. mPclService is filled
 * only by PclServiceConnection.onServiceConnected after initService binds, so
 * inicializarServicioPelnonix must run, and that callback arrive, before the service-dependent
 * calls; releaseService unbinds. Several public methods take a Boolean that chooses between an
 * AsyncTask with a toast of the outcome and a plain call on the caller's thread.
 */
package com.pelnonix.libpropago.mylibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alnolix.pclservice.PclService;
import com.pelnonix.libpropago.R;
import com.pelnonix.libpropago.models.TransResult;
import com.pelnonix.libpropago.models.respuesta_datos;
import com.pelnonix.libpropago.models.respuesta_iso;
import com.pelnonix.libpropago.models.respuesta_ticket;
import com.pelnonix.libpropago.models.solicitud_datos;
import com.pelnonix.libpropago.models.solicitud_iso;
import com.pelnonix.libpropago.models.solicitud_ticket;
import com.pelnonix.libpropago.views.Firma;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class LibPelnonix
{
    /**
     * Activity used to bind the service, read string resources and show toasts and dialogs.
     */
    private Activity mContext;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected;
     * statusServicio and validarPclService depend on that.
     */
    private PclService mPclService;
    private PclServiceConnection mPclServiceConnection;
    private PinpadManagement oPinpadManagement;
    private GeneralHelper oGeneralHelper;
    private WebServiceManagement oWebServiceManagement;
    /**
     * CancelarVenta, Solicitar_Venta, RetirarTarjeta, CodigoQ8 and sincronizacion each put a new
     * task here, while the other calls use local tasks, so this holds only the latest of those.
     */
    private DoTransactionTask oDoTransactionTask;
    /**
     * Bluetooth address used by initialization and by the no-argument companion methods; it is
     * compared after trimming with the paired companions' addresses.
     */
    private String direccion_BT_Pinpad;
    private String pv;
    private String clave_usuario;
    private Integer terminal;
    private String numero_serie;
    private ProgressDialog oProgressDialog;

    /**
     * Stores configuration only; nothing is bound and no companion is activated until
     * inicializarServicioPelnonix is called.
     */
    public LibPelnonix(Activity oContext, String pv, String clave_usuario, Integer Terminal, String numero_serie, String MAC_Address_PINPAD)
    {
        this.mContext = oContext;
        this.direccion_BT_Pinpad = MAC_Address_PINPAD;
        this.oGeneralHelper = new GeneralHelper();
        this.oWebServiceManagement = new WebServiceManagement();
        this.pv = pv;
        this.clave_usuario = clave_usuario;
        this.terminal = Terminal;
        this.numero_serie = numero_serie;
        this.oProgressDialog = new ProgressDialog(this.mContext);
    }

    /**
     * With bBlockUI true, binding and companion activation run on an AsyncTask behind a spinner,
     * and the result is toasted; with false, both run on the calling thread and the activation
     * result is dropped.
     */
    private void inicializarServicioPelnonix(Boolean bBlockUI)
    {
        if (bBlockUI)
        {
            new AsyncTask<Void, Void, Boolean>(){
                ProgressDialog oPd;
                @Override
                protected void onPreExecute() {
                    // ProgressDialog.show is static, so a new indeterminate, non-cancelable dialog
                    // is created and kept in oPd rather than the field's dialog.
                    oPd = oProgressDialog.show(mContext, "", "Inicializando...", true,false);
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    //Inicializar servicio Pelnonix
                    initService();

                    // bindService returns before onServiceConnected, so mPclService may still be
                    // null here; companionPipPad uses only the context and the address.
                    oPinpadManagement = new PinpadManagement(mContext, mPclService);
                    return oPinpadManagement.companionPipPad(direccion_BT_Pinpad);
                }
                @Override
                protected void onPostExecute(Boolean respuesta) {
                    // The toast appears only if the spinner is still up, which the non-cancelable
                    // dialog normally ensures.
                    if(oPd.isShowing())
                    {
                        oPd.dismiss();

                        if (respuesta) {
                            Toast.makeText(mContext, "Inicializado correctamente", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "No se inicializo la Pin pad", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }.execute();
        }
        else
        {
            //Inicializar servicio Pelnonix
            initService();

            oPinpadManagement = new PinpadManagement(mContext, mPclService);
            oPinpadManagement.companionPipPad(direccion_BT_Pinpad);
        }

    }

    /**
     * Same steps as the non-blocking branch above: the bind request and the Bluetooth activation
     * both run on the caller's thread.
     */
    public void inicializarServicioPelnonix()
    {
        //Inicializar servicio Pelnonix
        initService();

        oPinpadManagement = new PinpadManagement(mContext, mPclService);
        oPinpadManagement.companionPipPad(direccion_BT_Pinpad);
    }

    /**
     * Activates the companion again without binding; returns true when it was already active or
     * was activated.
     */
    public Boolean sincronizacionPinPad()
    {
        oPinpadManagement = new PinpadManagement(mContext, mPclService);
        return oPinpadManagement.companionPipPad(direccion_BT_Pinpad);
    }

    /**
     * True from onServiceConnected until onServiceDisconnected; it does not query the service.
     */
    public Boolean statusServicio()
    {
        Boolean status = false;
        if (mPclService != null)
        {
            status = true;
        }
        return status;
    }

    /**
     * Sends a fixed text through fnMensajeGenericoPinpad: on an AsyncTask when bBlockUI is true,
     * on the calling thread otherwise. The TransResult is dropped either way, with no toast.
     */
    public void MensajePelnonix(Boolean bBlockUI)
    {
        if (bBlockUI)
        {
            new AsyncTask()
            {

                @Override
                protected Object doInBackground(Object[] objects) {
                    fnMensajeGenericoPinpad("PSM, PAYMENT SERVICE MEXICO");
                    return null;
                }
            }.execute();
        }
        else
        {
            fnMensajeGenericoPinpad("PSM, PAYMENT SERVICE MEXICO");
        }
    }

    /**
     * Same as MensajePelnonix with another fixed text.
     */
    public void MensajeDemoGera(Boolean bBlockUI)
    {
        if (bBlockUI)
        {
            new AsyncTask()
            {

                @Override
                protected Object doInBackground(Object[] objects) {
                    fnMensajeGenericoPinpad("MARIO LOPEZ");
                    return null;
                }
            }.execute();
        }
        else
        {
            fnMensajeGenericoPinpad("MARIO LOPEZ");
        }
    }

    /**
     * With bProceso true, runs CancelarVenta and then sincronizacion in the background and toasts
     * the sync result; with false, it only syncs on the calling thread and drops the result.
     */
    public void sincronizacion(Boolean bProceso)
    {
        if(bProceso)
        {
            new AsyncTask<Void, Void, TransResult>(){

                @Override
                protected TransResult doInBackground(Void... voids) {
                    // Its result is ignored; only the sync outcome reaches the toast.
                    CancelarVenta();
                    return sincronizacion();
                }

                @Override
                protected void onPostExecute(TransResult oTransResult) {
                    if(oTransResult.getResult()){
                        Toast.makeText(mContext, oTransResult.getMsjResult(), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(mContext, oTransResult.getMsjError(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
        else
        {
            sincronizacion();
        }
    }

    /**
     * With bProceso true, sends the Cod_Q8 command in the background and toasts the outcome; with
     * false, it sends on the calling thread and drops the result.
     */
    public void CodigoQ8(Boolean bProceso)
    {
        if(bProceso)
        {
            new AsyncTask<Void, Void, TransResult>(){
                @Override
                protected TransResult doInBackground(Void... voids) {
                    return CodigoQ8();
                }
                @Override
                protected void onPostExecute(TransResult oTransResult) {
                    // A success shows getMsjResult and a failure getMsjError.
                    if(oTransResult.getResult()){
                        Toast.makeText(mContext, oTransResult.getMsjResult(), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(mContext, oTransResult.getMsjError(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
        else
        {
            CodigoQ8();
        }
    }

    /**
     * Same pattern as CodigoQ8(Boolean), but for fnZ10.
     */
    public void CodigoZ10(Boolean bProceso)
    {
        if(bProceso)
        {
            new AsyncTask<Void, Void, TransResult>(){
                @Override
                protected TransResult doInBackground(Void... voids) {
                    return CodigoZ10();
                }
                @Override
                protected void onPostExecute(TransResult oTransResult) {
                    if(oTransResult.getResult()){
                        Toast.makeText(mContext, oTransResult.getMsjResult(), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(mContext, oTransResult.getMsjError(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
        else
        {
            CodigoZ10();
        }
    }


    /**
     * With bBlockUI true, cancels on an AsyncTask; with false, on the calling thread. The result
     * is dropped in both cases.
     */
    public void CancelarVenta(Boolean bBlockUI)
    {
        if (bBlockUI)
        {
            new AsyncTask()
            {

                @Override
                protected Object doInBackground(Object[] objects) {
                    CancelarVenta();
                    return null;
                }
            }.execute();
        }
        else
        {
            CancelarVenta();
        }
    }

    /**
     * Returns the task's result to the sincronizacion(Boolean) and CancelarVenta(Boolean)
     * wrappers.
     */
    private TransResult CancelarVenta()
    {
        oDoTransactionTask = new DoTransactionTask(getPclService(), mContext);
        return oDoTransactionTask.CancelarVenta();

    }

    /**
     * Returns true only when all three checks pass; it shows one toast naming the first failed
     * check, so it needs a Looper thread.
     */
    public Boolean validarConexiones()
    {
        Boolean bRespuestas = false;

        try
        {
            // Order matters: service status, then companion activation state, then the socket to
            // the local bridge. A failure stops the later checks.
            if (validarPclService())
            {
                if (validarCompanionPinPad())
                {
                    if(validarConexionPinpad())
                    {
                        bRespuestas = true;
                    }
                    else
                    {
                        Toast.makeText(mContext, "La terminal no esta lista.", Toast.LENGTH_LONG).show();
                    }

                }
                else
                {
                    Toast.makeText(mContext, "La terminal no esta viculada.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(mContext, "El servicio no esta iniciado.", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            // Any exception from the checks leaves the result false and toasts its message.
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return  bRespuestas;
    }

    /**
     * Without internet, returns a failed TransResult with msj_error_internet and never builds a
     * task.
     */
    public TransResult Solicitar_Venta(Double monto_credito, String ref)
    {
        TransResult oTransResult = new TransResult();

        if(validarConexionInternet())
        {
            oDoTransactionTask = new DoTransactionTask(getPclService(), mContext);
            // The stored terminal, pv, numero_serie and clave_usuario go with every sale; the
            // leading "00" is passed as it stands.
            oTransResult = oDoTransactionTask.Solicitar_Venta("00", monto_credito, ref, terminal, pv, numero_serie, clave_usuario);
        }
        else
        {
            oTransResult.setbResult(false);
            oTransResult.setMsjError(mContext.getString(R.string.msj_error_internet));
        }

        return oTransResult;
    }

    /**
     * Same as the two-argument overload, but also passes email to the task.
     */
    public TransResult Solicitar_Venta(Double monto_credito, String ref, String email)
    {
        TransResult oTransResult = new TransResult();

        if(validarConexionInternet())
        {
            oDoTransactionTask = new DoTransactionTask(getPclService(), mContext);
            oTransResult = oDoTransactionTask.Solicitar_Venta("00", monto_credito, ref, terminal, pv, numero_serie, clave_usuario, email);
        }
        else
        {
            oTransResult.setbResult(false);
            oTransResult.setMsjError(mContext.getString(R.string.msj_error_internet));
        }

        return oTransResult;
    }

    /**
     * Hashes terminal, reference and clave_usuario with SHA1 into the request, then calls the data
     * web service.
     */
    public respuesta_datos Recuperar_Datos(String strReferencia)
    {
        solicitud_datos oSolicitud_datos = new solicitud_datos();
        oSolicitud_datos.setReferencia(strReferencia);
        oSolicitud_datos.setTerminal(terminal);

        // Plain concatenation: terminal 7 and reference "R1" give "7R1" followed by clave_usuario,
        // and a null terminal becomes the text "null".
        String strCadena = oSolicitud_datos.getTerminal() + oSolicitud_datos.getReferencia() + this.clave_usuario;

        try {
            // If hashing throws, the stack trace is printed, cadena_encriptada stays unset and the
            // request is still sent.
            oSolicitud_datos.setCadena_encriptada(GeneralHelper.SHA1(strCadena));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        return call_ws_recuperar_datos(oSolicitud_datos);
    }
    private void initService()
    {
        try
        {
            // One connection for every call, so that releaseService unbinds all of them.
            if (mPclServiceConnection == null)
                mPclServiceConnection = new PclServiceConnection();
            Intent intent = new Intent(this.mContext, com.alnolix.pclservice.PclService.class);
            // The package name and Constantes.strArchivoConfiguracion tell the service which app
            // and configuration file to use; PinpadManagement opens the same file name.
            intent.putExtra("PACKAGE_NAME", this.mContext.getPackageName());
            intent.putExtra("FILE_NAME", Constantes.strArchivoConfiguracion);
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
            // PclServiceConnection.onServiceConnected.
            this.mContext.bindService(intent, mPclServiceConnection, Context.BIND_AUTO_CREATE);
        }
        catch(Exception ex)
        {
            Log.v("initService", "[LibPelnonix|initService|catch]" + ex.getMessage());
        }
    }

    /**
     * Unbinds the shared connection; an exception such as unbinding when not bound is only logged
     * at verbose level.
     */
    public void releaseService()
    {
        try
        {
            this.mContext.unbindService(mPclServiceConnection);
        }
        catch(Exception ex)
        {
            Log.v("releaseService", "[LibPelnonix|releaseService|catch]" + ex.getMessage());
        }
    }

    /**
     * Reads mPclService directly, which is the same value getPclService returns.
     */
    private TransResult RetirarTarjeta(String strCodigo)
    {
        oDoTransactionTask = new DoTransactionTask(mPclService, mContext);
        return oDoTransactionTask.RetirarTarjeta(strCodigo);

    }

    /**
     * The hex string resource is turned into bytes and sent as one message with the flag true,
     * while the display-text path passes false.
     */
    private TransResult CodigoQ8()
    {
        String strCodigo = mContext.getString(R.string.Cod_Q8);
        oDoTransactionTask = new DoTransactionTask(getPclService(), mContext);
        return oDoTransactionTask.EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(strCodigo), true);
    }

    /**
     * Uses a local task, so oDoTransactionTask keeps its previous value.
     */
    private TransResult CodigoZ10()
    {
        DoTransactionTask oDTT = new DoTransactionTask(mPclService, mContext);
        return  oDTT.fnZ10();
    }

    private TransResult sincronizacion()
    {
        oDoTransactionTask = new DoTransactionTask(getPclService(), mContext);
        return oDoTransactionTask.sincronizacion();
    }

    /**
     * Sends the Cod_Sincro_Paso_1 and Cod_Sincro_Paso_3 byte messages, in that order, in one call;
     * the result is ignored.
     */
    private void sincronizacion_SinMensaje()
    {
        ArrayList<byte[]> values = new ArrayList<byte[]>();
        values.add(GeneralHelper.hexStringToByteArray(mContext.getString(R.string.Cod_Sincro_Paso_1)));
        values.add(GeneralHelper.hexStringToByteArray(mContext.getString(R.string.Cod_Sincro_Paso_3)));

        DoTransactionTask oDTT = new DoTransactionTask(mPclService, mContext);
        oDTT.EnviarMensajeSocket(values, false);
    }


    /**
     * Runs the silent two-step sync first, then sends the text command; only the second send's
     * result is returned.
     */
    private TransResult fnMensajeGenericoPinpad(String valor_mesaje_generico)
    {
        sincronizacion_SinMensaje();

        String strCmdTexto = "5A321A20";
        String strTextoHex = GeneralHelper.toHex(valor_mesaje_generico); // el mensaje que se envia

        // The command is the fixed hex prefix followed by the hex form of the text, as one byte
        // array.
        String strCodigo = strCmdTexto + strTextoHex;
        DoTransactionTask oDTT = new DoTransactionTask(mPclService, mContext);
        return  oDTT.EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(strCodigo), false);
    }


    private respuesta_iso call_ws_armar_ISO(solicitud_iso oSolicitud_iso)
    {
        return oWebServiceManagement.call_ws_armar_ISO(oSolicitud_iso);
    }

    private respuesta_datos call_ws_recuperar_datos(solicitud_datos oSolicitud_datos)
    {
        return oWebServiceManagement.call_ws_recuperar_datos(oSolicitud_datos);
    }

    /**
     * The String terminal parameter shadows the Integer field, so the ticket carries the caller's
     * value, not the one given to the constructor.
     */
    public respuesta_ticket call_ws_ticket(String folio, String correo, Boolean firma_electronica, String firma_string, String terminal)
    {
        solicitud_ticket oSolicitud_ticket = new solicitud_ticket();
        oSolicitud_ticket.setFolio(folio);
        oSolicitud_ticket.setCorreo(correo);
        oSolicitud_ticket.setTerminal(terminal);
        oSolicitud_ticket.setFirma_electronica(firma_electronica);
        oSolicitud_ticket.setFirma_string(firma_string);

        return  oWebServiceManagement.call_ws_ticket(oSolicitud_ticket);
    }

    public Boolean validarConexionInternet()
    {
        Boolean bRespuesta = false;

        bRespuesta = oGeneralHelper.statusInternet();
        return  bRespuesta;
    }

    /**
     * False when the service is not bound; otherwise returns the service's answer to serverStatus
     * with the single byte 0x10.
     */
    public Boolean validarPclService()
    {
        Boolean bRespuestas = false;

        if (getPclService() != null)
        {
            bRespuestas = getPclService().serverStatus(new byte[]{0x10});
        }
        return  bRespuestas;
    }

    /**
     * Reports whether the paired companion with this address is activated, without activating it.
     */
    public Boolean validarCompanionPinPad(String strDireccionBluetooth)
    {
        Boolean bRespuestas = false;

        oPinpadManagement = new PinpadManagement(mContext, getPclService());
        bRespuestas = oPinpadManagement.statusCompanionPipPad(strDireccionBluetooth);

        return bRespuestas;

    }

    public Boolean validarCompanionPinPad()
    {
        return  validarCompanionPinPad(this.direccion_BT_Pinpad);
    }

    /**
     * Unlike validarCompanionPinPad, this activates the matching companion when it is not active
     * yet.
     */
    public Boolean companionPinPad(String strDireccionBluetooth)
    {
        Boolean bRespuestas = false;

        oPinpadManagement = new PinpadManagement(mContext, getPclService());
        bRespuestas = oPinpadManagement.companionPipPad(strDireccionBluetooth);

        return bRespuestas;

    }

    public Boolean companionPinPad()
    {
        return companionPinPad(this.direccion_BT_Pinpad);
    }

    /**
     * Opens and closes a test socket to the local bridge port on the calling thread; any failure
     * gives false.
     */
    public Boolean validarConexionPinpad()
    {
        Boolean bRespuestas = false;

        oPinpadManagement = new PinpadManagement(mContext, getPclService());
        bRespuestas = oPinpadManagement.conexionSocketPinPad();

        return bRespuestas;

    }

    /**
     * Runs the full sincronizacion synchronously and reports only its success flag.
     */
    public Boolean validarSincronizacion()
    {
        Boolean bRespuestas = false;

        TransResult oTransResult = sincronizacion();
        bRespuestas = oTransResult.getResult();

        return bRespuestas;
    }

    /**
     * Same internet guard as Solicitar_Venta, then sends the stored terminal and clave_usuario to
     * Inicializar_Llaves.
     */
    public TransResult inicializarLlaves()
    {
        TransResult oTransResult = new TransResult();

        if(validarConexionInternet())
        {
            // This local shadows the field, so the field is left unchanged.
            DoTransactionTask oDoTransactionTask = new DoTransactionTask(getPclService(), mContext);
            oTransResult = oDoTransactionTask.Inicializar_Llaves(this.terminal, this.clave_usuario);
        }
        else
        {
            oTransResult.setbResult(false);
            oTransResult.setMsjError(mContext.getString(R.string.msj_error_internet));
        }

        return oTransResult;
    }

    public PclService getPclService()
    {
        return mPclService;
    }

    /**
     * Publishes the bound service into mPclService and withdraws it on disconnect; the callbacks
     * come on the main thread.
     */
    private class PclServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cast the IBinder and get the PclService instance
            PclService.LocalBinder binder = (PclService.LocalBinder) service;
            // The cast holds only for the in-process LocalBinder that PclService returns.
            mPclService = binder.getService();

            // Registers the bridge on Constantes.intPuerto, the same port that
            // conexionSocketPinPad connects to, so the socket check can succeed only after this.
            mPclService.addDynamicBridgeLocal(Constantes.intPuerto, 0);

            mPclService.enableDebugLog(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // reset the service
            mPclService = null;
        }
    }

    /**
     * Shows the signature view, waits in the background for a non-blank signature string and
     * toasts that string.
     */
    public void showInputDialog_Firma(final String folio, Boolean firma_electronica, final String terminal)
    {
        new AsyncTask<Void, Void, String>()
        {
            // Built when the task object is created, on the caller's thread, before execute.
            Firma oFirma = new Firma(LibPelnonix.this.mContext);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                oFirma.MostrarFirma("", true);
            }


            @Override
            protected String doInBackground(Void... voids) {

                // wait until the signature has been captured
                while(oFirma.getFirma_string().trim().length() == 0)
                {
                    try {
                        // Polls once a second; an interrupt only prints its trace, and the loop
                        // goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                return oFirma.getFirma_string() ;
            }

            @Override
            protected void onPostExecute(String strFirma) {
                super.onPostExecute(strFirma);
                // The toast shows the captured signature string itself.
                Toast.makeText(LibPelnonix.this.mContext, strFirma, Toast.LENGTH_LONG).show();
            }

        }.execute();
    }

    /**
     * Shows the activity_firma layout in a dialog that back and outside touches cannot dismiss.
     */
    public void showDialogFirma(Context oContext)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(oContext);

        View promptView = layoutInflater.inflate(R.layout.activity_firma, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(oContext);
        alertDialogBuilder.setView(promptView);

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog through cancel; OK relies on AlertDialog's
                                // default dismissal.
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
