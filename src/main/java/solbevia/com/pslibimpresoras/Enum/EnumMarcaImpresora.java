/*
 * Names the printer brands, each with a numeric id for lookup and a display key; id 0 stands for
 * no printer.
 */
package solbevia.com.pslibimpresoras.Enum;

public enum EnumMarcaImpresora {

    SIN_IMPRESORA(0, "Sin impresora"),
    IMPRESORA_STAR(1, "STAR"),
    IMPRESORA_ECLine(2, "ECLine");

    private String clave;
    private int id;

    EnumMarcaImpresora(int id, String clave ){
        this.clave = clave;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getClave() {
        return clave;
    }
}
