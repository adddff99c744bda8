// Stand-in for NeoForge FML's ObfuscationReflectionHelper: only what this project calls.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
    public static <T, E> void setPrivateValue(Class<? super T> classToAccess, T instance, E value, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ReflectiveOperationException e) {
            // Wraps failures in IllegalStateException; NeoForge throws its own field exceptions
            // instead.
            throw new IllegalStateException(e);
        }
    }
}
