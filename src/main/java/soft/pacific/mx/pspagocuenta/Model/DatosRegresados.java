package soft.pacific.mx.pspagocuenta.Model;

/**
 * Outcome of a check or operation: error with msjError for the failure text, msj for a success
 * message.
 */
public class DatosRegresados {
    /**
     * error starts false, so a new instance reads as success until setError(true) is called.
     */
    private boolean error;
    private String msjError;
    private String msj;

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMsjError() {
        return msjError;
    }

    public void setMsjError(String msjError) {
        this.msjError = msjError;
    }

    public String getMsj() {
        return msj;
    }

    public void setMsj(String msj) {
        this.msj = msj;
    }
}
