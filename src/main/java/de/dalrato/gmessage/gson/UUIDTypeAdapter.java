/*
 * Writes a UUID as a JSON object whose single uuid member holds its standard string form, and
 * reads it back with UUID.fromString.
 */
package de.dalrato.gmessage.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.UUID;

public class UUIDTypeAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {

    @Override
    public UUID deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Input must be a JSON object holding a uuid string. A bare string fails this cast, and a
        // malformed value makes fromString throw IllegalArgumentException.
        JsonObject object = (JsonObject) json;
        return UUID.fromString(object.get("uuid").getAsString());
    }

    @Override
    public JsonElement serialize(UUID uuid, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.add("uuid", context.serialize(uuid.toString()));
        return object;
    }

}
