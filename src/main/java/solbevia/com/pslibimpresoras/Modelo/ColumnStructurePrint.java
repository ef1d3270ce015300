package solbevia.com.pslibimpresoras.Modelo;

import java.util.List;

/**
 * numberColumns is never assigned here, so getNumberColumns returns 0 unless set elsewhere.
 */
public class ColumnStructurePrint {

    private int numberColumns;
    private List<ColumnDataFormatPrint> dataColumn;

    public ColumnStructurePrint(List<ColumnDataFormatPrint> dataColumn){
        this.dataColumn = dataColumn;
    }

    public int getNumberColumns() {
        return numberColumns;
    }

    public List<ColumnDataFormatPrint> getDataColumn() {
        return dataColumn;
    }
}
