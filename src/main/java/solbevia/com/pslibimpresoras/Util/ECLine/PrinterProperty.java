package solbevia.com.pslibimpresoras.Util.ECLine;

/**
 * Properties read from the connected ECLine printer by Impresion.GetPrinterProperty; static, so
 * they describe the last printer queried. Cut and Pagemode choose which properties are queried.
 */
public class PrinterProperty {

    /**
     * Static, so shared by every caller. Until a printer is queried, Cut stays false and
     * AfterPrintAction never cuts.
     */
    public static int StatusMode = 0;
    public static boolean Cut = false;
    public static int CutSpacing = 0;
    public static int TearSpacing = 0;
    public static boolean Pagemode = false;
    public static String PagemodeArea = "";
    public static int PrintableWidth = 0;
}
