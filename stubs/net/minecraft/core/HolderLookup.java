// Stand-in for Minecraft's HolderLookup: only what this project calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> {
    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // Throws NullPointerException for an unknown registry, where Minecraft throws
            // IllegalStateException, and it always reads the built-in registries.
            return Objects.requireNonNull((Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier()), () -> "Missing registry: " + key);
        }

        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) { return RegistryOps.create(ops, this); }
    }
}
