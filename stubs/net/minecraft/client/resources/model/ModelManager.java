// Stand-in for Minecraft's ModelManager: only what this project calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();

    public ModelManager() {
        // Bakes every registered standalone model once, at construction; Minecraft bakes models
        // during resource reloading.
        ModelEvent.RegisterStandalone.MODELS.forEach((key, model) -> standaloneModels.put(key, model.bake()));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }
}
