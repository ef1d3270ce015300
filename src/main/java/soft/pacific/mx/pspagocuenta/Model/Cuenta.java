/*
 * Holds one account: its number, table, total, list of Articulo items, and three flags (checked,
 * showInfo, pagada) that start false. The constructor, setTotal and getTotal each parse the total
 * and store it as a two-decimal US-locale string. Two accounts are equal when their account and
 * table strings match.
 */
package soft.pacific.mx.pspagocuenta.Model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Cuenta implements Serializable {
    String cuenta = "";
    String total = "";
    String cuentaTexto = "";
    String mesa = "";
    List<Articulo> ListasArticulo;
    boolean checked;
    boolean showInfo;
    boolean pagada;

    Cuenta(String cuenta, String total, List<Articulo> ListasArticulo) {
        this.cuenta = cuenta;
        this.ListasArticulo = ListasArticulo;
        // A null or empty total becomes zero, stored as "0.00", and "12.5" is stored as "12.50".
        // Field initializers run before this body, so df is already set here even though it is
        // declared below.
        double totalD = Double.valueOf((total != null && !total.equals("")) ? total : "0");
        this.total = df.format(totalD);
        checked = false;
        showInfo = false;
        pagada = false;
    }

    /**
     * Transient, so it is null after deserialization; getTotal and setTotal make their own
     * formatter instead of relying on it.
     */
    private transient DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;

    }

    public String getTotal() {
        df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        double totalD = Double.valueOf((total != null && !total.equals("")) ? total : "0");
        this.total = df.format(totalD);
        return this.total;
    }

    public void setTotal(String total) {
        df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        double totalD = Double.valueOf((total != null && !total.equals("")) ? total : "0");
        this.total = df.format(totalD);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCuentaTexto() {
        // Rebuilt from cuenta on every call, so account "12" always reads "Cuenta - 12" whatever
        // setCuentaTexto stored.
        cuentaTexto = "Cuenta - " + this.cuenta;
        return cuentaTexto;
    }

    public void setCuentaTexto(String cuentaTexto) {
        this.cuentaTexto = cuentaTexto;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public List<Articulo> getListasArticulo() {
        return ListasArticulo;
    }

    public void setListasArticulo(List<Articulo> listasArticulo) {
        this.ListasArticulo = listasArticulo;
    }

    public boolean isPagada() {
        return pagada;
    }

    public void setPagada(boolean pagada) {
        this.pagada = pagada;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof Cuenta)) {
            return false;
        } else if (((Cuenta) obj).cuenta != null && ((Cuenta) obj).cuenta.equals(this.cuenta) && ((Cuenta) obj).mesa != null && ((Cuenta) obj).mesa.equals(this.mesa)) {
            return true;
        }
        return false;
    }
}
