// Stand-in for Minecraft's NbtOps: only what this project calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    public Object toJava(Tag value) {
        return switch (value) {
            case CompoundTag c -> {
                Map<String, Object> map = new LinkedHashMap<>();
                c.keySet().forEach(k -> map.put(k, toJava(c.get(k))));
                yield map;
            }
            case ListTag l -> new ArrayList<>(l.stream().map(this::toJava).toList());
            case StringTag t -> t.value();
            case ByteTag t -> t.value();
            case IntTag t -> t.value();
            case LongTag t -> t.value();
            case FloatTag t -> t.value();
            case DoubleTag t -> t.value();
            case null, default -> throw new IllegalArgumentException("Unsupported tag: " + value);
        };
    }

    public Tag fromJava(Object value) {
        return switch (value) {
            case Tag t -> t;
            case Map<?, ?> map -> {
                CompoundTag c = new CompoundTag();
                map.forEach((k, v) -> c.put((String) k, fromJava(v)));
                yield c;
            }
            case List<?> list -> {
                ListTag l = new ListTag();
                list.forEach(v -> l.add(fromJava(v)));
                yield l;
            }
            case String s -> new StringTag(s);
            case Boolean b -> new ByteTag((byte) (b ? 1 : 0));
            case Byte b -> new ByteTag(b);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            case Double d -> new DoubleTag(d);
            case Number n when n.doubleValue() == n.longValue() -> new LongTag(n.longValue());
            case Number n -> new DoubleTag(n.doubleValue());
            case null, default -> throw new IllegalArgumentException("Unsupported value: " + value);
        };
    }
}
