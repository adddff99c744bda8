// Stand-in for NeoForge's ItemResource: only what this project calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;

public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    private final ItemStack stack;

    private ItemResource(ItemStack stack) { this.stack = stack; }

    public static ItemResource of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1)); }

    public boolean isEmpty() { return stack.isEmpty(); }

    public ItemStack toStack(int count) { return count <= 0 || isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(count); }

    public int getMaxStackSize() { return stack.getMaxStackSize(); }

    public boolean matches(ItemStack other) { return isEmpty() ? other.isEmpty() : ItemStack.isSameItemSameComponents(stack, other); }

    @Override public boolean equals(Object o) { return o instanceof ItemResource r && matches(r.stack); }

    @Override public int hashCode() { return isEmpty() ? 0 : stack.getItem().hashCode(); }
}
