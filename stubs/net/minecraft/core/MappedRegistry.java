// Stand-in for Minecraft's MappedRegistry: only what this project calls.
package net.minecraft.core;

import com.google.gson.*;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Optional<HolderSet.Named<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier()) || byValue.containsKey(value)) throw new IllegalStateException("Duplicate registration of " + entryKey);
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        tags.clear();
        return ref;
    }

    @Override public Identifier getKey(T value) { return getResourceKey(value).map(ResourceKey::identifier).orElse(null); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return Optional.ofNullable(byId.get(entryKey.identifier())); }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).toList().iterator(); }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : new Holder<>() {
            public T value() { return value; }
            public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        };
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        // Tags are read from JSON files on the class path when first asked for and cached until
        // the next registration; Minecraft binds tags when data packs load.
        return tags.computeIfAbsent(tag, t -> {
            List<Holder<T>> out = new ArrayList<>();
            return loadTag(t.location(), out, new HashSet<>()) ? Optional.of(new HolderSet.Named<>(t, List.copyOf(out))) : Optional.empty();
        });
    }

    private boolean loadTag(Identifier id, List<Holder<T>> out, Set<Identifier> seen) {
        if (!seen.add(id)) return true;
        String path = "data/" + id.getNamespace() + "/tags/" + key.identifier().getPath() + "/" + id.getPath() + ".json";
        try {
            List<URL> urls = Collections.list(MappedRegistry.class.getClassLoader().getResources(path));
            for (URL url : urls) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement element : json.getAsJsonArray("values")) {
                        String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                        if (entry.startsWith("#")) {
                            loadTag(Identifier.parse(entry.substring(1)), out, seen);
                            continue;
                        }
                        Holder.Reference<T> ref = byId.get(Identifier.parse(entry));
                        // Unknown entries are skipped silently; Minecraft refuses to load a tag
                        // whose required entries are missing.
                        if (ref != null && !out.contains(ref)) out.add(ref);
                    }
                }
            }
            return !urls.isEmpty();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
