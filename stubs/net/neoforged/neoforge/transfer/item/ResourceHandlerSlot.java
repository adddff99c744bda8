// Stand-in for NeoForge's ResourceHandlerSlot: only what this project calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;

/**
 * Menu slot over a resource handler: reads rebuild the cached stack only when the handler's item
 * or amount differs, and writes pass through the modifier.
 */
public class ResourceHandlerSlot extends Slot {
    @FunctionalInterface
    public interface Modifier {
        void set(int index, ItemResource resource, int amount);
    }

    private final ResourceHandler<ItemResource> handler;
    private final Modifier modifier;
    private ItemStack cached = ItemStack.EMPTY;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, Modifier modifier, int index, int x, int y) {
        super(null, index, x, y);
        this.handler = handler;
        this.modifier = modifier;
    }

    @Override
    public ItemStack getItem() {
        ItemResource resource = handler.getResource(getContainerSlot());
        int amount = (int) handler.getAmountAsLong(getContainerSlot());
        if (cached.getCount() != amount || !resource.matches(cached)) cached = resource.toStack(amount);
        return cached;
    }

    @Override public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && handler.isValid(getContainerSlot(), ItemResource.of(stack)); }

    @Override public void set(ItemStack stack) { cached = stack; setChanged(); }

    @Override public void setChanged() { modifier.set(getContainerSlot(), ItemResource.of(cached), cached.getCount()); }

    @Override public int getMaxStackSize() { return 99; }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return handler instanceof ItemStacksResourceHandler stacks ? stacks.getCapacity(getContainerSlot(), ItemResource.of(stack)) : stack.getMaxStackSize();
    }
}
