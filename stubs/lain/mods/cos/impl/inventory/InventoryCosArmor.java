// Stand-in for the cosmetic armor mod's InventoryCosArmor: only what this project calls.
package lain.mods.cos.impl.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class InventoryCosArmor implements Container {
    private final ItemStack[] stacks = new ItemStack[4];
    private final boolean[] skinArmor = new boolean[4];
    private final Map<String, Set<String>> hidden = new HashMap<>();

    public InventoryCosArmor() { Arrays.fill(stacks, ItemStack.EMPTY); }

    @Override public ItemStack getItem(int slot) { return getStackInSlot(slot); }
    @Override public void setItem(int slot, ItemStack stack) { setStackInSlot(slot, stack); }

    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
    public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }

    public boolean isSkinArmor(int slot) { return slot >= 0 && slot < skinArmor.length && skinArmor[slot]; }
    public void setSkinArmor(int slot, boolean enabled) { skinArmor[slot] = enabled; }

    public boolean isHidden(String modid, String identifier) { return hidden.getOrDefault(modid, Set.of()).contains(identifier); }

    public boolean setHidden(String modid, String identifier, boolean set) {
        if (set) return hidden.computeIfAbsent(modid, k -> new HashSet<>()).add(identifier);
        Set<String> ids = hidden.get(modid);
        boolean changed = ids != null && ids.remove(identifier);
        if (ids != null && ids.isEmpty()) hidden.remove(modid);
        return changed;
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag(), items = new CompoundTag(), flags = new CompoundTag();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) items.put(Integer.toString(i), ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stacks[i]).getOrThrow());
            tag.putBoolean("Skin" + i, skinArmor[i]);
        }
        hidden.forEach((modid, ids) -> {
            CompoundTag entries = new CompoundTag();
            ids.forEach(id -> entries.putBoolean(id, true));
            flags.put(modid, entries);
        });
        tag.put("Items", items);
        tag.put("Hidden", flags);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        CompoundTag items = tag.getCompound("Items").orElseGet(CompoundTag::new), flags = tag.getCompound("Hidden").orElseGet(CompoundTag::new);
        for (int i = 0; i < stacks.length; i++) {
            var item = items.get(Integer.toString(i));
            stacks[i] = item == null ? ItemStack.EMPTY : ItemStack.CODEC.parse(NbtOps.INSTANCE, item).getOrThrow();
            skinArmor[i] = tag.getBooleanOr("Skin" + i, false);
        }
        hidden.clear();
        for (String modid : flags.keySet()) {
            CompoundTag entries = flags.getCompound(modid).orElseGet(CompoundTag::new);
            for (String id : entries.keySet()) if (entries.getBooleanOr(id, false)) setHidden(modid, id, true);
        }
    }
}
