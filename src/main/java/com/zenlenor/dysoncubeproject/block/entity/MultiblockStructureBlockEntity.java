/*
 * Stores, for one filler cell of a multiblock, the position of its controller and a shape cache
 * filled by other code. Changing the pointer clears the cache, marks the entity dirty and sends a
 * block update, so clients get the new pointer through getUpdatePacket and getUpdateTag. Loading
 * from disk also clears the cache. The pointer is saved as one packed long and is left out when
 * unset.
 */
package com.zenlenor.dysoncubeproject.block.entity;

import com.zenlenor.dysoncubeproject.DysonRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A structure block's pointer to its controller. The split shape is cached here and dropped
 * whenever the pointer changes.
 */
public final class MultiblockStructureBlockEntity extends BlockEntity {
    private @Nullable BlockPos controllerPos;
    private @Nullable VoxelShape cachedShape;

    public MultiblockStructureBlockEntity(BlockPos pos, BlockState state) {
        super(DysonRegistry.MULTIBLOCK_STRUCTURE_ENTITY.get(), pos, state);
    }

    public @Nullable BlockPos controllerPos() {
        return controllerPos;
    }

    public void setControllerPos(BlockPos controllerPos) {
        // immutable() keeps the stored pointer from following later changes to a mutable position
        // the caller passed in.
        this.controllerPos = controllerPos.immutable();
        this.cachedShape = null;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public @Nullable VoxelShape cachedShape() {
        return cachedShape;
    }

    public void setCachedShape(VoxelShape shape) {
        this.cachedShape = shape;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (controllerPos != null) output.putLong("controllerPos", controllerPos.asLong());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key gives null, so the cell belongs to no controller:
        // AbstractDysonControllerBlock then reports state 2 and skips the cell on removal.
        controllerPos = input.getLong("controllerPos").map(BlockPos::of).orElse(null);
        cachedShape = null;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The sync tag carries only this entity's custom data, which is the controllerPos written
        // by saveAdditional.
        return saveCustomOnly(registries);
    }
}
