// Stand-in for Minecraft's CompoundTag: only what this project calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() {
        return 10;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void putString(String key, String value) { put(key, new StringTag(value)); }
    public void putBoolean(String key, boolean value) { put(key, new ByteTag((byte) (value ? 1 : 0))); }
    public void putByte(String key, byte value) { put(key, new ByteTag(value)); }
    public void putInt(String key, int value) { put(key, new IntTag(value)); }
    public void putLong(String key, long value) { put(key, new LongTag(value)); }
    public void putFloat(String key, float value) { put(key, new FloatTag(value)); }
    public void putDouble(String key, double value) { put(key, new DoubleTag(value)); }

    private Number number(String key) {
        Tag tag = tags.get(key);
        return tag != null && NbtOps.INSTANCE.toJava(tag) instanceof Number n ? n : null;
    }

    public Optional<Long> getLong(String key) { return Optional.ofNullable(number(key)).map(Number::longValue); }
    public boolean getBooleanOr(String key, boolean fallback) { Number n = number(key); return n == null ? fallback : n.byteValue() != 0; }
    public byte getByteOr(String key, byte fallback) { Number n = number(key); return n == null ? fallback : n.byteValue(); }
    public int getIntOr(String key, int fallback) { Number n = number(key); return n == null ? fallback : n.intValue(); }
    public long getLongOr(String key, long fallback) { Number n = number(key); return n == null ? fallback : n.longValue(); }
    public float getFloatOr(String key, float fallback) { Number n = number(key); return n == null ? fallback : n.floatValue(); }
    public double getDoubleOr(String key, double fallback) { Number n = number(key); return n == null ? fallback : n.doubleValue(); }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag(String value) ? Optional.of(value) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag tag ? Optional.of(tag) : Optional.empty();
    }

    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    public int hashCode() {
        return tags.hashCode();
    }

    /**
     * Prints the Java map form of the tags, such as {a=StringTag[value=x]}. Minecraft's
     * CompoundTag prints SNBT.
     */
    public String toString() {
        return tags.toString();
    }
}
