package com.obtano.gazelle.server.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtil {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(JSONUtil.class);

    /**
     * Encode Map to JSON String
     *
     * @param map map
     * @return JSON String
     */
    public static String encodeMap(Map<String, String> map) {
        final String methodName = "encodeMap";
        logger.enterMethod(methodName, map);
        String ret = null;
        // A null or empty map gives null, not "{}", and that path logs no method exit.
        if (map != null && !map.isEmpty()) {
            Gson gson = new Gson();
            ret = gson.toJson(map);
            logger.exitMethod(methodName, ret);
            return ret;
        }
        return ret;
    }

    /**
     * Decode JSON String to Map
     *
     * @param json JSON String representing a Map {@code Map<String, String>}
     * @return Map proceed
     */
    public static Map<String, String> decodeToMap(String json) {
        final String methodName = "decodeToMap";
        logger.enterMethod(methodName, json);
        Map<String, String> ret;
        // Null or empty input gives a new empty HashMap rather than null. Encoding an empty map
        // and decoding the result therefore returns an empty map.
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of
            // String to String.
            ret = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            logger.exitMethod(methodName, ret);
            return ret;
        } else {
            ret = new HashMap<>();
            return ret;
        }
    }

    /**
     * Encode String List to String
     *
     * @param list String List
     * @return String
     */
    public static String encodeList(List<String> list) {
        final String methodName = "encodeList";
        logger.enterMethod(methodName, list);
        String ret = null;
        // A null or empty list gives null, not "[]", and that path logs no method exit.
        if (list != null && !list.isEmpty()) {
            Gson gson = new Gson();
            ret = gson.toJson(list);
            logger.exitMethod(methodName, ret);
            return ret;
        }
        return ret;
    }

    /**
     * Decode JSON String to List
     *
     * @param json JSON String representing a List {@code List<String>}
     * @return List proceed
     */
    public static List<String> decodeToList(String json) {
        final String methodName = "decodeToList";
        logger.enterMethod(methodName, json);
        List<String> ret;
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            ret = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            logger.exitMethod(methodName, ret);
            return ret;
        } else {
            // Null or empty input gives a new empty ArrayList rather than null.
            ret = new ArrayList<>();
            return ret;
        }
    }
}
