// Stand-in for DataFixerUpper's MapCodec: only what this project calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Works on a plain map of field names; DataFixerUpper's MapCodec goes through MapLike,
 * RecordBuilder and any DynamicOps.
 */
public abstract class MapCodec<A> {
    public abstract void write(A value, Map<String, Object> map);

    public abstract A read(Map<String, Object> map);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> write, Function<Map<String, Object>, A> read) {
        return new MapCodec<>() {
            public void write(A value, Map<String, Object> map) { write.accept(value, map); }
            public A read(Map<String, Object> map) { return read.apply(map); }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return of((v, map) -> {}, map -> value);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        return Codec.of(v -> {
            Map<String, Object> map = new LinkedHashMap<>();
            write(v, map);
            return map;
        }, o -> read(Codec.asMap(o)));
    }
}
