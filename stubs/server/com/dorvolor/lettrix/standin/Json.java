// Stand-in for the app's web service (README, "The web-service stand-in"): its JSON answers, written
// and read with Gson.
package com.dorvolor.lettrix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object in the order its keys are put. Json.ok("Saved").with("data", list) gives
 * {"error":false,"error_msg":"Saved","data":[...]}; a JSON false reads as false both with getBoolean
 * and with getString(...).equals("false").
 */
public final class Json extends LinkedHashMap<String, Object> {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** An object of the given keys and values, in turn. */
    public static Json of(Object... keysAndValues) {
        Json json = new Json();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    public static Json ok(String message) {
        return of("error", false, "error_msg", message);
    }

    public static Json fail(String message) {
        return of("error", true, "error_msg", message);
    }

    public Json with(String key, Object value) {
        put(key, value);
        return this;
    }

    /** Maps, lists, strings, numbers and booleans as JSON text. */
    public static String write(Object value) {
        return GSON.toJson(value);
    }

    /** JSON text as maps, lists, strings, Long or Double numbers and booleans. */
    public static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> object(String text) {
        return (Map<String, Object>) parse(text);
    }
}
