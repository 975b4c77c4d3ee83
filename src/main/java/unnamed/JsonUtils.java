/*
 * Wraps one shared Gson with default settings, so null fields are left out of toJson output.
 * fromJson catches only Gson's parse exceptions and turns them into null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /** Null when the text is null or not valid JSON for the class. */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
