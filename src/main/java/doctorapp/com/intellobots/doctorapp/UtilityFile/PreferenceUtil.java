/*
 * Reads one string from the app's default shared preferences and returns defaultValue when the key
 * is absent; the session id is read this way.
 */
package doctorapp.com.intellobots.doctorapp.UtilityFile;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    public static String loadStringValue(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
