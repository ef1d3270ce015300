/*
 * Records one card payment. The constructor sets all twenty-one fields in one call, and there are
 * no getters or setters, so the values can only be read by field name, for example by a
 * reflection-based serializer. Each field name therefore fixes the key it is sent under.
 */
package soft.pacific.mx.pspagocuenta.Model;

import java.math.BigDecimal;

/**
 * One card payment as it is sent to GuardaMovimiento on the second service, which sends its fields
 * as JSON. Amounts and dates travel as the text the payment screen formatted.
 */
public class Movimiento {
    private int tipoMovimiento;
    private String emisor;
    private int formaPago;
    private int estatus;
    private String tarjeta;
    private String idTransaccion;
    private String fechaHora;
    private String fecha;
    private String hora;
    private String caja;
    private String almacen;
    private String importe;
    private String cambio;
    private int folio;
    private String claveUsuario;
    private int cancelado;
    private String aprobacion;
    /**
     * comision is the only amount kept as a BigDecimal; importe and cambio stay as text.
     */
    private BigDecimal comision;
    private String terminal;
    private String proveedor;
    private String referencia;

    /**
     * Arguments must follow the field order exactly. Runs of neighbours share a type, for example
     * fechaHora through cambio are all String, so swapped arguments still compile and fail
     * silently.
     */
    public Movimiento(int tipoMovimiento, String emisor, int formaPago, int estatus, String tarjeta,
                      String idTransaccion, String fechaHora, String fecha, String hora, String caja,
                      String almacen, String importe, String cambio, int folio, String claveUsuario,
                      int cancelado, String aprobacion, BigDecimal comision, String terminal, String proveedor,
                      String referencia) {
        this.tipoMovimiento = tipoMovimiento;
        this.emisor = emisor;
        this.formaPago = formaPago;
        this.estatus = estatus;
        this.tarjeta = tarjeta;
        this.idTransaccion = idTransaccion;
        this.fechaHora = fechaHora;
        this.fecha = fecha;
        this.hora = hora;
        this.caja = caja;
        this.almacen = almacen;
        this.importe = importe;
        this.cambio = cambio;
        this.folio = folio;
        this.claveUsuario = claveUsuario;
        this.cancelado = cancelado;
        this.aprobacion = aprobacion;
        this.comision = comision;
        this.terminal = terminal;
        this.proveedor = proveedor;
        this.referencia = referencia;
    }
}
