// Stand-in for Minecraft's RegistryOps: only what this project calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Ignores the lookup, unlike Minecraft, whose RegistryOps resolves registry entries through
     * it.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        return new RegistryOps<>(delegate);
    }

    public Object toJava(T value) {
        return delegate.toJava(value);
    }

    public T fromJava(Object value) {
        return delegate.fromJava(value);
    }
}
