/*
 * Container menu for a logistics controller, opened at the block with 18 item slots or through a
 * remote without any slots. The server keeps a snapshot of the controller's links, shown ROWS per
 * page, and a selection of machine ids. It packs summary and visible-row data into values, which
 * the data slots expose as 16-bit halves that value() recombines. Buttons select rows, change
 * pages, flip mask bits on selected railgun links, remove selected links, toggle redistribution or
 * reload the snapshot. Each snapshot entry is rechecked against saved data before use.
 */
package com.zenlenor.dysoncubeproject.menu;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.item.DysonRemoteItem;
import com.zenlenor.dysoncubeproject.logistics.LogisticsSavedData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public final class LogisticsMenu extends AbstractContainerMenu {
    /**
     * VALUES covers 16 header entries plus 5 rows of 6: 16 + 30 = 46.
     */
    public static final int ROWS = 5, VALUES = 46;
    private final LogisticsControllerBlockEntity controller;
    public final BlockPos pos;
    public final String networkId, sphereId;
    public final boolean remote;
    private final ContainerData data;
    /**
     * Reloaded only at construction and by action 31; entries that went stale are filtered through
     * live.
     */
    private List<LogisticsSavedData.Link> snapshot = List.of();
    private final Set<String> selected = new HashSet<>();
    private int page;
    final int[] values = new int[VALUES];
    /**
     * MIN_VALUE marks "never refreshed", so the first broadcast always refreshes.
     */
    private long lastRefresh = Long.MIN_VALUE;

    /**
     * Reads position, network id, sphere id and remote flag in this order.
     */
    public LogisticsMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) { this(id, inv, buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), null); }
    public LogisticsMenu(int id, Inventory inv, LogisticsControllerBlockEntity block, boolean remote) { this(id, inv, block.getBlockPos(), block.networkId(), block.sphereId(), remote, block); }
    private LogisticsMenu(int id, Inventory inv, BlockPos pos, String networkId, String sphereId, boolean remote, LogisticsControllerBlockEntity block) {
        super(DysonRegistry.LOGISTICS_MENU.get(), id); this.pos = pos; this.networkId = networkId; this.sphereId = sphereId; this.remote = remote; this.controller = block;
        // Client menus have no controller, so their snapshot stays empty.
        if (block != null) snapshot = block.links();
        // Each int value is synced as two 16-bit halves
        data = block == null ? new SimpleContainerData(VALUES * 2) : new ContainerData() {
            // index / 2 picks the value and index % 2 picks the low (shift 0) or high (shift 16)
            // half: 0x12345 gives 0x2345 at even and 0x1 at odd.
            @Override public int get(int index) { return (values[index / 2] >>> (16 * (index % 2))) & 0xffff; }
            @Override public void set(int i, int v) { }
            @Override public int getCount() { return VALUES * 2; }
        };
        addDataSlots(data);
        // Remote menus add no slots, which is why quickMoveStack refuses them.
        if (!remote) {
            var handler = block == null ? new ItemStacksResourceHandler(LogisticsControllerBlockEntity.SLOTS) : block.input;
            for (int row = 0; row < 2; row++) for (int column = 0; column < 9; column++) addSlot(new ResourceHandlerSlot(handler, handler::set, row * 9 + column, 12 + column * 18, 153 + row * 18));
            addStandardInventorySlots(inv, 12, 199);
        }
    }

    /**
     * Joins the two halves; -1 is sent as 0xffff and 0xffff and rebuilds to -1.
     */
    public int value(int index) { return (data.get(index * 2) & 0xffff) | ((data.get(index * 2 + 1) & 0xffff) << 16); }
    private LogisticsSavedData.Link live(LogisticsSavedData.Link row) {
        // Returns null client-side or when the controller has no server level.
        if (controller == null || !(controller.getLevel() instanceof ServerLevel level)) return null;
        LogisticsSavedData.Link current = LogisticsSavedData.get(level).at(row.blockPos());
        // A link is used only if the saved entry at its position still has the menu's network and
        // the same machine id.
        return current != null && networkId.equals(current.network()) && row.machine().equals(current.machine()) ? current : null;
    }
    private LogisticsSavedData.Link row(int visible) {
        int index = page * ROWS + visible;
        // Example: page 1, visible row 2 reads snapshot index 7; out-of-range rows give null.
        return visible < 0 || visible >= ROWS || index >= snapshot.size() ? null : live(snapshot.get(index));
    }
    /**
     * Returns 0 when no selected live railgun link has the bit (this includes an empty selection),
     * 1 when all have it, and 2 when mixed.
     */
    private int selectionState(int bit) {
        int on = 0, off = 0;
        for (LogisticsSavedData.Link old : snapshot) {
            LogisticsSavedData.Link link = live(old);
            if (link != null && link.railgun() && selected.contains(link.machine())) {
                if ((link.mask() & bit) != 0) on++; else off++;
            }
        }
        return on == 0 ? 0 : off == 0 ? 1 : 2;
    }

    @Override public void broadcastChanges() {
        if (controller != null && controller.getLevel() != null) {
            long now = controller.getLevel().getGameTime();
            // Refreshes at most every 10 game ticks; the explicit MIN_VALUE test avoids the
            // overflowing subtraction on the first call.
            if (lastRefresh == Long.MIN_VALUE || now - lastRefresh >= 10) { refreshValues(); lastRefresh = now; }
        }
        super.broadcastChanges();
    }
    private void refreshValues() {
        // Zeroing first makes empty rows and unused slots read as 0.
        Arrays.fill(values, 0);
        values[0] = (int) controller.suppliedEnergy(); values[1] = (int) controller.collectedEnergy();
        for (int i = 0; i < 4; i++) values[2 + i] = (int) controller.rates[i];
        // Page count rounds up with a minimum of 1: 11 links gives (11 + 4) / 5 = 3, and 0 links
        // gives 1.
        values[6] = page; values[7] = Math.max(1, (snapshot.size() + ROWS - 1) / ROWS); values[8] = selected.size();
        // Bits 4, 2 and 1 map to indices 9, 10 and 11, matching button actions 20, 21 and 22.
        values[9] = selectionState(4); values[10] = selectionState(2); values[11] = selectionState(1); values[12] = snapshot.size();
        values[13] = controller.noDestination ? 1 : 0;
        values[14] = controller.redistributeCollectedPower() ? 1 : 0;
        for (int row = 0; row < ROWS; row++) {
            LogisticsSavedData.Link link = row(row); if (link == null) continue;
            // Row blocks start at 16, so row 4 uses 40 to 45, the last slot of values.
            int base = 16 + row * 6;
            // Low bits give the kind (1 railgun, 2 other), plus 4 when selected.
            values[base] = (link.railgun() ? 1 : 2) | (selected.contains(link.machine()) ? 4 : 0);
            values[base + 1] = controller.state(link);
            values[base + 2] = link.blockPos().getX(); values[base + 3] = link.blockPos().getY(); values[base + 4] = link.blockPos().getZ();
            values[base + 5] = link.mask();
        }
    }
    @Override public boolean stillValid(Player player) {
        // A client menu has no controller and stays open; a server menu without one is never
        // valid.
        if (controller == null) return player.level().isClientSide();
        // Requires the very same controller, still loaded, with unchanged network and sphere ids
        // and usable by this player.
        if (player.level() != controller.getLevel() || !player.level().hasChunkAt(pos) || player.level().getBlockEntity(pos) != controller || !controller.networkId().equals(networkId) || !controller.sphereId().equals(sphereId) || !controller.canUse(player)) return false;
        if (!remote) return player.isWithinBlockInteractionRange(pos, 4);
        // A remote menu stays valid while either hand holds a remote associated with this
        // controller.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.getItem() instanceof DysonRemoteItem && DysonRemoteItem.associated(player, held, false) == controller) return true;
        }
        return false;
    }
    @Override public boolean clickMenuButton(Player player, int action) {
        if (controller == null || !stillValid(player)) return false;
        LogisticsSavedData data = LogisticsSavedData.get((ServerLevel) controller.getLevel());
        // Actions 0 to 4 toggle the visible row's machine: a failed add means it was selected, so
        // it is removed. Actions 10 and 11 step the page, clamped to 0 through (size - 1) / ROWS,
        // so 11 links allow pages 0 to 2.
        if (action >= 0 && action < ROWS) { LogisticsSavedData.Link row = row(action); if (row == null) return false; if (!selected.add(row.machine())) selected.remove(row.machine()); }
        else if (action == 10 || action == 11) page = Math.max(0, Math.min(Math.max(0, (snapshot.size() - 1) / ROWS), page + (action == 10 ? -1 : 1)));
        else if (action >= 20 && action <= 22) {
            // The bit is set unless every selected link already has it, in which case it is
            // cleared on all of them.
            int bit = action == 20 ? 4 : action == 21 ? 2 : 1; boolean enable = selectionState(bit) != 1;
            for (LogisticsSavedData.Link old : snapshot) {
                LogisticsSavedData.Link link = live(old);
                // Only live selected railgun links whose controller state is at most 1 are
                // rewritten, with the new mask.
                if (link != null && link.railgun() && selected.contains(link.machine()) && controller.state(link) <= 1)
                    data.put(new LogisticsSavedData.Link(networkId, link.pos(), link.machine(), true, enable ? link.mask() | bit : link.mask() & ~bit));
            }
        }
        else if (action == 30) {
            // Removes the selected live links from saved data; the snapshot keeps them, but live
            // then filters them out.
            for (LogisticsSavedData.Link old : snapshot) {
                LogisticsSavedData.Link link = live(old);
                if (link != null && selected.contains(link.machine())) data.remove(link.pos());
            }
            selected.clear();
        }
        else if (action == 32) controller.toggleRedistribution();
        else if (action == 31) { snapshot = controller.links(); selected.clear(); page = 0; }
        else return false;
        // Values are rebuilt at once so the change is sent now rather than after the 10-tick
        // throttle.
        refreshValues(); broadcastChanges(); return true;
    }
    @Override public ItemStack quickMoveStack(Player player, int index) {
        // Remote menus have no slots, and bad indices or an invalid menu move nothing.
        if (remote || !stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copy = stack.copy();
        // Machine slots fill the player inventory from the end; player stacks go into the machine
        // slots.
        if (index < LogisticsControllerBlockEntity.SLOTS) { if (!moveItemStackTo(stack, LogisticsControllerBlockEntity.SLOTS, slots.size(), true)) return ItemStack.EMPTY; }
        else if (!moveItemStackTo(stack, 0, LogisticsControllerBlockEntity.SLOTS, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
    public boolean bindCube(Player player, String expectedNetwork, String sphere) {
        // Fails if the network changed since the caller's view, the menu is no longer valid, or
        // the controller refuses the binding; on success control passes to controller.open with
        // the same remote flag.
        if (controller == null || !networkId.equals(expectedNetwork) || !stillValid(player) || !controller.bindNetworkToCube(player, sphere)) return false;
        controller.open(player, remote);
        return true;
    }
}
