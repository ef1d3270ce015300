/*
 * Checks that EnumCore turns numeric ids into printer brand, model, connection type and paper
 * constants, and that it builds the model list for each brand, all on one shared instance. Id 9
 * stands in for an id with no match. The tests expect such an id to fall back to a default
 * constant rather than to null. The one exception is a model asked for under the no-printer brand,
 * which gives no model at all.
 */
package solbevia.com.pslibimpresoras;

import org.junit.Test;

import java.util.List;

import solbevia.com.pslibimpresoras.Enum.EnumCore;
import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraECLine;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraStar;
import solbevia.com.pslibimpresoras.Enum.EnumPapelImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumTipoImpresora;
import solbevia.com.pslibimpresoras.Modelo.ModeloImpresora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EnumCoreTest {

    private final EnumCore core = new EnumCore();

    @Test
    public void lookUpsByIdFindTheConstantOrFallBack() {
        assertEquals(EnumMarcaImpresora.IMPRESORA_ECLine, core.getMarcaImpresoraById(2));
        assertEquals(EnumMarcaImpresora.SIN_IMPRESORA, core.getMarcaImpresoraById(9));
        assertEquals(EnumModeloImpresoraStar.TSP100, core.getModeloImpresoraStarById(4));
        assertEquals(EnumModeloImpresoraStar.NONE, core.getModeloImpresoraStarById(9));
        assertEquals(EnumModeloImpresoraECLine.MPT_II, core.getModeloImpresoraECLineById(2));
        assertEquals(EnumModeloImpresoraECLine.MODELO, core.getModeloImpresoraECLineById(9));
        // For connection type and paper, the expected fallbacks are BLUETOOTH and PULGADAS_2.
        assertEquals(EnumTipoImpresora.BLUETOOTH, core.getTipoImpresoraById(9));
        assertEquals(EnumPapelImpresora.PULGADAS_2, core.getPapelImpresoraById(9));
        // The expected index depends on where SM_S210i sits among the Star models, so reordering
        // them breaks this assertion.
        assertEquals(2, core.indexOfEnumModeloImpresora(EnumModeloImpresoraStar.SM_S210i));

        // Under the Star brand the returned ModeloImpresora carries the Star field, and an unknown
        // id still fills it with NONE.
        assertEquals(EnumModeloImpresoraStar.NONE,
                core.getModeloImpresoraById(EnumMarcaImpresora.IMPRESORA_STAR, 9).getEnumModeloImpresoraStar());
        // The no-printer brand yields null here rather than an empty model, so a caller must check
        // before reading it.
        assertNull(core.getModeloImpresoraById(EnumMarcaImpresora.SIN_IMPRESORA, 1));
    }

    @Test
    public void modelListHoldsEachModelOfTheBrandOnly() {
        List<ModeloImpresora> star = core.getValuesModeloImpresora(EnumMarcaImpresora.IMPRESORA_STAR);
        // Five Star models and three ECLine ones are expected; only the asked brand's field is set
        // on each, and the other brand's stays null.
        assertEquals(5, star.size());
        assertEquals("SM-L200", star.get(3).getDescripcion());
        assertNull(star.get(3).getEnumModeloImpresoraECLine());

        List<ModeloImpresora> ecline = core.getValuesModeloImpresora(EnumMarcaImpresora.IMPRESORA_ECLine);
        assertEquals(3, ecline.size());
        assertEquals("TP801", ecline.get(1).getDescripcion());
        assertNull(ecline.get(1).getEnumModeloImpresoraStar());

        assertTrue(core.getValuesModeloImpresora(EnumMarcaImpresora.SIN_IMPRESORA).isEmpty());
    }
}
