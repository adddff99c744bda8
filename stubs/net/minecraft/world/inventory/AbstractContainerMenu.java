// Stand-in for Minecraft's AbstractContainerMenu: only what this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private AbstractContainerMenu remote;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private int[] lastData;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }

    public void removed(Player player) {
    }

    public Slot getSlot(int index) { return slots.get(index); }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        lastSlots.add(null);
        return slot;
    }

    protected void addStandardInventorySlots(Inventory inventory, int x, int y) {
        Container container = of(inventory);
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) addSlot(new Slot(container, column + row * 9 + 9, x + column * 18, y + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(container, column, x + column * 18, y + 58));
    }

    protected static Container of(Inventory inventory) {
        return new Container() {
            @Override public ItemStack getItem(int slot) { return inventory.getItem(slot); }
            @Override public void setItem(int slot, ItemStack stack) { inventory.setItem(slot, stack); }
        };
    }

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) { data.set(id, value); return; }
            id -= data.getCount();
        }
    }

    public AbstractContainerMenu remote() { return remote; }

    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
        lastData = null;
        lastSlots.replaceAll(stack -> null);
    }

    /**
     * This copies changed slots and data straight into the menu given to setRemote, whereas
     * Minecraft sends the changes to the client through a synchronizer.
     */
    public void broadcastChanges() {
        if (remote == null) return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (lastSlots.get(i) != null && ItemStack.matches(lastSlots.get(i), current)) continue;
            lastSlots.set(i, current.copy());
            remote.slots.get(i).set(current.copy());
        }
        int count = dataSlots.stream().mapToInt(ContainerData::getCount).sum();
        if (lastData == null) { lastData = new int[count]; java.util.Arrays.fill(lastData, Integer.MIN_VALUE); }
        int id = 0;
        for (ContainerData data : dataSlots)
            for (int i = 0; i < data.getCount(); i++, id++) {
                int value = data.get(i);
                if (value != lastData[id]) { lastData[id] = value; remote.setData(id, value); }
            }
    }

    /**
     * Unlike Minecraft, which fills only the first suitable empty slot and stops, the second pass
     * here keeps filling empty slots while the stack lasts.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++)
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.getItem();
                boolean usable = pass == 0 ? !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target) : target.isEmpty() && slot.mayPlace(stack);
                int count = usable ? Math.min(stack.getCount(), slot.getMaxStackSize(stack) - target.getCount()) : 0;
                if (count <= 0) continue;
                slot.set(stack.copyWithCount(target.getCount() + count));
                stack.shrink(count);
                moved = true;
            }
        return moved;
    }
}
