/*
 * Names the filter types an ECLine model can accept, each tied to a lowercase key string.
 */
package solbevia.com.pslibimpresoras.Enum;

public enum EnumTipoFiltroImpresoraECLine {
    ALL("all"),
    HPRT("hprt"),
    MKT("mkt"),
    MPRINT("mprint"),
    SYCROWN("sycrown"),
    MGPOS("mgpos"),
    DS("ds"),
    CST("cst"),
    OTHER("other")
    ;

    private String clave;

    EnumTipoFiltroImpresoraECLine(String clave){
        this.clave = clave;
    }
}
