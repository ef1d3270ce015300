/*
 * Pairs a printer brand with one model from that brand's model enum and leaves the other model
 * slot null. Its description comes from whichever slot the brand selects. EnumCore builds the
 * instances. Equality is by value across all three enum fields, so two separately built objects
 * for the same brand and model are equal.
 */
package solbevia.com.pslibimpresoras.Modelo;

import java.io.Serializable;
import java.util.Objects;

import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraECLine;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraStar;

public class ModeloImpresora implements Serializable {
    /**
     * Stays null for SIN_IMPRESORA, because no case assigns it and the brand has no setter.
     */
    private String descripcion;
    private EnumMarcaImpresora enumMarcaImpresora;
    private EnumModeloImpresoraECLine enumModeloImpresoraECLine;
    private EnumModeloImpresoraStar enumModeloImpresoraStar;

    public ModeloImpresora(
            EnumMarcaImpresora enumMarcaImpresora,
            EnumModeloImpresoraECLine enumModeloImpresoraECLine,
            EnumModeloImpresoraStar enumModeloImpresoraStar) {

        this.enumMarcaImpresora = enumMarcaImpresora;
        this.enumModeloImpresoraECLine = enumModeloImpresoraECLine;
        this.enumModeloImpresoraStar = enumModeloImpresoraStar;
    }

    /**
     * Reads the model name from the slot that matches the brand: IMPRESORA_ECLine with TP801 gives
     * "TP801". A null brand, or a null model in the chosen slot, throws NullPointerException.
     */
    public String getDescripcion() {
        switch (enumMarcaImpresora){
            case IMPRESORA_ECLine:
                descripcion = enumModeloImpresoraECLine.getModelo();
                break;
            case IMPRESORA_STAR:
                descripcion = enumModeloImpresoraStar.getModelo();
                break;
        }
        return descripcion;
    }

    public EnumModeloImpresoraECLine getEnumModeloImpresoraECLine() {
        return enumModeloImpresoraECLine;
    }

    public void setEnumModeloImpresoraECLine(EnumModeloImpresoraECLine enumModeloImpresoraECLine) {
        this.enumModeloImpresoraECLine = enumModeloImpresoraECLine;
    }

    public EnumModeloImpresoraStar getEnumModeloImpresoraStar() {
        return enumModeloImpresoraStar;
    }

    public void setEnumModeloImpresoraStar(EnumModeloImpresoraStar enumModeloImpresoraStar) {
        this.enumModeloImpresoraStar = enumModeloImpresoraStar;
    }

    /**
     * Identity comparison is enough because all fields are enums. hashCode uses the same fields, so
     * equal instances land in the same hash bucket.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof ModeloImpresora &&
                ((ModeloImpresora) obj).enumMarcaImpresora == this.enumMarcaImpresora &&
                ((ModeloImpresora) obj).getEnumModeloImpresoraECLine() == this.enumModeloImpresoraECLine &&
                ((ModeloImpresora) obj).getEnumModeloImpresoraStar() == this.enumModeloImpresoraStar;
    }

    @Override
    public int hashCode() {
        return Objects.hash(enumMarcaImpresora, enumModeloImpresoraECLine, enumModeloImpresoraStar);
    }
}
