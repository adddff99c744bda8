/*
 * Base block entity for machines bound to a named Dyson sphere, which is found by id in the
 * world's saved sphere data. Each instance keeps a logistics id (a fresh random UUID until a saved
 * one is loaded) and a normalized sphere id, and both are persisted. Every state change goes
 * through setChangedAndSync, which marks the entity dirty and sends a block update, and the update
 * tag carries only the custom saved data. Use is gated by the sphere's own permission check, and
 * the menu is opened with the position, an ejector flag and the sphere id as extra data.
 */
package com.zenlenor.dysoncubeproject.block.entity;

import com.zenlenor.dysoncubeproject.menu.DysonMachineMenu;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractDysonControllerBlockEntity extends BlockEntity implements MenuProvider {
    private String logisticsMachineId = UUID.randomUUID().toString();
    public String logisticsMachineId() { return logisticsMachineId; }
    private String sphereId = "default";

    protected AbstractDysonControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public String sphereId() { return sphereId; }

    public void setSphereId(String sphereId) {
        // The id is normalized so that it matches the key the saved data uses in getOrCreate and
        // spheres().
        this.sphereId = DysonSphereSavedData.normalizeSphereId(sphereId);
        setChangedAndSync();
    }

    public DysonSphere sphere() {
        // Without a level or saved data this returns a new DysonSphere that is not held by any
        // saved data, so changes made to it are not stored.
        DysonSphereSavedData data = level == null ? null : DysonSphereSavedData.get(level);
        return data == null ? new DysonSphere() : data.getOrCreate(sphereId);
    }

    public abstract void describeTo(Player player);

    public final boolean canUse(Player player) {
        // Unlike sphere(), this does a plain map lookup and creates nothing, so an unknown sphere
        // id denies use.
        DysonSphereSavedData data = level == null ? null : DysonSphereSavedData.get(level);
        DysonSphere sphere = data == null ? null : data.spheres().get(sphereId);
        return sphere != null && sphere.canUse(player.getUUID());
    }

    public final void openFor(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The client reads this extra data back in the same order (position, flag, string of
            // at most 64 characters), so the writes must stay in this order.
            serverPlayer.openMenu(this, buffer -> {
                buffer.writeBlockPos(worldPosition);
                buffer.writeBoolean(this instanceof EMRailEjectorBlockEntity);
                buffer.writeUtf(sphereId, 64);
            });
        }
    }

    @Override public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) { return new DysonMachineMenu(containerId, inventory, this); }
    @Override public Component getDisplayName() { return getBlockState().getBlock().getName(); }
    /**
     * Passing the same state as old and new sends the block entity data to clients without
     * changing the block.
     */
    protected final void setChangedAndSync() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    @Override protected void saveAdditional(ValueOutput output) { super.saveAdditional(output); output.putString("dysonSphereId", sphereId); output.putString("logisticsMachineId", logisticsMachineId); }
    /**
     * A saved logistics id replaces the random one, and a missing sphere id falls back to
     * "default" before normalization.
     */
    @Override protected void loadAdditional(ValueInput input) { super.loadAdditional(input); this.logisticsMachineId = input.getStringOr("logisticsMachineId", logisticsMachineId); this.sphereId = DysonSphereSavedData.normalizeSphereId(input.getStringOr("dysonSphereId", "default")); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * The client receives everything saveAdditional writes, subclass fields included, but nothing
     * from the base BlockEntity metadata.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveCustomOnly(registries); }
}
