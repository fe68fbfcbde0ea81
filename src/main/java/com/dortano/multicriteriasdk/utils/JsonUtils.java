package com.dortano.multicriteriasdk.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object the JSON text holds; null for null text or text that does not parse. A bare token reads as a String. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            // Lenient reading accepts comments, single quotes and unquoted names and strings,
            // which strict parsing rejects.
            reader.setLenient(true);
            return GSON.fromJson(reader, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
