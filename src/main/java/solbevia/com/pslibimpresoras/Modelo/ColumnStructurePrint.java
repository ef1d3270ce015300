package solbevia.com.pslibimpresoras.Modelo;

import java.util.List;

/**
 * numberColumns is the size of the column list given to the constructor.
 */
public class ColumnStructurePrint {

    private int numberColumns;
    private List<ColumnDataFormatPrint> dataColumn;

    public ColumnStructurePrint(List<ColumnDataFormatPrint> dataColumn){
        this.dataColumn = dataColumn;
        this.numberColumns = dataColumn.size();
    }

    public int getNumberColumns() {
        return numberColumns;
    }

    public List<ColumnDataFormatPrint> getDataColumn() {
        return dataColumn;
    }
}
