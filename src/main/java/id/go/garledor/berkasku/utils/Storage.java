package id.go.garledor.berkasku.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stored data in SharedPreferences: the current user and cached JSON entries, each under its key.
 */
public class Storage {
    private static final String CURRENT_USER = "current_user";
    private final SharedPreferences preferences;

    public Storage(Context context) {
        preferences = context.getSharedPreferences("berkasku", Context.MODE_PRIVATE);
    }

    /**
     * Null when no user is logged in.
     */
    public ContentJson getCurrentUser() {
        return getData(CURRENT_USER);
    }

    public void setCurrentUser(String user) {
        setData(user, CURRENT_USER);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public ContentJson getData(String key) {
        String value = preferences.getString(key, null);
        return value == null ? null : new ContentJson(value);
    }

    public void setData(String value, String key) {
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<ContentJson> getDataAll(String prefix) {
        return getDataAll(prefix, false);
    }

    /**
     * Every entry whose key starts with prefix, in key order. With nullWhenEmpty, null tells that
     * nothing is stored under the prefix.
     */
    public ArrayList<ContentJson> getDataAll(String prefix, boolean nullWhenEmpty) {
        ArrayList<ContentJson> all = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(preferences.getAll()).entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                all.add(new ContentJson(entry.getValue().toString()));
            }
        }
        return all.isEmpty() && nullWhenEmpty ? null : all;
    }

    public void removeDataStartWith(String prefix) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Clears everything, the current user included.
     */
    public void clearAllCache() {
        preferences.edit().clear().apply();
    }
}
