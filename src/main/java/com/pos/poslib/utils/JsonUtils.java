package com.pos.poslib.utils;

import com.google.gson.Gson;
import com.pos.poslib.logger.Logger;

import java.lang.reflect.Type;

/**
 * Utility class for JSON serialization and deserialization using Gson.
 */
public class JsonUtils {

    public static final Logger logger = Logger.getNewLogger(JsonUtils.class.getName());

    /**
     * Serializes an object into a JSON string.
     *
     * @param src The object to be serialized into a JSON string.
     * @return JSON string representation of the object.
     */
    public static String fromJsonToString(Object src) {
        logger.debug("Entering fromJsonToString()");
        Gson gson = new Gson();
        logger.debug("Exiting fromJsonToString()");
        return gson.toJson(src);
    }

    /**
     * Deserializes a JSON string into an object of the specified type.
     *
     * @param jsonString The JSON string to be deserialized.
     * @param typeOfT The type of the object to be returned.
     * @param <T> The type of the object to be returned.
     * @return An object of type {@code T} deserialized from the JSON string,
     *         or {@code null} if deserialization fails.
     */
    public static <T> T fromStringToJson(String jsonString, Type typeOfT) {
        logger.debug("Entering fromStringToJson()");
        try {
            Gson gson = new Gson();
            logger.debug("Exiting fromStringToJson() with value : "+gson.fromJson(jsonString, typeOfT));
            return gson.fromJson(jsonString, typeOfT);
        } catch (Exception e) {
            logger.severe("Failed to deserialize JSON data into the specified type: ", e);
            logger.debug("Exiting fromStringToJson()");
            return null;
        }
    }
}
