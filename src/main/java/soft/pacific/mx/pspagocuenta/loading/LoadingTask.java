/*
 * Runs one web-service request chosen by a request code off the UI thread, with a non-cancelable
 * progress dialog on screen. onPreExecute builds and shows the dialog, and for TOTALCUENTA it
 * captures the selected table code. doInBackground calls the matching service method and keeps the
 * answer in res. onPostExecute casts the activity to the type that code expects and hands it the
 * result. The activity passed in must match the request code, or the casts throw
 * ClassCastException.
 */
package soft.pacific.mx.pspagocuenta.loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soft.pacific.mx.pspagocuenta.ConfiguracionActivity;
import soft.pacific.mx.pspagocuenta.LoginActivity;
import soft.pacific.mx.pspagocuenta.Model.Mesa;
import soft.pacific.mx.pspagocuenta.PagoCuentaActivity;
import soft.pacific.mx.pspagocuenta.R;
import soft.pacific.mx.pspagocuenta.serviciosweb.AMTBasicHttpBinding_IService;

public class LoadingTask extends AsyncTask<String, Void, String> {

    // Variables Peticiones
    public static final int VALIDARCON = 0;
    public static final int LOGIN = 1;
    public static final int BUSCARART = 2;
    public static final int BUSCARUSU = 3;
    public static final int CAJAS = 4;
    public static final int ALMACENES = 5;
    public static final int VALCAJA = 6;
    public static final int VALIDARCON2 = 7;
    public static final int AREASYMESAS = 8;
    public static final int TOTALCUENTA = 9;

    /**
     * Starts empty, so codes with no case in doInBackground, and calls that throw before
     * assigning, return "".
     */
    String res = "";
    Activity act = null;

    /**
     * The code is set in the constructor and picks the branch in all three lifecycle methods.
     */
    int peticion = -1;
    TextView txtauxiliar = null;
    AMTBasicHttpBinding_IService service = null;
    String msjProgressDialog = "";
    private String codigoMesaSeleccionada = "";


    DialogFragment df;

    public TextView getTxtauxiliar() {
        return txtauxiliar;
    }

    public void setTxtauxiliar(TextView txtauxiliar) {
        this.txtauxiliar = txtauxiliar;
    }

    public DialogFragment getDf() {
        return df;
    }

    public void setDf(DialogFragment df) {
        this.df = df;
    }

    /**
     * Whatever dialog the constructor receives is replaced in onPreExecute by the one built there.
     */
    AlertDialog pd;

    public LoadingTask(AMTBasicHttpBinding_IService Parservice, Activity act, int peticion, AlertDialog parPD, String msjProgressDialog) {

        this.act = act;
        this.peticion = peticion;
        this.pd = parPD;
        this.service = Parservice;
        this.msjProgressDialog = msjProgressDialog;

    }

    @Override
    public void onPreExecute() {
        Context mContext = this.act;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.progress_dialog_custom,
                (ViewGroup) this.act.findViewById(R.id.lyProgressDialogCustom));

        TextView text = (TextView) layout.findViewById(R.id.txtProgressDialogCustom);
        text.setText(this.msjProgressDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        builder.setCancelable(false);
        // Not cancelable, so the user cannot dismiss it; only the task's dismiss calls close it.
        this.pd = builder.create();
        this.pd.show();
        if (this.peticion == LoadingTask.TOTALCUENTA) {
            //Obtenemos la mesa la cual fue seleccionada.
            PagoCuentaActivity pc = (PagoCuentaActivity) this.act;
            // The spinner is read here on the UI thread so doInBackground can use the code without
            // touching views. The selected item must be a non-null Mesa.
            this.codigoMesaSeleccionada = ((Mesa) pc.spinMesas.getSelectedItem()).getCodigo();
        }
    } // Cierre metodo onPreExecute


    @Override

    protected String doInBackground(String... strings) {

        // On an exception the dialog is dismissed and res keeps its prior value. For VALIDARCON a
        // failed Login leaves "", which onPostExecute treats as not connected.
        try {

            switch (this.peticion) {

                case VALIDARCON:

                    // Logs in with empty credentials only to test whether the server answers; any
                    // answer that is not null or empty counts as connected.
                    this.res = this.service.Login("", "");

                    // Any non-null, non-empty reply, whatever its content, maps to "Conectado";
                    // null or empty maps to "No conectado".
                    if (this.res != null && !this.res.equals("")) {
                        this.res = "Conectado";
                    } else {
                        this.res = "No conectado";
                    }

                    break;

                case LOGIN:

                    LoginActivity ln = (LoginActivity) this.act;
                    // The credentials come from the LoginActivity's getters at call time.
                    this.res = this.service.Login(ln.getUsuario(), ln.getPassword());
                    break;

                case VALIDARCON2:

                    // Checks a second endpoint with an empty argument, mapping the reply the same
                    // way as VALIDARCON.
                    this.res = this.service.GuardaInvalida("");

                    if (this.res != null && !this.res.equals("")) {
                        this.res = "Conectado";
                    } else {
                        this.res = "No conectado";
                    }

                    break;


                case AREASYMESAS:
                    this.res = this.service.AreasYMesas();
                    break;

                case TOTALCUENTA:
                    // Uses the table code captured in onPreExecute.
                    this.res = this.service.TotalCuenta(this.codigoMesaSeleccionada);
                    break;

            }

        } catch (Exception e) {
            this.pd.dismiss();
        }


        return res;
    } // Cierre metodo de doInBackground


    @Override
    protected void onPostExecute(String s) {

        super.onPostExecute(s);

        // For LOGIN, AREASYMESAS and TOTALCUENTA the raw service reply, possibly null, reaches the
        // activity.
        switch (peticion) {

            case VALIDARCON:
                this.pd.dismiss();

                ConfiguracionActivity ca = (ConfiguracionActivity) this.act;

                // On failure the server settings are reset as well as the status flag being
                // cleared. avisarConexion gets the status string in both cases.
                if (s.equals("Conectado")) {
                    ((TextView) this.act.findViewById(R.id.lblIconSuccessConfiguracion)).setTextColor(this.act.getResources().getColor(R.color.colorSuccess));
                    ca.setValCon(true);
                } else {
                    ((TextView) this.act.findViewById(R.id.lblIconSuccessConfiguracion)).setTextColor(this.act.getResources().getColor(R.color.colorError));
                    ca.setValCon(false);
                    ca.resetConfiguracionServidor();
                }
                ca.avisarConexion(s);
                break;


            case LOGIN:
                this.pd.dismiss();
                LoginActivity la = (LoginActivity) this.act;
                la.loginAdministrador(s, this.service.getUrl());
                break;


            case VALIDARCON2:
                this.pd.dismiss();
                ConfiguracionActivity ca2 = (ConfiguracionActivity) this.act;
                if (s.equals("Conectado")) {
                    ((TextView) this.act.findViewById(R.id.lblIconSuccessConfiguracion2)).setTextColor(this.act.getResources().getColor(R.color.colorSuccess));
                    ca2.setValCon2(true);
                    // The terminal section appears only when the second check succeeds and is
                    // hidden otherwise.
                    this.act.findViewById(R.id.lyContentTerminal).setVisibility(View.VISIBLE);

                } else {
                    ((TextView) this.act.findViewById(R.id.lblIconSuccessConfiguracion2)).setTextColor(this.act.getResources().getColor(R.color.colorError));
                    ca2.setValCon2(false);
                    this.act.findViewById(R.id.lyContentTerminal).setVisibility(View.GONE);
                }
                ca2.avisarConexion(s);
                break;


            // This case does not dismiss the dialog itself; the final dismiss after the switch
            // closes it.
            case VALCAJA:
                ConfiguracionActivity conf = (ConfiguracionActivity) this.act;
                conf.validacionCaja(s);
                break;


            case AREASYMESAS:
                this.pd.dismiss();
                PagoCuentaActivity pca = (PagoCuentaActivity) this.act;
                pca.llenarAreas(s);
                break;

            case TOTALCUENTA:
                this.pd.dismiss();
                PagoCuentaActivity pc = (PagoCuentaActivity) this.act;
                pc.llenarCuentasMesa(s);
                break;
        }

        // Runs for every code, so the dialog closes even when a case does not dismiss it.
        this.pd.dismiss();

    } // Cierre metodo de onPostExecute

}
