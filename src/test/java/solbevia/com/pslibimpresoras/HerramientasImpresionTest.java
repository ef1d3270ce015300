/*
 * Checks how HerramientasImpresion, built for 2-inch paper, lays out rows of fixed-width columns
 * and divider lines. The fila helper wraps its columns in one ColumnStructurePrint and returns the
 * formatted row.
 */
package solbevia.com.pslibimpresoras;

import org.junit.Test;

import java.util.Arrays;

import solbevia.com.pslibimpresoras.Enum.EnumAlineacion;
import solbevia.com.pslibimpresoras.Enum.EnumPapelImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumTipoDivision;
import solbevia.com.pslibimpresoras.Modelo.ColumnDataFormatPrint;
import solbevia.com.pslibimpresoras.Modelo.ColumnStructurePrint;

import static org.junit.Assert.assertEquals;

public class HerramientasImpresionTest {

    private final HerramientasImpresion herramientas = new HerramientasImpresion(EnumPapelImpresora.PULGADAS_2);

    private String fila(ColumnDataFormatPrint... columnas) {
        return herramientas.getRowString(new ColumnStructurePrint(Arrays.asList(columnas)));
    }

    @Test
    public void alignsLeftCentreAndRightAndCutsTextTooLongWithADot() {
        // Widths 10+8+10 give 28 characters: Tacos gets 5 trailing spaces, abc is centred in 8
        // with 2 spaces before and 3 after, and 45.00 gets 5 leading spaces.
        assertEquals("Tacos       abc        45.00", fila(
                new ColumnDataFormatPrint("Tacos", 10, EnumAlineacion.IZQUIERDA),
                new ColumnDataFormatPrint("abc", 8, EnumAlineacion.CENTRADO),
                new ColumnDataFormatPrint("45.00", 10, EnumAlineacion.DERECHA)));
        // Text longer than its width keeps width-1 characters plus a dot: 'Agua de horchata' in 10
        // becomes 'Agua de h.', 'Enchiladas' in 7 becomes 'Enchil.', and the amount in 9 becomes
        // '1,234,56.'.
        assertEquals("Agua de h.Enchil.1,234,56.", fila(
                new ColumnDataFormatPrint("Agua de horchata", 10, EnumAlineacion.IZQUIERDA),
                new ColumnDataFormatPrint("Enchiladas", 7, EnumAlineacion.CENTRADO),
                new ColumnDataFormatPrint("1,234,567.00", 9, EnumAlineacion.DERECHA)));
    }

    @Test
    public void rowWiderThanThePaperPrintsNothing() {
        // Widths 20+13 make 33 characters, one more than the 32 of 2-inch paper, so no row is
        // printed at all.
        assertEquals("", fila(
                new ColumnDataFormatPrint("Subtotal", 20, EnumAlineacion.IZQUIERDA),
                new ColumnDataFormatPrint("215.50", 13, EnumAlineacion.DERECHA)));
    }

    @Test
    public void dividerFillsThePaperWidthWithTheCustomCharacterOverTheType() {
        // Both lines are 32 characters wide; with null the type picks the dash, and a given
        // character replaces it.
        assertEquals("--------------------------------", herramientas.getDividerLine(EnumTipoDivision._DEFAULT, null));
        assertEquals("================================", herramientas.getDividerLine(EnumTipoDivision._1, '='));
    }
}
