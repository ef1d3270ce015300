/*
 * Describes the paper widths, each with an id, a label and a character count; the only width, two
 * inches, has a count of 32.
 */
package solbevia.com.pslibimpresoras.Enum;

public enum EnumPapelImpresora {

    PULGADAS_2(0, "2\"", 32);

    private int id;
    private String descripcion;
    private int cantidadCaracteres;

    EnumPapelImpresora(int id, String descripcion, int cantidadCaracteres) {
        this.id = id;
        this.descripcion = descripcion;
        this.cantidadCaracteres = cantidadCaracteres;
    }

    //region metodos

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getCantidadCaracteres() {
        return cantidadCaracteres;
    }

    //endregion
}
