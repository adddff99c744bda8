// Stand-in for Minecraft's SavedDataStorage: only what this project calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class SavedDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(SavedDataStorage.class);
    private final Path dir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public SavedDataStorage(Path dir) {
        this.dir = dir;
    }

    private Path file(SavedDataType<?> type) {
        return dir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    public <T extends SavedData> T get(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null && Files.isRegularFile(file(type))) {
            try {
                data = type.codec().parse(NbtOps.INSTANCE, readTagFromDisk(file(type), null, 0).get("data"))
                        .resultOrPartial(e -> LOGGER.error("Error loading saved data {}: {}", type.id(), e)).orElse(null);
            } catch (IOException e) {
                LOGGER.error("Error loading saved data {}", type.id(), e);
            }
            if (data != null) cache.put(type, data);
        }
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
        data.setDirty();
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    /**
     * The data-fix type and version are ignored here; Minecraft runs the stored tag through its
     * data fixers before returning it.
     */
    public CompoundTag readTagFromDisk(Path path, Object dataFixType, int version) throws IOException {
        return NbtIo.readCompressed(path);
    }

    public void saveAll() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", ((SavedDataType<SavedData>) type).codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow());
            root.putInt("DataVersion", SharedConstants.getCurrentVersion().dataVersion().version());
            try {
                NbtIo.writeCompressed(root, file(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
