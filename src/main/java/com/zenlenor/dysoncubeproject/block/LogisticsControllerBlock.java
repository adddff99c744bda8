/*
 * Provides the block for a logistics network controller, whose behaviour lives in the block entity
 * it creates. On placement, the server asks the saved sphere data for the placer's usable sphere
 * and passes that id to the entity's initialize. A plain right-click on the server opens the
 * controller through its entity. Only server-side levels get a ticker, which drives the entity's
 * serverTick.
 */
package com.zenlenor.dysoncubeproject.block;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public final class LogisticsControllerBlock extends BaseEntityBlock {

    /**
     * Built by simpleCodec from the properties-only constructor, so the block serializes nothing
     * beyond its properties.
     */
    public static final MapCodec<LogisticsControllerBlock> CODEC = simpleCodec(LogisticsControllerBlock::new);

    public LogisticsControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LogisticsControllerBlock> codec() {
        return CODEC;
    }

    /**
     * The new network is bound to the placer's usable sphere.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The saved data is fetched only on the server. On the client, data stays null and the
        // binding below is skipped, as it also is when DysonSphereSavedData.get returns null.
        DysonSphereSavedData data = level.isClientSide() ? null : DysonSphereSavedData.get(level);
        // Only a Player placer binds a sphere here. A null or non-player placer leaves the entity
        // without a sphere from this method.
        if (placer instanceof Player player && data != null && level.getBlockEntity(pos) instanceof LogisticsControllerBlockEntity controller) {
            controller.initialize(data.usableSphereId(player.getUUID(), player.getName().getString()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LogisticsControllerBlockEntity controller) {
            controller.open(player, false);
        }
        // The open call runs only on the server, but SUCCESS is returned on both sides so the
        // click counts as handled on the client too.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LogisticsControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the server ticks; clients get no ticker.
        return level.isClientSide() ? null : createTickerHelper(blockEntityType, DysonRegistry.CONTROLLER_ENTITY.get(),
                LogisticsControllerBlockEntity::serverTick);
    }
}
