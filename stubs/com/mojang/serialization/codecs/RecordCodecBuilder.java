// Stand-in for DataFixerUpper's RecordCodecBuilder: only what this project calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private void writeField(O value, Map<String, Object> map) {
        codec.write(getter.apply(value), map);
    }

    /**
     * DataFixerUpper defines these function shapes in com.mojang.datafixers.util, not nested here.
     */
    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    public interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10);
    }

    public static final class Instance<O> {
        /**
         * Only two-, five- and ten-field groups exist here; DataFixerUpper offers every arity from
         * one to sixteen.
         */
        public <T1, T2> Product<O, BiFunction<T1, T2, O>> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b) {
            return new Product<>((f, v) -> f.apply((T1) v[0], (T2) v[1]), a, b);
        }

        public <T1, T2, T3, T4, T5> Product<O, Function5<T1, T2, T3, T4, T5, O>> group(RecordCodecBuilder<O, T1> a,
                RecordCodecBuilder<O, T2> b, RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
            return new Product<>((f, v) -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), a, b, c, d, e);
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> Product<O, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O>> group(
                RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b, RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d,
                RecordCodecBuilder<O, T5> e, RecordCodecBuilder<O, T6> g, RecordCodecBuilder<O, T7> h, RecordCodecBuilder<O, T8> i,
                RecordCodecBuilder<O, T9> j, RecordCodecBuilder<O, T10> k) {
            return new Product<>((f, v) -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5],
                    (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]), a, b, c, d, e, g, h, i, j, k);
        }
    }

    public static final class Product<O, F> {
        private final BiFunction<F, Object[], O> invoker;
        private final List<RecordCodecBuilder<O, ?>> fields;

        @SafeVarargs
        Product(BiFunction<F, Object[], O> invoker, RecordCodecBuilder<O, ?>... fields) {
            this.invoker = invoker;
            this.fields = List.of(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F function) {
            // A failing field throws at once, stopping the read; DataFixerUpper combines the
            // errors of every field into one result.
            return new RecordCodecBuilder<>(MapCodec.of((value, map) -> fields.forEach(f -> f.writeField(value, map)),
                    map -> invoker.apply(function, fields.stream().map(f -> f.codec.read(map)).toArray())), o -> o);
        }
    }
}
