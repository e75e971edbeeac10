/*
 * Wraps an org.json JSONObject and reads it leniently: every getter uses an opt method, so a
 * missing or mistyped key gives an empty string, zero, an empty list or null instead of an
 * exception. Writes go through put, which returns the same object so calls can be chained, and
 * toString serialises the object for a request body.
 */
package id.go.garledor.berkasku.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A JSON object, as the server sends and takes it. Text that is not a JSON object reads as an
 * empty one.
 */
public class ContentJson {
    private final JSONObject json;

    public ContentJson() {
        this(new JSONObject());
    }

    public ContentJson(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    private ContentJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The object under key, or null when there is none.
     */
    public ContentJson get(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new ContentJson(value);
    }

    public String getString(String key) {
        return json.optString(key);
    }

    public String getString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public ArrayList<ContentJson> getList(String key) {
        ArrayList<ContentJson> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        // A missing key, or one that holds no array, leaves array null, so the loop never runs and
        // the list is empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new ContentJson(array.optJSONObject(i)));
        }
        return list;
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns each element into text, so a number element comes back in its string
            // form.
            list.add(array.optString(i));
        }
        return list;
    }

    public ContentJson put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
