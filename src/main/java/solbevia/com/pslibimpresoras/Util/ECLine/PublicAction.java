package solbevia.com.pslibimpresoras.Util.ECLine;

import HPRTAndroidSDK.HPRTPrinterHelper;
import HPRTAndroidSDK.PublicFunction;

import android.content.Context;
import android.util.Log;

import solbevia.com.pslibimpresoras.R;

/**
 * Commands sent to an open ECLine printer before and after each print, driven by the preferences
 * Impresion.InitSetting writes: Codepage ("index,name"), and Feeds, Cut, Cashdrawer and Buzzer
 * where "0" means off.
 */
public class PublicAction {

    private Context context = null;

    public PublicAction(Context context) {
        this.context = context;
    }

    /**
     * Selects the saved code page; its index is the part before the comma.
     */
    public void BeforePrintAction() {
        try {
            PublicFunction PFun = new PublicFunction(context);

            String sCodepage = PFun.ReadSharedPreferencesData("Codepage");
            // A value without a comma parses whole. A non-numeric index throws, is logged, and
            // leaves the character set unchanged.
            if (!sCodepage.equals(""))
                HPRTPrinterHelper.SetCharacterSet(Integer.parseInt(sCodepage.split(",")[0]));
        } catch (Exception e) {
            Log.e(context.getString(R.string.app_name), "PublicAction --> BeforePrintAction " + e.getMessage(), e);
        }
    }

    /**
     * Feeds the saved number of lines, then cuts (only on a printer with a cutter), opens the
     * cash drawer and sounds the buzzer when those preferences are "1".
     */
    public void AfterPrintAction() {
        try {
            PublicFunction PFun = new PublicFunction(context);

            String sFeeds = PFun.ReadSharedPreferencesData("Feeds");
            // A non-numeric Feeds value throws here and skips the cut, drawer and buzzer steps,
            // since they share this try.
            if (!sFeeds.equals("") && Integer.parseInt(sFeeds) > 0)
                HPRTPrinterHelper.PrintAndFeedNLine(Integer.parseInt(sFeeds));

            // Cutting needs both the printer's reported cutter and the preference. The spacing
            // comes from the printer.
            if (PrinterProperty.Cut && PFun.ReadSharedPreferencesData("Cut").equals("1"))
                HPRTPrinterHelper.CutPaper(HPRTPrinterHelper.HPRT_PARTIAL_CUT_FEED, PrinterProperty.CutSpacing);

            if (PFun.ReadSharedPreferencesData("Cashdrawer").equals("1"))
                HPRTPrinterHelper.OpenCashdrawer(0);

            if (PFun.ReadSharedPreferencesData("Buzzer").equals("1"))
                HPRTPrinterHelper.BeepBuzzer(1, 3);
        } catch (Exception e) {
            Log.e(context.getString(R.string.app_name), "PublicAction --> AfterPrintAction " + e.getMessage(), e);
        }
    }
}
