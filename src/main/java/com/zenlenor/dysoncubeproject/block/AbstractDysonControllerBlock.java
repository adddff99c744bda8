package com.zenlenor.dysoncubeproject.block;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.entity.AbstractDysonControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.MultiblockStructureBlockEntity;
import com.zenlenor.dysoncubeproject.multiblock.MultiblockStructure;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Controller of a Dyson multiblock. The controller sits at the bottom centre of its footprint and
 * the other cells are filled with structure blocks that point back at it.
 */
public abstract class AbstractDysonControllerBlock extends BaseEntityBlock {

    protected AbstractDysonControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public abstract MultiblockStructure multiblock();

    protected abstract List<BlockPos> structurePositions(BlockPos controllerPos);

    /**
     * 0 when every structure block is in place and points at this controller. Anything else gives
     * 2, the same state a missing machine has in LogisticsControllerBlockEntity.state.
     */
    public int logisticsStructureState(Level level, BlockPos pos) {
        for (BlockPos part : structurePositions(pos)) {
            if (!(level.getBlockEntity(part) instanceof MultiblockStructureBlockEntity structure) || !pos.equals(structure.controllerPos())) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Placement is refused (null) unless the whole footprint around the clicked cell is free.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return multiblock().validateSpace(context.getLevel(), context.getClickedPos()) ? defaultBlockState() : null;
    }

    /**
     * Builds the structure blocks and binds the controller to the placer's usable sphere.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide()) return;
        for (BlockPos part : structurePositions(pos)) {
            level.setBlockAndUpdate(part, DysonRegistry.MULTIBLOCK_STRUCTURE.get().defaultBlockState());
            if (level.getBlockEntity(part) instanceof MultiblockStructureBlockEntity structure) structure.setControllerPos(pos);
        }
        DysonSphereSavedData data = DysonSphereSavedData.get(level);
        if (placer instanceof Player player && data != null && level.getBlockEntity(pos) instanceof AbstractDysonControllerBlockEntity controller) {
            controller.setSphereId(data.usableSphereId(player.getUUID(), player.getName().getString()));
        }
    }

    /**
     * The structure blocks that still point at this controller go with it.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        for (BlockPos part : structurePositions(pos)) {
            if (level.getBlockEntity(part) instanceof MultiblockStructureBlockEntity structure && pos.equals(structure.controllerPos())) {
                level.removeBlock(part, false);
            }
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Sneaking shows the status line; otherwise the machine menu opens for players allowed to use
     * the sphere.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AbstractDysonControllerBlockEntity controller) {
            if (player.isShiftKeyDown()) {
                controller.describeTo(player);
            } else if (controller.canUse(player)) {
                controller.openFor(player);
            } else {
                player.sendSystemMessage(Component.literal("You do not have access to this Dyson Cube."));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
