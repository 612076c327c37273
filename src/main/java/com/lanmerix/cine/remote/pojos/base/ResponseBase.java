/*
 * Parses a raw reply once in the constructor and keeps two parts: the outcome fields as an
 * InfoResponse, and the "content" object for later lookups. Subclasses call the getContentObject
 * methods, often from their own constructor, to map content onto their types. Every failure is
 * caught and turned into null or a not-successful answer, never an exception to the caller.
 */
package com.lanmerix.cine.remote.pojos.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Base of the answers read as a raw String (success body or error body). The JSON is an object
 * with the InfoResponse fields at its top level and the answer's data under "content":
 * {"exito": true, "codType": "", "codError": 0, "content": {...}}.
 * Text that is not such an object gives a not successful answer with an empty InfoResponse.
 */
public class ResponseBase {

    public static final String CONTENT_KEY = "content";

    /**
     * Shared by the constructor and both getContentObject methods. It has no custom adapters, so
     * mapping relies on field names and SerializedName.
     */
    private final Gson gson = new Gson();

    private InfoResponse infoResponse = new InfoResponse();

    private JsonObject content;

    private boolean parsed = false;

    public ResponseBase(String json) {
        try {
            // Malformed text throws JsonSyntaxException, a subclass of JsonParseException, which
            // is caught below. Null or empty text gives a null element and leaves parsed false.
            JsonElement element = gson.fromJson(json, JsonElement.class);
            if (element != null && element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                // Gson reads only the fields InfoResponse declares and ignores "content" and any
                // other keys.
                InfoResponse info = gson.fromJson(jsonObject, InfoResponse.class);
                if (info != null) {
                    infoResponse = info;
                }
                JsonElement contentElement = jsonObject.get(CONTENT_KEY);
                // When content is an array, a primitive or null, the field stays null and both
                // lookups return null.
                if (contentElement != null && contentElement.isJsonObject()) {
                    content = contentElement.getAsJsonObject();
                }
                parsed = true;
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the text was a JSON object whose "exito" is true.
     */
    public boolean isSuccessful() {
        return parsed && infoResponse.isExito();
    }

    public InfoResponse getInfoResponse() {
        return infoResponse;
    }

    /**
     * True when "content" holds a non-null value under the key.
     */
    public boolean getContentObjectInJson(String key) {
        return content != null && content.has(key) && !content.get(key).isJsonNull();
    }

    /**
     * The value under the key of "content" as the given class, or null when it is absent or of
     * another shape.
     */
    public <T> T getContentObject(String key, Class<T> clazz) {
        if (!getContentObjectInJson(key)) {
            return null;
        }
        try {
            // For example, with content {"cliente": {...}} and key "cliente", only the inner
            // object is mapped onto clazz.
            return gson.fromJson(content.get(key), clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole "content" object as the given class, or null when there is none.
     */
    public <T> T getContentObject(Class<T> clazz) {
        if (content == null) {
            return null;
        }
        try {
            return gson.fromJson(content, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
