// Stand-in for DataFixerUpper's Codec: only what this project calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Values pass as plain Java maps, lists, strings, numbers and booleans, and DynamicOps is touched
 * only in encodeStart and parse; DataFixerUpper codecs go through DynamicOps at every step.
 */
public interface Codec<A> {
    Codec<Integer> INT = of(v -> v, o -> as(Number.class, o).intValue());
    Codec<Long> LONG = of(v -> v, o -> as(Number.class, o).longValue());
    Codec<String> STRING = of(v -> v, o -> as(String.class, o));
    Codec<Boolean> BOOL = of(v -> v, o -> o instanceof Boolean b ? b : as(Number.class, o).intValue() != 0);

    Object write(A value);

    A read(Object value);

    static <A> Codec<A> of(Function<? super A, Object> write, Function<Object, ? extends A> read) {
        return new Codec<>() {
            public Object write(A value) { return write.apply(Objects.requireNonNull(value, "null value")); }
            public A read(Object value) { return read.apply(value); }
        };
    }

    static <X> X as(Class<X> type, Object value) {
        if (!type.isInstance(value)) throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + value);
        return type.cast(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return as(Map.class, value);
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, Integer> check = v -> {
            if (v < min || v > max) throw new IllegalArgumentException("Value " + v + " outside of range [" + min + ":" + max + "]");
            return v;
        };
        return of(check::apply, o -> check.apply(INT.read(o)));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(as(String.class, keys.write(k)), values.write(v)));
            return out;
        }, o -> {
            Map<K, V> out = new LinkedHashMap<>();
            asMap(o).forEach((k, v) -> out.put(keys.read(k), values.read(v)));
            return out;
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> new ArrayList<>(list.stream().map(this::write).toList()),
                o -> List.copyOf(((List<?>) as(List.class, o)).stream().map(this::read).toList()));
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), o -> to.apply(read(o)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((v, map) -> map.put(name, write(v)), map -> {
            if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
            return read(map.get(name));
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return MapCodec.of((v, map) -> {
            if (!Objects.equals(v, fallback)) map.put(name, write(v));
        }, map -> map.containsKey(name) ? read(map.get(name)) : fallback);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        // Any RuntimeException, such as one from an xmap function, becomes an error result here;
        // DataFixerUpper lets such exceptions propagate.
        try {
            return DataResult.success(ops.fromJava(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }
}
