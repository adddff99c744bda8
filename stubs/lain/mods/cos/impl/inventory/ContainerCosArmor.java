// Stand-in for the cosmetic armor mod's ContainerCosArmor: only what this project calls.
package lain.mods.cos.impl.inventory;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ContainerCosArmor extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final Player player;

    public ContainerCosArmor(Inventory invPlayer, InventoryCosArmor invCosArmor, Player player, int windowId) {
        // No menu type is passed here, while the mod passes its registered menu type.
        super(null, windowId);
        this.player = player;
        ItemStack[] grid = new ItemStack[5];
        Arrays.fill(grid, ItemStack.EMPTY);
        // The grid only stores stacks and nothing ever fills the result slot, whereas the mod's
        // container crafts from this grid like the player inventory.
        Container crafting = new Container() {
            @Override public ItemStack getItem(int slot) { return grid[slot]; }
            @Override public void setItem(int slot, ItemStack stack) { grid[slot] = stack; }
        };
        addSlot(new Slot(crafting, 0, 154, 28) { @Override public boolean mayPlace(ItemStack stack) { return false; } });
        for (int i = 0; i < 4; i++) addSlot(new Slot(crafting, i + 1, 98 + i % 2 * 18, 18 + i / 2 * 18));
        Container inventory = of(invPlayer);
        for (int i = 0; i < 4; i++) addSlot(equipmentSlot(inventory, 39 - i, 8, 8 + i * 18, ARMOR[i]));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
        for (int i = 0; i < 4; i++) addSlot(equipmentSlot(invCosArmor, 3 - i, 77, 8 + i * 18, ARMOR[i]));
    }

    private static Slot equipmentSlot(Container container, int index, int x, int y, EquipmentSlot type) {
        return new Slot(container, index, x, y) {
            @Override public boolean mayPlace(ItemStack stack) { return stack.getEquipmentSlot() == type; }
            @Override public int getMaxStackSize() { return 1; }
        };
    }

    @Override
    public boolean stillValid(Player player) { return player == this.player; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copy = stack.copy();
        EquipmentSlot type = stack.getEquipmentSlot();
        int armor = type == null ? -1 : Arrays.asList(ARMOR).indexOf(type);
        boolean moved;
        if (index < 9 || index >= 45) moved = moveItemStackTo(stack, 9, 45, false);
        else if (armor >= 0 && !slots.get(5 + armor).hasItem()) moved = moveItemStackTo(stack, 5 + armor, 6 + armor, false);
        else if (index < 36) moved = moveItemStackTo(stack, 36, 45, false);
        else moved = moveItemStackTo(stack, 9, 36, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}
