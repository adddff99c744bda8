// Stand-in for NeoForge's ModelEvent: only what this project calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public abstract class ModelEvent extends Event {
    public static class RegisterStandalone extends ModelEvent implements IModBusEvent {
        public static final Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> MODELS = new LinkedHashMap<>();

        public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) {
            if (MODELS.putIfAbsent(key, model) != null) throw new IllegalStateException("Duplicate standalone model " + key.getName());
        }
    }
}
