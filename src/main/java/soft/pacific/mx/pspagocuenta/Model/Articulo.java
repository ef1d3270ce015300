/*
 * Holds one line item as three strings: quantity, name and price. Quantity is read back rounded to
 * one decimal and the field is left alone. Price is read back with two decimals, and that text is
 * saved into the field.
 */
package soft.pacific.mx.pspagocuenta.Model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Articulo implements Serializable {
    /**
     * Transient, so it is null after deserialization; both numeric getters build a new US-locale
     * formatter before using it.
     */
    private transient DecimalFormat df = new DecimalFormat("#0.00");
    private String cantidad;
    private String articulo;
    private String precio;

    public Articulo(String cantidad, String articulo, String precio) {
        this.cantidad = cantidad;
        this.articulo = articulo;
        this.precio = precio;
    }

    public String getCantidad() {
        df = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
        // A null or empty quantity counts as zero, giving "0.0"; text that is not a number makes
        // Double.valueOf throw NumberFormatException.
        double cantidadD = Double.valueOf((cantidad != null && !cantidad.equals("")) ? cantidad : "0");
        // Only the returned text is rounded, so reading "2.456" shows "2.5" and keeps "2.456".
        return df.format(cantidadD);
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getArticulo() {
        return articulo;
    }

    public void setArticulo(String articulo) {
        this.articulo = articulo;
    }

    public String getPrecio() {
        df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        double precioD = Double.valueOf((precio != null && !precio.equals("")) ? precio : "0");
        // Storing the formatted text keeps later reads stable: "7" is saved as "7.00" and
        // reformats to the same string.
        this.precio = df.format(precioD);
        return this.precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }
}
