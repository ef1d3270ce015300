package solbevia.com.pslibimpresoras.Modelo;

import solbevia.com.pslibimpresoras.Enum.EnumAlineacion;

/**
 * One column of a printed row: its text, the width it takes in characters and how the text is
 * aligned inside that width.
 */
public class ColumnDataFormatPrint {

    private String characters;
    /**
     * Width in characters. A row's widths should add up to the paper width, as in Imprimir.fila,
     * where (ancho - ancho/3) + ancho/3 = ancho.
     */
    private int numberCharecters;
    private EnumAlineacion align;

    public ColumnDataFormatPrint(String characters, int numberCharecters, EnumAlineacion align) {
        this.characters = characters;
        this.numberCharecters = numberCharecters;
        this.align = align;
    }

    public String getCharacters() {
        return characters;
    }

    public int getNumberCharecters() {
        return numberCharecters;
    }

    public EnumAlineacion getAlign() {
        return align;
    }
}
