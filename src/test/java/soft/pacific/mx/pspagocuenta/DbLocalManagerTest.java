/*
 * Checks DbLocalManager's storage directly. Save inserts a row under id 1 and a later save with
 * the same id updates it, for both the Empresa and the pago-cuenta tables. Opening a database left
 * at version 1 upgrades its Empresa table in place.
 */
package soft.pacific.mx.pspagocuenta;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soft.pacific.mx.pspagocuenta.localmanager.DbLocalManager;
import soft.pacific.mx.pspagocuenta.localmanager.Metodos;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbLocalManagerTest {

    private List<String> fila(String empresa) {
        // Twenty values in the column order Save expects for Empresa; only the company name
        // varies.
        List<String> param = new ArrayList<>(Arrays.asList(empresa, "Reforma", "10", "Centro", "RFC0101", "06000",
                "http://127.0.0.1:1/", "Sin impresora", "http://127.0.0.1:2/", "1", "CL1", "1001", "SER1",
                "00:11:22:33:44:55", "0", "a@b.mx", "1", "0", "0", "0"));
        return param;
    }

    @Test
    public void saveInsertsThenUpdatesTheOneEmpresaRow() {
        Context context = RuntimeEnvironment.getApplication();
        DbLocalManager db = new DbLocalManager(context, "dbPagoCuenta", null, new Metodos().version);
        db.Save(fila("Uno"), 1, DbLocalManager.TABLA_EMPRESA);
        // The second save under id 1 must update the row rather than add one, and the apostrophe
        // in the name must survive quoting.
        db.Save(fila("Dos o'Tres"), 1, DbLocalManager.TABLA_EMPRESA);
        // getData runs without setNAME_TABLA, reading the table the last Save targeted.
        Cursor c = db.getData();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Dos o'Tres", c.getString(c.getColumnIndex("empresa")));
        assertEquals("1001", c.getString(c.getColumnIndex("terminal")));
    }

    @Test
    public void pagoCuentaRowIsSavedThenUpdatedKeepingTheColumnOfANullValue() {
        DbLocalManager db = new DbLocalManager(RuntimeEnvironment.getApplication(), "dbPagoCuenta", null,
                new Metodos().version);
        db.Save(Arrays.asList("7", "2024-05-01", "C1", "A1"), 1, DbLocalManager.TABLA_PAGO_CUENTA);
        // A null value leaves its column as it was, so almacen keeps A1 while the other columns
        // take the new values.
        db.Save(Arrays.asList("8", "2024-05-02", "C2", null), 1, DbLocalManager.TABLA_PAGO_CUENTA);
        Cursor c = db.getData();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(8, c.getInt(c.getColumnIndex("Folio")));
        assertEquals("C2", c.getString(c.getColumnIndex("caja")));
        assertEquals("A1", c.getString(c.getColumnIndex("almacen")));
    }

    @Test
    public void upgradeFromVersionOneAddsThePrinterColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // A version-1 Empresa table is written by hand without the marcaImpresora and
        // tipoImpresora columns, so that opening it at the current version runs the upgrade.
        SQLiteDatabase viejo = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("dbPagoCuenta"), null);
        viejo.execSQL("CREATE TABLE Empresa(ID integer,empresa Text,domicilio Text,numero TEXT,colonia TEXT,rfc TEXT,cp TEXT,"
                + "endpoint TEXT,tipovendedor TEXT,Modalidad TEXT,FolioPagoTarjeta NUMERIC,Impresora TEXT,endpoint2 TEXT,"
                + "puntoVenta TEXT,claveUsuario TEXT,terminal TEXT,numeroSeriePinpad TEXT,direccionBTPinpad TEXT,"
                + "modeloImpresora Numeric,correoElectronicoPagoTarjeta TEXT,proveedor TEXT)");
        viejo.execSQL("INSERT INTO Empresa(ID,empresa) VALUES(1,'Vieja')");
        // The database's user version is what SQLiteOpenHelper compares with the version passed to
        // it to decide that an upgrade is due.
        viejo.setVersion(1);
        viejo.close();

        DbLocalManager db = new DbLocalManager(context, "dbPagoCuenta", null, new Metodos().version);
        db.setNAME_TABLA(DbLocalManager.TABLA_EMPRESA);
        Cursor c = db.getData();
        c.moveToFirst();
        assertEquals("Vieja", c.getString(c.getColumnIndex("empresa")));
        // The old row keeps its data and reads 0 in both added columns.
        assertEquals(0, c.getInt(c.getColumnIndex("marcaImpresora")));
        assertEquals(0, c.getInt(c.getColumnIndex("tipoImpresora")));
    }
}
