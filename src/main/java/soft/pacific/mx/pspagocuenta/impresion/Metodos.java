package soft.pacific.mx.pspagocuenta.impresion;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date, time and number texts for the printed receipts.
 */
public class Metodos {

    /**
     * Today's date as day/month/year, for example "05/03/2024".
     */
    public String fechaHoy() {
        // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        return formatoFecha.format(new Date());
    }

    /**
     * The current time as hour:minute:second on a 24-hour clock, without leading zeros: at 09:05:03
     * it returns "9:5:3", and the receipt pads each part itself.
     */
    public String horaActual() {
        Calendar calendario = Calendar.getInstance();
        return calendario.get(Calendar.HOUR_OF_DAY) + ":" + calendario.get(Calendar.MINUTE) + ":" + calendario.get(Calendar.SECOND);
    }

    /**
     * An amount with thousands grouping and two decimals, for example 1250.5 becomes "1,250.50".
     */
    public String formato(double cantidad) {
        // DecimalFormat takes its separators from the device's default locale, so "1,250.50" holds
        // only where that locale groups with commas and uses a decimal point.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(cantidad);
    }

    /**
     * A quantity with three decimals, for example 2 becomes "2.000".
     */
    public String formato3(double cantidad) {
        DecimalFormat df = new DecimalFormat("#0.000");
        return df.format(cantidad);
    }

}
