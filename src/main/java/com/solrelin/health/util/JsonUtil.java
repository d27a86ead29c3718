/*
 * Wraps one shared Gson instance: it reads a JSON array into a list of a given element class and
 * writes any object back to JSON.
 */
package com.solrelin.health.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON text to and from objects (Gson).
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> List<T> json2List(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String bean2Json(Object bean) {
        return GSON.toJson(bean);
    }
}
