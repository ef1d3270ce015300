/*
 * Keeps a local SQLite store with two tables, Empresa and PagoCuenta, each used as a single-record
 * table. Save sets the current table name, calls getData to count the rows, and then either
 * updates the row whose ID matches or inserts a new row whose ID is always '1', building the SQL
 * text by quoting each value itself. getData and Save share the table name field, so it must be
 * set before getData runs. onCreate builds both tables at their current shape, while onUpgrade
 * brings a version 1 database to the same columns.
 */
package soft.pacific.mx.pspagocuenta.localmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;


public class DbLocalManager extends SQLiteOpenHelper {

    public static final String TABLA_EMPRESA = "Empresa";
    public static final String TABLA_PAGO_CUENTA = "PagoCuenta";

    /**
     * The table chosen by Save or setNAME_TABLA; getData switches on it, so a null value there
     * throws NullPointerException.
     */
    private String NAME_TABLA=null;
    /**
     * Columns read by getData and filled by the insert in Save, ID first; tipovendedor, Modalidad
     * and FolioPagoTarjeta exist in the table but are not listed.
     */
    String campos =  "ID,empresa,domicilio,numero,colonia,rfc,cp,endpoint,Impresora,endpoint2,puntoVenta,claveUsuario,terminal,numeroSeriePinpad,direccionBTPinpad," +
            "modeloImpresora,correoElectronicoPagoTarjeta,proveedor,marcaImpresora,papelImpresora,tipoImpresora";
    /**
     * Assignments for the update, in the same order as campos without ID, so the Nth value of
     * Save's list lines up with the Nth entry here.
     */
    String setcampos =    "empresa=?,domicilio=?,numero=?,colonia=?,rfc=?,cp=?,endpoint=?,Impresora=?,endpoint2=?,puntoVenta=?,claveUsuario=?" +
            ",terminal=?,numeroSeriePinpad=?,direccionBTPinpad=?" +
            ",modeloImpresora=?,correoElectronicoPagoTarjeta=?,proveedor=?,marcaImpresora = ?,papelImpresora =?, tipoImpresora = ?";
    String  campos_PagoCuenta =    "Id,Folio,Fecha ,caja,almacen";
    String setcampos_PagoCuenta  =   "Folio=?,Fecha=?,caja=?,almacen=? ";
    String crearEmpresa = "CREATE TABLE  Empresa(ID integer," +
            "empresa Text," +
            "domicilio Text," +
            "numero TEXT," +
            "colonia TEXT," +
            "rfc TEXT," +
            "cp TEXT," +
            "endpoint TEXT," +
            "tipovendedor TEXT," +
            "Modalidad TEXT, " +
            "FolioPagoTarjeta NUMERIC," +
            "Impresora TEXT," +
            "endpoint2 TEXT," +
            "puntoVenta TEXT," +
            "claveUsuario TEXT," +
            "terminal TEXT," +
            "numeroSeriePinpad TEXT," +
            "direccionBTPinpad TEXT," +
            "modeloImpresora Numeric," +
            "correoElectronicoPagoTarjeta TEXT," +
            "proveedor TEXT," +
            "marcaImpresora INTEGER," +
            "papelImpresora INTEGER," +
            "tipoImpresora INTEGER"+
            ")";



    String crearPagoCuenta =   "CREATE TABLE PagoCuenta(Id integer,Folio integer,Fecha TEXT,caja TEXT,almacen TEXT)";

    public DbLocalManager(Context context, String name,  SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Joins the assignments whose value is non-null, each '?' replaced by the quoted value, so a
     * null entry leaves that column unchanged. For param ["A", null, "O'Hara"] and fields
     * empresa=?, domicilio=?, numero=?, the result is empresa='A',numero='O''Hara'. The list must
     * have at least as many entries as the array, and the array is overwritten in place.
     */
    private String createStringUpdate(List<String> param, String[] listaSetCampos) {
        String strSetQueryUpdate ="";
        for (int x=0; x < listaSetCampos.length;x++){
            String valParam = param.get(x);

            if(valParam == null){
                continue;
            }
            String valsetCampo = listaSetCampos[x];
            // Escape single quotes so the value stays inside the SQL literal
            valsetCampo = valsetCampo.replace("?","'" + valParam.replace("'", "''") + "'");

            listaSetCampos[x] = valsetCampo;
            strSetQueryUpdate =  strSetQueryUpdate + (strSetQueryUpdate.equals("") ? "" : ",") + valsetCampo;
        }
        return strSetQueryUpdate;
    }

    @Override
    public void  onCreate(SQLiteDatabase db) {

        db.execSQL(crearEmpresa);
        db.execSQL(crearPagoCuenta);
    }


    public void Save(List<String> param, int ID,String Tabla) {
        String[] listaSetCampos = null;
        setNAME_TABLA(Tabla);
        // Only the row count is used: any existing row makes this an update, an empty table an
        // insert.
        Cursor cursor = getData();
        int filas = cursor.getCount();
        cursor.close();
        if(filas>0){
            switch (Tabla) {
                case TABLA_EMPRESA:
                    listaSetCampos = setcampos.split(",");
                    break;
                case TABLA_PAGO_CUENTA:
                    listaSetCampos = setcampos_PagoCuenta.split(",");
                    break;
            }
            String strSQLUpdate =" UPDATE " + Tabla +
                    " SET " + createStringUpdate(param,listaSetCampos) +
                    " WHERE ID=" +ID;
            getWritableDatabase().execSQL(strSQLUpdate);

        }else {
            String strSQL ="";
            String strCampos = null;
            switch (Tabla) {
                case TABLA_EMPRESA:
                    strCampos = campos;
                    break;
                case TABLA_PAGO_CUENTA:
                    strCampos = campos_PagoCuenta;
                    break;
            }

            String strValor = "";
            String params= "";
            for (int k = 0; k < param.size() ; k++) {
                // A null entry is stored as SQL NULL.
                strValor = (param.get(k) == null) ? "NULL" : "'" + param.get(k).replace("'", "''") + "'";
                params = params +  strValor  + ",";
            }
            // The literal '1' fills the first column, so the list supplies the remaining columns
            // in order; the substring drops the trailing comma and throws if the list is empty.
            strSQL =" INSERT INTO " + Tabla + "(" + strCampos + ")VALUES('1',"  + params.substring(0 , params.length()-1) +")";
            getWritableDatabase().execSQL(strSQL);

        }
    }

    public String getNAME_TABLA() {

        return NAME_TABLA;
    }

    public void setNAME_TABLA(String NAME_TABLA) {

        this.NAME_TABLA = NAME_TABLA;
    }
    public Cursor getData( ) {

        String  strSQL = "SELECT ";
        switch (getNAME_TABLA()) {
            case TABLA_EMPRESA:
                strSQL = strSQL + campos + " FROM  " + getNAME_TABLA()  ;
                break;
            case TABLA_PAGO_CUENTA:
                strSQL = strSQL + campos_PagoCuenta + " FROM  " + getNAME_TABLA();
                break;
        }

        return getWritableDatabase().rawQuery(strSQL,null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            int versionActual = oldVersion;
            // Steps from oldVersion up to newVersion minus one; only the step from 1 adds the
            // printer columns with default 0 and creates PagoCuenta, other steps only log. Any
            // failure is printed and swallowed rather than thrown to the helper.
            while (versionActual < newVersion) {
                switch (versionActual) {

                    case 1:
                        db.execSQL("ALTER TABLE Empresa ADD COLUMN marcaImpresora INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Empresa ADD COLUMN papelImpresora INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Empresa ADD COLUMN tipoImpresora INTEGER DEFAULT 0");
                        db.execSQL(crearPagoCuenta);
                        break;
                    default:
                        Log.d("Actualizacion BD", "Database upgraded to version " + newVersion);
                }
                versionActual++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
