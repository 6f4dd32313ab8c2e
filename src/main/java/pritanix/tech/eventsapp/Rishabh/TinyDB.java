package pritanix.tech.eventsapp.Rishabh;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's key-value store over the default SharedPreferences. Lists are stored as JSON arrays,
 * so entries come back in order whatever characters they hold.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> stringList) {
        preferences.edit().putString(key, new JSONArray(stringList).toString()).apply();
    }

    /**
     * Splits a stored "name-field-...-field" entry into count fields at its last count-1 '-', so a
     * name that holds '-' stays whole. An empty last field is kept as "".
     */
    public static String[] fields(String entry, int count) {
        return entry.split("-(?=([^-]*-){0," + (count - 2) + "}[^-]*$)", -1);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
