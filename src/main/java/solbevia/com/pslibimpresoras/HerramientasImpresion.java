package solbevia.com.pslibimpresoras;

import solbevia.com.pslibimpresoras.Enum.EnumPapelImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumTipoDivision;
import solbevia.com.pslibimpresoras.Modelo.ColumnDataFormatPrint;
import solbevia.com.pslibimpresoras.Modelo.ColumnStructurePrint;

/**
 * Builds fixed-width text rows and divider lines sized to the character count of the chosen paper
 * width.
 */
public class HerramientasImpresion {

    private int totalCaracteresRow = 0;

    //region ---------------- Constructor ----------------
    public HerramientasImpresion(EnumPapelImpresora papelImpresora) {
        this.totalCaracteresRow = papelImpresora.getCantidadCaracteres();
    }
    //endregion


    public String getRowString(ColumnStructurePrint ColumnStructure){
        String row = "";
        int totalCharacteresColumnas = 0;

        for (ColumnDataFormatPrint column: ColumnStructure.getDataColumn())
            totalCharacteresColumnas += column.getNumberCharecters();

        // Columns are only rendered when their combined width fits the row; on overflow nothing is
        // printed for the whole row.
        if(totalCharacteresColumnas <= totalCaracteresRow){
            for (ColumnDataFormatPrint column: ColumnStructure.getDataColumn()) {
                String columnString = column.getCharacters();
                switch(column.getAlign()){
                    case IZQUIERDA:
                        //Si la cantidad de caracteres a imprimir supera el maximo permitido, se recorta y se presenta con "." al final
                        if(columnString.length() > column.getNumberCharecters())
                            columnString = columnString.substring(0, column.getNumberCharecters()-1) + ".";

                        while(columnString.length() < column.getNumberCharecters())
                            columnString += " ";
                        break;
                    case DERECHA:
                        //Si la cantidad de caracteres a imprimir supera el maximo permitido, se recorta y se presenta con "." al final
                        if(columnString.length() > column.getNumberCharecters())
                            columnString = columnString.substring(0, column.getNumberCharecters()-1) + ".";

                        int totalPreFill = column.getNumberCharecters() - columnString.length();
                        String preFillString = "";
                        for(int i = 0; i < totalPreFill; i++)
                            preFillString += " ";
                        columnString = preFillString + columnString;
                        break;
                    case CENTRADO:
                        //Si la cantidad de caracteres a imprimir supera el maximo permitido, se recorta y se presenta con "." al final
                        if(columnString.length() > column.getNumberCharecters())
                            columnString = columnString.substring(0, column.getNumberCharecters()-1) + ".";

                        // Odd leftover space goes to the right: text of length 3 in width 8 gets 2
                        // spaces before and 3 after.
                        totalPreFill = ( column.getNumberCharecters() - columnString.length()) / 2;
                        preFillString = "";
                        for(int i = 0; i < totalPreFill; i++)
                            preFillString += " ";
                        columnString =  preFillString + columnString;

                        while(columnString.length() < column.getNumberCharecters())
                            columnString += " ";
                        break;
                }
                row += columnString;
            }
        }
        return row;
    }

    /**
     * Retorna un string que funcionara como linea divisora
     * @param typeLine Tipo linea Divisora
     * @param caracterPersonalizado Caracter especial para la linea divisora; si no es null se usa en lugar del caracter de typeLine
     * @return String que sera una linea divisora
     */
    public String getDividerLine(EnumTipoDivision typeLine, Character caracterPersonalizado) {
        String dividerLine = "";

        char caracterDivisor;

        if(caracterPersonalizado == null)
            caracterDivisor = typeLine.getCaracterDivisor();
        else
            caracterDivisor = caracterPersonalizado;

        // Fills exactly the paper character count with one repeated character; a paper width of
        // zero yields an empty line.
        while(dividerLine.length() < totalCaracteresRow)
            dividerLine += caracterDivisor;

        return dividerLine;
    }
}
