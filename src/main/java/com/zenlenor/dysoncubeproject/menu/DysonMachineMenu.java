/*
 * Container menu for a Dyson controller machine, with a rail-ejector variant that adds one item
 * slot. The server builds it from the block entity and exposes live machine and sphere values
 * through a computed ContainerData. The client builds it from the open buffer with a blank data
 * array that is filled by sync, and reads the values through the accessor methods. Buttons 0 and 1
 * move the player onto the machine's sphere or back to their personal one, then push the new state
 * with DysonNetwork.
 */
package com.zenlenor.dysoncubeproject.menu;

import com.zenlenor.dysoncubeproject.DysonComponents;
import com.zenlenor.dysoncubeproject.DysonNetwork;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.entity.AbstractDysonControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public final class DysonMachineMenu extends AbstractContainerMenu {
    private static final int DATA_COUNT = 12;
    private static final int PLAYER_INVENTORY_X = 34;
    private static final int PLAYER_INVENTORY_Y = 160;

    private final BlockPos machinePos;
    private final boolean railEjector;
    private final String sphereId;
    private final ContainerData data;
    private final AbstractDysonControllerBlockEntity machine;

    /**
     * Reads position, ejector flag and sphere id (at most 64 chars) in this order, so the opener
     * must write them the same way.
     */
    public DysonMachineMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) { this(containerId, inventory, buffer.readBlockPos(), buffer.readBoolean(), buffer.readUtf(64), null); }
    public DysonMachineMenu(int containerId, Inventory inventory, AbstractDysonControllerBlockEntity blockEntity) { this(containerId, inventory, blockEntity.getBlockPos(), blockEntity instanceof EMRailEjectorBlockEntity, blockEntity.sphereId(), blockEntity); }
    private DysonMachineMenu(int id, Inventory inventory, BlockPos pos, boolean ejector, String sphereId, AbstractDysonControllerBlockEntity supplied) {
        super(DysonRegistry.MACHINE_MENU.get(), id);
        this.machinePos = pos.immutable();
        this.railEjector = ejector;
        this.sphereId = sphereId;
        // Without a supplied entity the block entity at pos is looked up; a missing or wrong type
        // leaves machine null, which makes stillValid false and clickMenuButton refuse.
        this.machine = supplied != null ? supplied : inventory.player.level().getBlockEntity(pos) instanceof AbstractDysonControllerBlockEntity found ? found : null;
        // The client gets a blank array of DATA_COUNT values that data sync fills from the
        // server's machineData.
        this.data = supplied == null ? new SimpleContainerData(DATA_COUNT) : machineData(supplied);

        if (ejector) {
            // Client side uses a local single-slot handler that only accepts sphere components
            ItemStacksResourceHandler handler = machine instanceof EMRailEjectorBlockEntity rail ? rail.input() : new ItemStacksResourceHandler(1) { @Override public boolean isValid(int slot, ItemResource resource) { return !resource.isEmpty() && DysonComponents.isSphereComponent(resource.toStack(1)); } };
            // The machine slot is always index 0 when present, which quickMoveStack relies on.
            addSlot(new ResourceHandlerSlot(handler, handler::set, 0, 18, 41));
        }
        // Player slots follow the machine slot, so they start at 1 for an ejector and at 0
        // otherwise.
        addStandardInventorySlots(inventory, PLAYER_INVENTORY_X, PLAYER_INVENTORY_Y);
        addDataSlots(data);
    }

    /**
     * Every get recomputes from the machine: 0 and 1 are energy amount and capacity for ejectors
     * or receivers (0 otherwise), 2 and 3 are ejector progress and rampup, 4 to 7 are sphere
     * counts, and 8 to 11 hold stored and last consumed power as low and high 32-bit halves.
     */
    private static ContainerData machineData(AbstractDysonControllerBlockEntity source) {
        return new ContainerData() {
            @Override public int get(int index) {
                DysonSphere sphere = source.sphere();
                long stored = sphere.storedPower();
                long last = sphere.lastConsumedPower();
                return switch (index) {
                    case 0 -> source instanceof EMRailEjectorBlockEntity rail ? (int) rail.energy().getAmountAsLong() : source instanceof RayReceiverBlockEntity receiver ? (int) receiver.energy().getAmountAsLong() : 0;
                    case 1 -> source instanceof EMRailEjectorBlockEntity rail ? (int) rail.energy().getCapacityAsLong() : source instanceof RayReceiverBlockEntity receiver ? (int) receiver.energy().getCapacityAsLong() : 0;
                    case 2 -> source instanceof EMRailEjectorBlockEntity rail ? rail.progress() : 0;
                    case 3 -> source instanceof EMRailEjectorBlockEntity rail ? rail.rampupAmount() : 0;
                    case 4 -> sphere.solarPanels(); case 5 -> sphere.maxSolarPanels();
                    case 6 -> sphere.beams(); case 7 -> sphere.maxBeams();
                    // Example: stored 0x1_0000_0005 gives index 8 = 5 and index 9 = 1.
                    case 8 -> (int) stored; case 9 -> (int) (stored >>> 32);
                    case 10 -> (int) last; case 11 -> (int) (last >>> 32);
                    default -> 0;
                };
            }
            // Writes are ignored because every value is derived from the machine.
            @Override public void set(int index, int value) { }
            @Override public int getCount() { return DATA_COUNT; }
        };
    }

    public boolean isRailEjector() { return railEjector; }
    public String sphereId() { return sphereId; }
    public int energy() { return data.get(0); }
    public int energyCapacity() { return data.get(1); }
    public int workProgress() { return data.get(2); }
    public int rampup() { return data.get(3); }
    public int sails() { return data.get(4); }
    public int maxSails() { return data.get(5); }
    public int beams() { return data.get(6); }
    public int maxBeams() { return data.get(7); }
    /**
     * The low half is widened unsigned so its sign bit does not smear into the high word; halves 5
     * and 1 rebuild 0x1_0000_0005.
     */
    public long spherePower() { return Integer.toUnsignedLong(data.get(8)) | ((long) data.get(9) << 32); }
    public long consumedPower() { return Integer.toUnsignedLong(data.get(10)) | ((long) data.get(11) << 32); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only buttons 0 and 1 exist, and both need a still-valid menu with a resolved machine.
        if ((id != 0 && id != 1) || !stillValid(player) || machine == null) return false;
        DysonSphereSavedData saved = DysonSphereSavedData.get(player.level());
        if (saved == null) return false;
        boolean changed;
        // joinSphere reports whether the join was allowed; returning to the personal sphere always
        // counts as a change.
        if (id == 0) changed = saved.joinSphere(player.getUUID(), player.getName().getString(), sphereId);
        else { saved.returnToPersonal(player.getUUID(), player.getName().getString()); changed = true; }
        if (!changed) {
            player.sendSystemMessage(Component.literal("You do not have permission to use this Dyson Cube."));
            return false;
        }
        // Only server players are synced, so the call is skipped when the menu runs client-side.
        if (player instanceof ServerPlayer serverPlayer) DysonNetwork.syncPlayer(serverPlayer, saved);
        player.sendSystemMessage(Component.literal(id == 0 ? "Now using Dyson Cube '" + sphereId + "'." : "Returned to your personal Dyson Cube."));
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The identity check means a replaced block entity at the same position closes the menu.
        return machine != null
                && player.level().getBlockEntity(machinePos) == machine
                && player.isWithinBlockInteractionRange(machinePos, 4.0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // One slot belongs to the machine on ejectors and none otherwise; that count is where
        // player slots begin.
        int machineSlots = railEjector ? 1 : 0;
        if (index < machineSlots) {
            // Moves from the machine slot into the player slots, filling from the end.
            if (!moveItemStackTo(original, machineSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!railEjector || !DysonComponents.isSphereComponent(original) || !moveItemStackTo(original, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // Clears an emptied slot, otherwise marks it changed; the pre-move copy is returned, and
        // EMPTY means nothing moved.
        if (original.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}
