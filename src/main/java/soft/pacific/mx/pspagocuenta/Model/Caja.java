package soft.pacific.mx.pspagocuenta.Model;

/**
 * A cash register of the point of sale; hint marks the placeholder entry built by the settings
 * screen.
 */
public class Caja {
    private int id;
    private String codigo;
    private String caja;
    private int estatus;
    private boolean hint;

    /**
     * Stored as given with no checks; nothing here reads the fields back.
     */
    public Caja(int id, String codigo, String caja, int estatus, boolean hint) {
        this.id = id;
        this.codigo = codigo;
        this.caja = caja;
        this.estatus = estatus;
        this.hint = hint;
    }
}
