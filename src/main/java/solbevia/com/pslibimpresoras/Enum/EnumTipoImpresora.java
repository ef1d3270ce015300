package solbevia.com.pslibimpresoras.Enum;

/**
 * Printer connection type; the id is what is stored in the settings and what
 * getTipoImpresoraById matches.
 */
public enum EnumTipoImpresora {

    /**
     * The stored id is 0. A new type needs an id that is not used yet.
     */
    BLUETOOTH(0);

    private int id;

    EnumTipoImpresora(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
