// Stand-in for Minecraft's ItemStack: only what this project calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    /**
     * Empty stacks encode as an empty map and a map with no id decodes to EMPTY, whereas the
     * game's plain item stack codec rejects empty stacks.
     */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    /**
     * Reads the item's field only, so a changed max-stack-size component on the stack is ignored,
     * unlike the game.
     */
    public int getMaxStackSize() {
        return getItem().maxStackSize;
    }

    public EquipmentSlot getEquipmentSlot() {
        return getItem().equipmentSlot;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return (T) (changed != null ? changed.orElse(null) : getItem().components.get(type));
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (value == null) return remove(type);
        if (Objects.equals(value, getItem().components.get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (getItem().components.containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    /**
     * Clamps only at zero, while the game also caps damage at the stack's maximum damage.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object write(ItemStack stack) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (stack.isEmpty()) return map;
        map.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        if (stack.count != 1) map.put("count", stack.count);
        Map<String, Object> components = new LinkedHashMap<>();
        stack.patch.forEach((type, value) -> {
            Codec codec = type.codec();
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
            if (codec == null) return;
            if (value.isPresent()) components.put(id, codec.write(value.get()));
            else components.put("!" + id, Map.of());
        });
        if (!components.isEmpty()) map.put("components", components);
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack read(Object value) {
        Map<String, Object> map = Codec.asMap(value);
        if (!map.containsKey("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(Codec.as(String.class, map.get("id"))));
        if (item == null) throw new IllegalArgumentException("Unknown item: " + map.get("id"));
        // Any integer count is accepted, unlike the game's codec, which limits count to 1 through
        // 99.
        ItemStack stack = new ItemStack(item, map.containsKey("count") ? Codec.INT.read(map.get("count")) : 1);
        Codec.asMap(map.getOrDefault("components", Map.of())).forEach((key, encoded) -> {
            boolean removed = key.startsWith("!");
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(removed ? key.substring(1) : key));
            if (type == null || type.codec() == null) throw new IllegalArgumentException("Unknown component: " + key);
            if (removed) stack.remove(type);
            else stack.set(type, type.codec().read(encoded));
        });
        return stack;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }
}
