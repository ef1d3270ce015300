/*
 * Lists the ECLine printer models, each with a numeric id, a display name and the filter types it
 * accepts. MODELO, with id 0 and an empty filter list, is the placeholder returned for unknown
 * ids. Each list is an ArrayList built when the constant is created.
 */
package solbevia.com.pslibimpresoras.Enum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EnumModeloImpresoraECLine {

    MODELO(0, "Modelo", new ArrayList<EnumTipoFiltroImpresoraECLine>()),
    TP801(1, "TP801", new ArrayList<EnumTipoFiltroImpresoraECLine>(Arrays.asList(EnumTipoFiltroImpresoraECLine.ALL))),
    MPT_II(2, "MPT-II", new ArrayList<EnumTipoFiltroImpresoraECLine>(Arrays.asList(EnumTipoFiltroImpresoraECLine.ALL, EnumTipoFiltroImpresoraECLine.HPRT)));
    private String modelo;
    private int idModelo;
    private List<EnumTipoFiltroImpresoraECLine> TipoImpresora;

    EnumModeloImpresoraECLine(int idModelo, String modelo, List<EnumTipoFiltroImpresoraECLine> tipoImpresora) {
        this.modelo = modelo;
        this.idModelo = idModelo;
        this.TipoImpresora = tipoImpresora;
    }

    public String getModelo() {
        return modelo;
    }

    /**
     * The setters change the shared enum constant itself, so a new value is seen everywhere that
     * constant is used, including the id lookups in EnumCore.
     */
    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public int getIdModelo() {
        return idModelo;
    }

    public void setIdModelo(int idModelo) {
        this.idModelo = idModelo;
    }

    public List<EnumTipoFiltroImpresoraECLine> getTipoImpresora() {
        return TipoImpresora;
    }

    public void setTipoImpresora(List<EnumTipoFiltroImpresoraECLine> tipoImpresora) {
        TipoImpresora = tipoImpresora;
    }
}
