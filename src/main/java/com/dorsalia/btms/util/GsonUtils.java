package com.dorsalia.btms.util;

import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.model.SpiroReadings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * JSON as the server gets it: only @Expose'd fields, as RetrofitSingleton's converter writes them,
 * so that an md5 taken here matches the body sent.
 */
public class GsonUtils {
    /**
     * Built once and shared; Gson instances are thread-safe.
     */
    private static final Gson EXPOSED = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String objToJson(Object obj) {
        return EXPOSED.toJson(obj);
    }

    public static String listToJson(List<HealthInfo> list) {
        return EXPOSED.toJson(list);
    }

    public static String spiroReadingsToJson(List<SpiroReadings> list) {
        return EXPOSED.toJson(list);
    }

    /** Reads what the page sends, all fields, with a plain Gson. */
    public static <T> T jsonToObj(String json, Class<T> cls) {
        // @SerializedName still applies here, so the page must use the serialized keys. Malformed
        // JSON throws JsonSyntaxException; null or empty input returns null.
        return new Gson().fromJson(json, cls);
    }
}
