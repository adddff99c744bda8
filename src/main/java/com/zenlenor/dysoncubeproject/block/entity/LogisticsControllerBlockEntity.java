/*
 * Runs a logistics network of linked ray receivers and railgun ejectors, stored in
 * LogisticsSavedData under networkId. Each server tick it visits a rotating window of links. It
 * pulls receiver energy into the collection buffer, pushes supply-buffer energy (and, if enabled,
 * collected energy) into railguns, and feeds a railgun one routable item from its input slots.
 * Energy enters through the top face into supply, and leaves from collection through the bottom
 * face and into the block below. Access is checked against the owning sphere in
 * DysonSphereSavedData, and breaking the block deletes the network and drops the stored items.
 */
package com.zenlenor.dysoncubeproject.block.entity;

import com.zenlenor.dysoncubeproject.DysonConfig;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.AbstractDysonControllerBlock;
import com.zenlenor.dysoncubeproject.logistics.LogisticsSavedData;
import com.zenlenor.dysoncubeproject.logistics.RoutingCategory;
import com.zenlenor.dysoncubeproject.logistics.TickEnergyPort;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class LogisticsControllerBlockEntity extends BlockEntity {
    public static final int SLOTS = 18;
    /**
     * A fresh controller gets a random network id, and loadAdditional keeps it when the tag is
     * absent, so each new controller starts an empty network of its own.
     */
    private String networkId = UUID.randomUUID().toString();
    private String sphereId = "default";
    /**
     * Start index into links() for the next tick's window, advanced at the end of every tick.
     */
    private int cursor;
    /**
     * Grows with every slot inspected and is reduced with floorMod on use, so it stays in 0..17
     * even after int overflow makes it negative.
     */
    private int slotCursor;
    /**
     * Set on the first cleanup in setRemoved so items are dropped and the network removed only
     * once.
     */
    private boolean disposed;
    /**
     * When true, railguns may also draw from the collection buffer once supply has been offered.
     */
    private boolean redistributeCollectedPower;

    public boolean redistributeCollectedPower() {
        return redistributeCollectedPower;
    }

    public void toggleRedistribution() {
        redistributeCollectedPower = !redistributeCollectedPower;
        setChanged();
    }

    // Indexes: 0 = collected from receivers, 1 = external input, 2 = supplied to railguns, 3 = external output
    public final long[] rates = new long[4];
    /**
     * Running sums for the current 20-tick window, indexed like rates.
     */
    private final long[] totals = new long[4];
    private int measurementTicks;
    /**
     * True when the input holds items but no item reached a railgun this tick.
     */
    public boolean noDestination;
    /**
     * Slots accept only items with a nonzero routing category, and each slot holds at most the
     * configured limit or the handler's own capacity, whichever is lower.
     */
    public final ItemStacksResourceHandler input = new ItemStacksResourceHandler(SLOTS) {
        @Override
        public boolean isValid(int slot, ItemResource resource) {
            return RoutingCategory.categories(resource.toStack(1)) != 0;
        }

        @Override
        protected int getCapacity(int slot, ItemResource resource) {
            return Math.min(super.getCapacity(slot, resource), DysonConfig.CONTROLLER_SLOT_LIMIT.get());
        }

        @Override
        protected void onContentsChanged(int slot, ItemStack previous) {
            setChanged();
        }
    };
    /**
     * Two buffers with the same capacity and transfer limits: supply is filled from outside, and
     * collection is filled by receivers.
     */
    private final SimpleEnergyHandler supply = buffer(), collection = buffer();

    private SimpleEnergyHandler buffer() {
        return new SimpleEnergyHandler(DysonConfig.CONTROLLER_BUFFER.get(), DysonConfig.CONTROLLER_TRANSFER.get(), DysonConfig.CONTROLLER_TRANSFER.get()) {
            protected void onEnergyChanged(int previous) {
                setChanged();
            }
        };
    }

    /**
     * Both faces wrap a buffer in a TickEnergyPort given the game time (0 without a level) and the
     * transfer limit, and their callbacks add moved amounts to totals[1] or totals[3].
     */
    private final EnergyHandler externalInput = new TickEnergyPort(supply, true, () -> level == null ? 0 : level.getGameTime(), DysonConfig.CONTROLLER_TRANSFER::get, amount -> totals[1] += amount);
    private final EnergyHandler externalOutput = new TickEnergyPort(collection, false, () -> level == null ? 0 : level.getGameTime(), DysonConfig.CONTROLLER_TRANSFER::get, amount -> totals[3] += amount);

    public LogisticsControllerBlockEntity(BlockPos pos, BlockState state) {
        super(DysonRegistry.CONTROLLER_ENTITY.get(), pos, state);
    }

    public String networkId() {
        return networkId;
    }

    public String sphereId() {
        return sphereId;
    }

    public long suppliedEnergy() {
        return supply.getAmountAsLong();
    }

    public long collectedEnergy() {
        return collection.getAmountAsLong();
    }

    public EnergyHandler energyPort(Direction side) {
        // Only the top and bottom faces expose energy; every other side gets null.
        return side == Direction.UP ? externalInput : side == Direction.DOWN ? externalOutput : null;
    }

    public void initialize(String sphere) {
        sphereId = sphere;
        setChanged();
    }

    /**
     * All links are checked before anything changes, so one unloaded or missing machine aborts the
     * whole bind. Machines bound to a different sphere (state 3) are still accepted and rebound.
     */
    public boolean bindNetworkToCube(Player player, String targetId) {
        if (!canUse(player)) {
            message(player, "denied");
            return false;
        }
        var data = DysonSphereSavedData.get(level);
        var target = data == null ? null : data.spheres().get(targetId);
        if (target == null || !target.canUse(player.getUUID())) {
            message(player, "denied");
            return false;
        }
        var machines = new ArrayList<AbstractDysonControllerBlockEntity>();
        for (var link : links()) {
            int state = state(link);
            if (state == 1 || state == 2) {
                message(player, "bind_unavailable");
                return false;
            }
            // Any state other than 1 or 2 means the block entity there passed the type and id
            // check in state(), so this cast holds.
            var machine = (AbstractDysonControllerBlockEntity) level.getBlockEntity(link.blockPos());
            if (!machine.canUse(player)) {
                message(player, "denied");
                return false;
            }
            machines.add(machine);
        }
        for (var machine : machines) {
            machine.setSphereId(targetId);
        }
        initialize(targetId);
        message(player, "cube_bound");
        return true;
    }

    public boolean canUse(Player player) {
        // Use is only allowed on the server, in this level, by a player the current sphere
        // permits; a missing sphere denies.
        if (isRemoved() || player.level() != level || !(level instanceof ServerLevel)) return false;
        var data = DysonSphereSavedData.get(level);
        var sphere = data == null ? null : data.spheres().get(sphereId);
        return sphere != null && sphere.canUse(player.getUUID());
    }

    public void open(Player player, boolean remote) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (!canUse(player)) {
            message(player, "denied");
            return;
        }
        // The menu's extra data carries, in this order, position, network id, sphere id and the
        // remote flag.
        serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new LogisticsMenu(id, inventory, this, remote), Component.translatable("block.dysoncubeproject.controller")), buf -> {
            buf.writeBlockPos(worldPosition);
            buf.writeUtf(networkId);
            buf.writeUtf(sphereId);
            buf.writeBoolean(remote);
        });
    }

    public static void message(Player player, String key) {
        player.sendSystemMessage(Component.translatable("message.dysoncubeproject.logistics." + key));
    }

    public List<LogisticsSavedData.Link> links() {
        // On the client this is always empty.
        return level instanceof ServerLevel server ? LogisticsSavedData.get(server).links(networkId) : List.of();
    }

    // 1 = chunk not loaded, 2 = machine missing or replaced, 3 = machine bound to another sphere,
    // otherwise the structure state reported by the machine's block (0 = ready)
    public int state(LogisticsSavedData.Link link) {
        // The chunk is tested first so that getBlockEntity is never called on an unloaded
        // position. An id mismatch means another machine now stands where the linked one was.
        if (level == null || !level.hasChunkAt(link.blockPos())) return 1;
        if (!(level.getBlockEntity(link.blockPos()) instanceof AbstractDysonControllerBlockEntity machine) || !machine.logisticsMachineId().equals(link.machine()))
            return 2;
        if (!sphereId.equals(machine.sphereId())) return 3;
        return machine.getBlockState().getBlock() instanceof AbstractDysonControllerBlock block ?
                block.logisticsStructureState(level, link.blockPos()) : 2;
    }

    public void link(Player player, AbstractDysonControllerBlockEntity machine) {
        // Checks run in order: permission, dimension, sphere, complete structure, existing link,
        // network size, each with its own message.
        if (!canUse(player) || !machine.canUse(player)) {
            message(player, "denied");
            return;
        }
        if (machine.getLevel() != level) {
            message(player, "dimension");
            return;
        }
        if (!sphereId.equals(machine.sphereId())) {
            message(player, "sphere_mismatch");
            return;
        }
        var block = machine.getBlockState().getBlock();
        if (!(block instanceof AbstractDysonControllerBlock controllerBlock) || controllerBlock.logisticsStructureState(level, machine.getBlockPos()) != 0) {
            message(player, "invalid");
            return;
        }
        var data = LogisticsSavedData.get((ServerLevel) level);
        var old = data.at(machine.getBlockPos());
        // An existing link at this position whose machine id differs belongs to a replaced machine
        // and does not block relinking.
        if (old != null && old.machine().equals(machine.logisticsMachineId())) {
            message(player, old.network().equals(networkId) ? "already_linked" : "other_network");
            return;
        }
        if (data.size(networkId) >= DysonConfig.CONTROLLER_MAX_MACHINES.get()) {
            message(player, "full");
            return;
        }
        // The railgun flag and the mask 3 are stored with the link, and tick() passes the mask to
        // RoutingCategory.canRoute.
        data.put(new LogisticsSavedData.Link(networkId, machine.getBlockPos().asLong(), machine.logisticsMachineId(), machine instanceof EMRailEjectorBlockEntity, 3));
        machine.setChanged();
        message(player, "linked");
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, LogisticsControllerBlockEntity controller) {
        controller.tick();
    }

    private void tick() {
        var links = links();
        // Only up to the machine budget of links is visited per tick. With 10 links, budget 4 and
        // cursor 8, links 8, 9, 0 and 1 are visited.
        int count = Math.min(links.size(), DysonConfig.CONTROLLER_MACHINE_BUDGET.get());
        int itemsLeft = DysonConfig.CONTROLLER_ITEM_BUDGET.get();
        // Collection and supply each get their own allowance equal to one transfer limit, shared
        // by all machines in the window.
        int collectLeft = DysonConfig.CONTROLLER_TRANSFER.get();
        int supplyLeft = collectLeft;
        boolean movedItems = false;
        for (int n = 0; n < count; n++) {
            var link = links.get(Math.floorMod(cursor + n, links.size()));
            if (state(link) != 0) continue;
            var machine = level.getBlockEntity(link.blockPos());
            if (machine instanceof RayReceiverBlockEntity receiver && collectLeft > 0) {
                int moved = EnergyHandlerUtil.move(receiver.energy(), this.collection, collectLeft, null);
                collectLeft -= moved;
                totals[0] += moved;
            } else if (machine instanceof EMRailEjectorBlockEntity railgun) {
                int moved = EnergyHandlerUtil.move(this.supply, railgun.energy(), supplyLeft, null);
                supplyLeft -= moved;
                totals[2] += moved;
                // Collected energy is offered only if allowance is left after the supply buffer
                // was drained into this railgun.
                if (redistributeCollectedPower && supplyLeft > 0) {
                    int recycled = EnergyHandlerUtil.move(this.collection, railgun.energy(), supplyLeft, null);
                    supplyLeft -= recycled;
                    totals[2] += recycled;
                }
                // Energy is still moved when the item budget is spent; only feeding is skipped.
                if (itemsLeft <= 0) continue;
                for (int i = 0; i < SLOTS; i++) {
                    // The cursor is left past the last slot tried, so the next railgun starts its
                    // search there and slots are taken in turn.
                    int slot = Math.floorMod(slotCursor++, SLOTS);
                    var resource = input.getResource(slot);
                    if (input.getAmountAsLong(slot) == 0 || !RoutingCategory.canRoute(resource.toStack(1), link.mask()))
                        continue;
                    try (var transaction = Transaction.openRoot()) {
                        // The insert and extract share one transaction. If the railgun takes fewer
                        // than one item or the slot yields less, closing without commit rolls both
                        // back.
                        int accepted = railgun.input().insert(0, resource, 1, transaction);
                        // A rejected slot is skipped and the next one is tried
                        if (accepted != 1 || input.extract(slot, resource, accepted, transaction) != accepted)
                            continue;
                        transaction.commit();
                        itemsLeft--;
                        movedItems = true;
                    }
                    // After one committed item the search stops, so each railgun receives at most
                    // one item per tick.
                    break;
                }
            }
        }
        if (!links.isEmpty())
            cursor = Math.floorMod(cursor + (count == links.size() ? 1 : count), links.size());
        var below = worldPosition.below();
        if (level.hasChunkAt(below)) {
            // Drained through externalOutput so the amount counts toward totals[3].
            EnergyHandlerUtil.move(externalOutput, level.getCapability(Capabilities.Energy.BLOCK, below, Direction.UP), DysonConfig.CONTROLLER_TRANSFER.get(), null);
        }
        boolean hasItems = false;
        for (int i = 0; i < SLOTS; i++) hasItems |= input.getAmountAsLong(i) > 0;
        noDestination = hasItems && !movedItems;
        // Each 20th tick publishes the per-tick average. For example, 1000 collected over the
        // window gives rates[0] = 50, since integer division drops remainders.
        if (++measurementTicks == 20) {
            for (int i = 0; i < 4; i++) {
                rates[i] = totals[i] / 20;
                totals[i] = 0;
            }
            measurementTicks = 0;
        }
    }

    @Override
    public void setRemoved() {
        // Cleanup runs only when the block at this position is no longer a controller, so removals
        // that leave the block in place keep the network and the items.
        if (!disposed && level instanceof ServerLevel server && !level.getBlockState(worldPosition).is(DysonRegistry.CONTROLLER.get())) {
            disposed = true;
            LogisticsSavedData.get(server).removeNetwork(networkId);
            for (int i = 0; i < SLOTS; i++) {
                var stack = input.getResource(i).toStack(input.getAmountAsInt(i));
                // Each slot is emptied before its stack is dropped, so the handler no longer holds
                // what was dropped.
                input.set(i, ItemResource.EMPTY, 0);
                if (!stack.isEmpty()) Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            }
        }
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("networkId", networkId);
        output.putString("sphereId", sphereId);
        output.putBoolean("redistributeCollectedPower", redistributeCollectedPower);
        input.serialize(output.child("items"));
        supply.serialize(output.child("supply"));
        collection.serialize(output.child("collection"));
        output.putInt("cursor", cursor);
        output.putInt("slotCursor", slotCursor);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An absent network id keeps the random one from construction, while the other fields fall
        // back to fixed defaults.
        networkId = input.getStringOr("networkId", networkId);
        sphereId = input.getStringOr("sphereId", "default");
        redistributeCollectedPower = input.getBooleanOr("redistributeCollectedPower", false);
        this.input.deserialize(input.childOrEmpty("items"));
        supply.deserialize(input.childOrEmpty("supply"));
        collection.deserialize(input.childOrEmpty("collection"));
        cursor = input.getIntOr("cursor", 0);
        slotCursor = input.getIntOr("slotCursor", 0);
    }
}
