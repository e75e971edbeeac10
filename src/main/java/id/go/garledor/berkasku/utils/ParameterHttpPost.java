package id.go.garledor.berkasku.utils;

/**
 * Collects the fields of a request body.
 */
public class ParameterHttpPost {
    private final ContentJson content = new ContentJson();

    public ParameterHttpPost val(String key, Object value) {
        content.put(key, value);
        return this;
    }

    public ContentJson toJson() {
        return content;
    }
}
