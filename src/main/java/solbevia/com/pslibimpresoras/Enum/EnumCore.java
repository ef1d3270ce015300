/*
 * Looks up printer brands, connection types, models and paper sizes by numeric id, and lists them
 * in declaration order, since EnumSet iterates by ordinal. Each lookup scans the constants and
 * returns the first one whose id matches. An unknown id gives a fixed fallback constant instead of
 * null. The brand decides which model enum is used: Star and ECLine models are wrapped in
 * ModeloImpresora with the other model slot left null.
 */
package solbevia.com.pslibimpresoras.Enum;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import solbevia.com.pslibimpresoras.Modelo.ModeloImpresora;

public class EnumCore {

    /**
     * Each call returns a new list, so a caller can change it without affecting the enum or other
     * callers.
     */
    public List<EnumMarcaImpresora> getValuesEnumMarcaImpresora() {
        return new ArrayList<>(EnumSet.allOf(EnumMarcaImpresora.class));
    }

    public EnumMarcaImpresora getMarcaImpresoraById(int id) {
        for (EnumMarcaImpresora v : new ArrayList<>(EnumSet.allOf(EnumMarcaImpresora.class))) {
            if (v.getId() == id) {
                return v;
            }
        }
        // Unknown ids land here: id 7 gives SIN_IMPRESORA, while id 2 gives IMPRESORA_ECLine.
        return EnumMarcaImpresora.SIN_IMPRESORA;
    }

    /**
     * Lists the printer connection types.
     */
    public List<EnumTipoImpresora> getValuesEnumTipoImpresora() {
        return new ArrayList<>(EnumSet.allOf(EnumTipoImpresora.class));
    }

    public EnumTipoImpresora getTipoImpresoraById(int id) {
        for (EnumTipoImpresora v : new ArrayList<>(EnumSet.allOf(EnumTipoImpresora.class))) {
            if (v.getId() == id) {
                return v;
            }
        }
        return EnumTipoImpresora.BLUETOOTH;
    }

    public EnumModeloImpresoraStar getModeloImpresoraStarById(int idModelo) {
        for (EnumModeloImpresoraStar v : new ArrayList<>(EnumSet.allOf(EnumModeloImpresoraStar.class))) {
            if (v.getIdModelo() == idModelo) {
                return v;
            }
        }
        return EnumModeloImpresoraStar.NONE;
    }

    public EnumModeloImpresoraECLine getModeloImpresoraECLineById(int idModelo) {
        for (EnumModeloImpresoraECLine v : new ArrayList<>(EnumSet.allOf(EnumModeloImpresoraECLine.class))) {
            if (v.getIdModelo() == idModelo) {
                return v;
            }
        }
        // MODELO is the id 0 placeholder, so id 9 gives MODELO while id 2 gives MPT_II.
        return EnumModeloImpresoraECLine.MODELO;
    }

    /**
     * Returns the 0-based declaration position of the first constant that shares the argument's
     * idModelo, or -1 when none does; a null argument throws NullPointerException at getIdModelo.
     */
    public int indexOfEnumModeloImpresora(EnumModeloImpresoraStar enumModeloImpresoraStar) {
        int index = 0;
        for (EnumModeloImpresoraStar v : new ArrayList<>(EnumSet.allOf(EnumModeloImpresoraStar.class))) {
            if (v.getIdModelo() == enumModeloImpresoraStar.getIdModelo()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Builds one ModeloImpresora per model of the brand: IMPRESORA_ECLine yields MODELO, TP801 and
     * MPT_II with a null Star slot. SIN_IMPRESORA matches no case and gives an empty list. A null
     * brand throws NullPointerException in the switch.
     */
    public List<ModeloImpresora> getValuesModeloImpresora(EnumMarcaImpresora enumMarcaImpresora) {
        List<ModeloImpresora> lst = new ArrayList<>();
        switch (enumMarcaImpresora) {
            case IMPRESORA_STAR:
                for (EnumModeloImpresoraStar v : new ArrayList<>(EnumSet.allOf(EnumModeloImpresoraStar.class))) {
                    ModeloImpresora modeloImpresora = new ModeloImpresora(enumMarcaImpresora, null, v);
                    lst.add(modeloImpresora);
                }
                break;
            case IMPRESORA_ECLine:
                for (EnumModeloImpresoraECLine v : new ArrayList<>(EnumSet.allOf(EnumModeloImpresoraECLine.class))) {
                    ModeloImpresora modeloImpresora = new ModeloImpresora(enumMarcaImpresora, v, null);
                    lst.add(modeloImpresora);
                }
                break;
        }
        return lst;
    }

    public ModeloImpresora getModeloImpresoraById(EnumMarcaImpresora enumMarcaImpresora, int id) {
        // SIN_IMPRESORA has no case below, so it returns null rather than an object.
        ModeloImpresora modeloImpresora = null;
        switch (enumMarcaImpresora) {
            case IMPRESORA_STAR:
                EnumModeloImpresoraStar enumModeloImpresoraStar = getModeloImpresoraStarById(id);
                modeloImpresora = new ModeloImpresora(enumMarcaImpresora, null, enumModeloImpresoraStar);
                break;
            case IMPRESORA_ECLine:
                EnumModeloImpresoraECLine enumModeloImpresoraECLine = getModeloImpresoraECLineById(id);
                modeloImpresora = new ModeloImpresora(enumMarcaImpresora, enumModeloImpresoraECLine, null);
                break;
        }
        return modeloImpresora;
    }

    public List<EnumPapelImpresora> getValuesEnumPapelImpresora() {
        return new ArrayList<>(EnumSet.allOf(EnumPapelImpresora.class));
    }

    public EnumPapelImpresora getPapelImpresoraById(int id) {
        for (EnumPapelImpresora v : new ArrayList<>(EnumSet.allOf(EnumPapelImpresora.class))) {
            if (v.getId() == id) {
                return v;
            }
        }
        // PULGADAS_2 is the only paper constant, so every id resolves to it, whether it matches or
        // not.
        return EnumPapelImpresora.PULGADAS_2;
    }
}
