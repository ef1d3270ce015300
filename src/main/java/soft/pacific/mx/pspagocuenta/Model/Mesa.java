package soft.pacific.mx.pspagocuenta.Model;

import java.io.Serializable;

/**
 * One table of an area; an empty codigo marks the hint entry of the spinner.
 */
public class Mesa implements Serializable {
    /**
     * Both fields are strings, so Serializable needs nothing more to pass a table as an extra.
     */
    private String codigo;
    private String descripcion;

    public Mesa(String codigo, String descripcion) {
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
