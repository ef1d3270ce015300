package solbevia.com.pslibimpresoras.Modelo;

/**
 * Result of a print call: error tells whether it failed and datosRegresados carries the attached
 * value, the exception when it failed.
 */
public class DatosRegresados {

    /**
     * A new instance reports no error until setError(true).
     */
    private boolean error;
    /**
     * Untyped, so callers cast it to what the failing call stored.
     */
    private Object datosRegresados;

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public Object getDatosRegresados() {
        return datosRegresados;
    }

    public void setDatosRegresados(Object datosRegresados) {
        this.datosRegresados = datosRegresados;
    }
}
