// Stand-in for DataFixerUpper's DynamicOps: only what this project calls.
package com.mojang.serialization;

public interface DynamicOps<T> {
    Object toJava(T value);

    T fromJava(Object value);
}
