// Stand-in for Mojang DataFixerUpper (host): only the members that the mod uses.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads and writes gson trees. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }
    @Override public JsonElement createString(String s) { return new JsonPrimitive(s); }
    @Override public JsonElement createBoolean(boolean b) { return new JsonPrimitive(b); }

    @Override public JsonElement createList(List<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject o = new JsonObject();
        values.forEach(o::add);
        return o;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement e) {
        if (e instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
        if (e instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        return DataResult.error(() -> "Not a number: " + e);
    }

    @Override public DataResult<String> getStringValue(JsonElement e) {
        // Numbers and booleans are read as strings too, while DataFixerUpper's plain JsonOps
        // accepts only string primitives here and gives an error for the rest.
        if (e instanceof JsonPrimitive p) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + e);
    }

    @Override public DataResult<Boolean> getBooleanValue(JsonElement e) {
        if (e instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        return getNumberValue(e).map(n -> n.intValue() != 0);
    }

    @Override public DataResult<List<JsonElement>> getList(JsonElement e) {
        if (!(e instanceof JsonArray a)) return DataResult.error(() -> "Not a list: " + e);
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return DataResult.success(out);
    }

    @Override public DataResult<Map<String, JsonElement>> getMap(JsonElement e) {
        if (!(e instanceof JsonObject o)) return DataResult.error(() -> "Not an object: " + e);
        Map<String, JsonElement> out = new LinkedHashMap<>();
        o.entrySet().forEach(en -> out.put(en.getKey(), en.getValue()));
        return DataResult.success(out);
    }
}
