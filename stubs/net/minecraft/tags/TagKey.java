// Stand-in for Minecraft's TagKey: only what this project calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
}
