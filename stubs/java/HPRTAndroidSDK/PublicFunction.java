/*
 * Stand-in for the vendor's ECLine/HPRT printer SDK (HPRTAndroidSDK), which no registry serves.
 * Only the members the app calls are here; the settings are kept in SharedPreferences.
 */
package HPRTAndroidSDK;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicFunction {

    private static final String PREF_NAME = "HPRTPrinter";

    private SharedPreferences preferences;

    public PublicFunction(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key never written.
     */
    public String ReadSharedPreferencesData(String key) {
        return preferences.getString(key, "");
    }

    public void WriteSharedPreferencesData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
