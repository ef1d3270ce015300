/*
 * Keeps the chosen Star printer's model, port, MAC address, port settings, emulation and cash
 * drawer polarity in a private preferences file; getPortName reads back the port saved by write.
 */
package solbevia.com.pslibimpresoras.Util.ImpresoraStar;

import android.content.Context;
import android.content.SharedPreferences;

import com.starmicronics.starioextension.StarIoExt;

/**
 * The Star printer chosen for printing, kept in SharedPreferences so later sends find its port.
 */
public class PrinterSetting {

    private static final String PREF_NAME = "PrinterSetting";

    private SharedPreferences preferences;

    public PrinterSetting(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void write(String modelName, String portName, String macAddress, String portSettings,
                      StarIoExt.Emulation emulation, boolean cashDrawerOpenActiveHigh) {
        // The emulation is stored by its enum name; apply updates the preferences in memory at
        // once and writes them to disk in the background.
        preferences.edit()
                .putString("modelName", modelName)
                .putString("portName", portName)
                .putString("macAddress", macAddress)
                .putString("portSettings", portSettings)
                .putString("emulation", emulation.name())
                .putBoolean("cashDrawerOpenActiveHigh", cashDrawerOpenActiveHigh)
                .apply();
    }

    /**
     * Empty when no printer has been written yet.
     */
    public String getPortName() {
        // Returns the port stored by the last write.
        return preferences.getString("portName", "");
    }
}
