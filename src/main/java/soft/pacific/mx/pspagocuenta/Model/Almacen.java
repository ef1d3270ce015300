package soft.pacific.mx.pspagocuenta.Model;

/**
 * A warehouse of the point of sale; hint marks the placeholder entry built by the settings screen.
 */
public class Almacen {
    private int id;
    private String codigo;
    private String almacen;
    private int estatus;
    private boolean hint;

    /**
     * Values are stored as given with no checks; the class has no getters for them.
     */
    public Almacen(int id, String codigo, String almacen, int estatus, boolean hint) {
        this.id = id;
        this.codigo = codigo;
        this.almacen = almacen;
        this.estatus = estatus;
        this.hint = hint;
    }
}
