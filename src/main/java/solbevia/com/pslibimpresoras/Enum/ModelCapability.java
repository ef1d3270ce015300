package solbevia.com.pslibimpresoras.Enum;

import com.starmicronics.starioextension.StarIoExt;

/**
 * What the StarIO SDK needs per Star model: the command emulation and the port settings string
 * passed to StarIOPort.getPort. An unknown id is treated as NONE.
 */
public class ModelCapability {

    public static StarIoExt.Emulation getEmulation(int idModelo) {
        switch (new EnumCore().getModeloImpresoraStarById(idModelo)) {
            case mPOP:
            case SM_L200:
                return StarIoExt.Emulation.StarPRNT;
            case SM_S210i:
                return StarIoExt.Emulation.EscPosMobile;
            case TSP100:
                return StarIoExt.Emulation.StarGraphic;
            // NONE, and any model without a case here, gets Emulation.None. A new model must be
            // added to this switch.
            default:
                return StarIoExt.Emulation.None;
        }
    }

    /**
     * "mini" for the ESC/POS mobile printers and "Portable" for the portable StarPRNT ones;
     * desktop models use an empty string.
     */
    public static String getPortSettings(int idModelo) {
        switch (new EnumCore().getModeloImpresoraStarById(idModelo)) {
            case SM_S210i:
                return "mini";
            case SM_L200:
                return "Portable";
            // mPOP, TSP100 and NONE get "".
            default:
                return "";
        }
    }
}
