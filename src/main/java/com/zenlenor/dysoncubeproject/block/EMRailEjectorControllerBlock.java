/*
 * Defines the controller block of the EM rail ejector multiblock. It supplies the pixel shape of
 * the whole assembly, measured from the controller block's corner, and the other positions the
 * assembly occupies. The controller reports only the part of that shape inside its own cube, while
 * filler blocks cut their own slices from the same shape through multiblock(). It also creates the
 * ejector's block entity and a ticker that runs only on the server.
 */
package com.zenlenor.dysoncubeproject.block;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.multiblock.MultiblockStructure;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class EMRailEjectorControllerBlock extends AbstractDysonControllerBlock {

    public static final MapCodec<EMRailEjectorControllerBlock> CODEC = simpleCodec(EMRailEjectorControllerBlock::new);
    /**
     * Union of three pixel boxes: a 34-pixel base slab reaching 9 pixels into each neighbouring
     * block, a 20-pixel step above it, and a 12-pixel column ending 32 pixels up. The orElse
     * fallback is never used, because the stream always holds three boxes.
     */
    public static final VoxelShape FULL_SHAPE = Stream.of(
            Block.box(-9, 0, -9, 25, 6, 25),
            Block.box(-2, 6, -2, 18, 12, 18),
            Block.box(2, 12, 2, 14, 32, 14)
    ).reduce((v1, v2) -> Shapes.join(v1, v2, BooleanOp.OR)).orElse(Shapes.block());
    /**
     * Clipping to the unit cube keeps only the controller's own slice, so the base becomes a full
     * 16x6x16 slab.
     */
    private static final VoxelShape LOCAL_SHAPE = Shapes.join(FULL_SHAPE, Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 16.0), BooleanOp.AND);
    /**
     * Built from the same full shape that MultiblockStructureBlock.splitShape slices for each
     * filler.
     */
    private static final MultiblockStructure MULTIBLOCK = new MultiblockStructure(3, 3, 3, FULL_SHAPE);

    public EMRailEjectorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends EMRailEjectorControllerBlock> codec() {
        return CODEC;
    }

    @Override
    public MultiblockStructure multiblock() {
        return MULTIBLOCK;
    }

    @Override
    protected List<BlockPos> structurePositions(BlockPos controllerPos) {
        // The capacity of 10 matches the result: eight ring cells plus the two cells above the
        // controller.
        List<BlockPos> result = new ArrayList<>(10);
        // Starting one block west and north makes x and z run from -1 to 1 around the controller,
        // which covers the 3x3 layer that the base slab overlaps. The controller's own cell is
        // skipped.
        BlockPos origin = controllerPos.offset(-1, 0, -1);
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                BlockPos pos = origin.offset(x, 0, z);
                if (!pos.equals(controllerPos)) result.add(pos);
            }
        }
        result.add(controllerPos.above());   // (0, 1, 0)
        result.add(controllerPos.above(2));  // (0, 2, 0)
        return result;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return LOCAL_SHAPE;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return LOCAL_SHAPE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EMRailEjectorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // createTickerHelper returns null unless the requested type is the registered EM rail
        // ejector type, so other block entities placed here are not ticked.
        return level.isClientSide() ? null : createTickerHelper(blockEntityType, DysonRegistry.EM_RAIL_EJECTOR_ENTITY.get(),
                EMRailEjectorBlockEntity::serverTick);
    }
}
