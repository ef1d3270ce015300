package soft.pacific.mx.pspagocuenta.Model;

import java.util.List;

/**
 * One area of the restaurant with its tables, as read with Gson from AreasYMesas.
 */
public class Area {
    private String codigo;
    private String area;
    /**
     * Kept by reference, not copied; Gson leaves it null when the JSON has no mesas array.
     */
    private List<Mesa> mesas;

    public Area(String codigo, String area, List<Mesa> mesas) {
        this.codigo = codigo;
        this.area = area;
        this.mesas = mesas;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getArea() {
        return area;
    }

    public List<Mesa> getMesas() {
        return mesas;
    }
}
