package com.dalviria.easyandroid.helper.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * JSON through one shared Gson.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * The value under key as a string, or def when it is missing, null or not a primitive.
     */
    public static String getString(JsonObject jsonObject, String key, String def) {
        if (jsonObject == null) {
            return def;
        }
        JsonElement element = jsonObject.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return def;
        }
        return element.getAsString();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * A JSON array as a list; an empty list for empty input.
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        ArrayList<T> list = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        return list != null ? list : new ArrayList<T>();
    }
}
