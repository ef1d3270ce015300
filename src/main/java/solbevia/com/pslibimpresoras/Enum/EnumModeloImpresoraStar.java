package solbevia.com.pslibimpresoras.Enum;

/**
 * Lookups go by idModelo, not by ordinal. Ids must stay unique, and 0 belongs to NONE.
 */
public enum EnumModeloImpresoraStar {

    /**
     * NONE is the lookup fallback for Star and the spinner's hint.
     */
    NONE(0, "Modelo"),
    mPOP(1, "mPOP"),
    SM_S210i(2, "SM-S210i"),
    SM_L200(3, "SM-L200"),
    TSP100(4, "TSP100");

    private String modelo;
    private int idModelo;

    EnumModeloImpresoraStar(int idModelo, String modelo) {
        this.modelo = modelo;
        this.idModelo = idModelo;
    }

    public String getModelo() {
        return modelo;
    }

    /**
     * Setters mutate a singleton enum constant; a changed idModelo alters what
     * getModeloImpresoraStarById finds everywhere.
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
}
