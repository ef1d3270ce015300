/*
 * Carries a code, a totals string, a message and a list of Cuenta objects, with a getter and
 * setter for each.
 */
package soft.pacific.mx.pspagocuenta.Model;

import java.util.List;

public class Total {
    private String codigo;
    private String totales;
    private String mensaje;
    /**
     * The list passed in or set is kept by reference, so changes made to it elsewhere show through
     * getListasCuenta.
     */
    private List<Cuenta> ListasCuenta;


    public Total(String codigo, String totales, String mensaje, List<Cuenta> ListasCuenta) {
        this.codigo = codigo;
        this.totales = totales;
        this.mensaje = mensaje;
        this.ListasCuenta = ListasCuenta;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getTotales() {
        return totales;
    }

    public void setTotales(String totales) {
        this.totales = totales;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public List<Cuenta> getListasCuenta() {
        return ListasCuenta;
    }

    public void setListasCuenta(List<Cuenta> listasCuenta) {
        this.ListasCuenta = listasCuenta;
    }
}
