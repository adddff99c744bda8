// Stand-in for Minecraft's ServerAdvancementManager: only what this project calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, Optional<AdvancementHolder>> advancements = new ConcurrentHashMap<>();

    public AdvancementHolder get(Identifier id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    private static Optional<AdvancementHolder> load(Identifier id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = List.copyOf(json.getAsJsonObject("criteria").keySet());
            JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
            if (display == null) return Optional.of(new AdvancementHolder(id, criteria, id.toString(), "task", false));
            JsonElement title = display.get("title");
            String text = title == null ? id.toString() : title.isJsonPrimitive() ? title.getAsString()
                    : title.getAsJsonObject().has("text") ? title.getAsJsonObject().get("text").getAsString()
                    : Component.translatable(title.getAsJsonObject().get("translate").getAsString()).getString();
            String frame = display.has("frame") ? display.get("frame").getAsString() : "task";
            boolean announce = !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean();
            return Optional.of(new AdvancementHolder(id, criteria, text, frame, announce));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read advancement " + path, e);
        }
    }
}
