// Stand-in for DataFixerUpper's JsonOps: only what this project calls.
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

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * toJava and fromJava exist only in this class, converting whole trees at once;
     * DataFixerUpper's JsonOps offers per-value create and get methods instead.
     */
    public Object toJava(JsonElement value) {
        if (value instanceof JsonObject o) {
            Map<String, Object> map = new LinkedHashMap<>();
            o.entrySet().forEach(e -> map.put(e.getKey(), toJava(e.getValue())));
            return map;
        }
        if (value instanceof JsonArray a) {
            List<Object> list = new ArrayList<>();
            a.forEach(e -> list.add(toJava(e)));
            return list;
        }
        if (value instanceof JsonPrimitive p) return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
        return null;
    }

    public JsonElement fromJava(Object value) {
        return switch (value) {
            case Map<?, ?> map -> {
                JsonObject o = new JsonObject();
                map.forEach((k, v) -> o.add((String) k, fromJava(v)));
                yield o;
            }
            case List<?> list -> {
                JsonArray a = new JsonArray();
                list.forEach(v -> a.add(fromJava(v)));
                yield a;
            }
            case String s -> new JsonPrimitive(s);
            case Number n -> new JsonPrimitive(n);
            case Boolean b -> new JsonPrimitive(b);
            case null, default -> JsonNull.INSTANCE;
        };
    }
}
