/*
 * Converts a SocialspyHandler to and from a JSON object with two members: servers, a map from
 * string keys to UUID lists, and activeSpyers, a UUID array. Both directions hand the element
 * conversion to the Gson context, so UUIDs go through whichever UUID adapter is registered.
 */
package de.dalrato.gmessage.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import de.dalrato.gmessage.SocialspyHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SocialspyHandlerTypeAdapter implements JsonSerializer<SocialspyHandler>, JsonDeserializer<SocialspyHandler> {

    @Override
    public SocialspyHandler deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = (JsonObject) json;
        // The TypeToken keeps the generic key and element types, which a raw Map class would lose.
        Map<String, List<UUID>> servers = context.deserialize(object.get("servers"), new TypeToken<Map<String, List<UUID>>>(){}.getType());
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to give the
        // handler a growable list.
        List<UUID> activeSpyers = new ArrayList<>(Arrays.asList((UUID[]) context.deserialize(object.get("activeSpyers"), UUID[].class)));
        return new SocialspyHandler(servers, activeSpyers);
    }

    @Override
    public JsonElement serialize(SocialspyHandler handler, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.add("servers", context.serialize(handler.getServers()));
        object.add("activeSpyers", context.serialize(handler.getActiveSpyers()));
        return object;
    }

}
