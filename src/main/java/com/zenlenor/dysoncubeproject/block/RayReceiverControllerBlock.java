/*
 * Defines the controller block of the ray receiver multiblock, a tower that rises 82 pixels from
 * the controller's base and carries a wide plate two blocks up. It supplies the full shape that
 * filler blocks slice up, the positions those fillers fill, and the controller's own clipped
 * slice. It also creates the receiver's block entity and a ticker that runs only on the server.
 */
package com.zenlenor.dysoncubeproject.block;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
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

public final class RayReceiverControllerBlock extends AbstractDysonControllerBlock {

    public static final MapCodec<RayReceiverControllerBlock> CODEC = simpleCodec(RayReceiverControllerBlock::new);
    /**
     * Pixel boxes measured from the controller: a two-block core, north and south feet reaching 12
     * pixels out, and east and west slabs across the whole neighbouring block with raised outer
     * rims. Above these sit a 48-pixel square plate at 32..36 with a 4-pixel wall around its edge,
     * then a hub, a mast, a cap and two prongs reaching 82.
     */
    public static final VoxelShape FULL_SHAPE = Stream.of(
            Block.box(0, 0, 0, 16, 32, 16),
            Block.box(0, 0, -12, 16, 10, 0),
            Block.box(0, 0, 16, 16, 10, 28),
            Block.box(-16, 0, 0, 0, 4, 16),
            Block.box(16, 0, 0, 32, 4, 16),
            Block.box(-16, 4, 0, -8, 10, 16),
            Block.box(24, 4, 0, 32, 10, 16),
            Block.box(-16, 32, -16, 32, 36, 32),
            Block.box(-16, 36, -16, 32, 40, -13),
            Block.box(-16, 36, 29, 32, 40, 32),
            Block.box(29, 36, -13, 32, 40, 29),
            Block.box(-16, 36, -13, -13, 40, 29),
            Block.box(0, 36, 0, 16, 44, 16),
            Block.box(4, 44, 4, 12, 60, 12),
            Block.box(-2, 59, -2, 18, 64, 18),
            Block.box(5, 64, 12, 11, 82, 16),
            Block.box(5, 64, 0, 11, 82, 4)
    ).reduce((v1, v2) -> Shapes.join(v1, v2, BooleanOp.OR)).orElse(Shapes.block());
    /**
     * The clip box stops at 15.9 pixels, so the controller's slice ends just below the top of its
     * cube, although the core continues into the block above.
     */
    private static final VoxelShape LOCAL_SHAPE = Shapes.join(FULL_SHAPE, Block.box(0.0, 0.0, 0.0, 16.0, 15.9, 16.0), BooleanOp.AND);
    /**
     * The 3, 6, 3 size covers the plate's three-block footprint and a height that reaches 82
     * pixels, which ends inside the sixth layer.
     */
    private static final MultiblockStructure MULTIBLOCK = new MultiblockStructure(3, 6, 3, FULL_SHAPE);

    public RayReceiverControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RayReceiverControllerBlock> codec() {
        return CODEC;
    }

    @Override
    public MultiblockStructure multiblock() {
        return MULTIBLOCK;
    }

    @Override
    protected List<BlockPos> structurePositions(BlockPos controllerPos) {
        List<BlockPos> result = new ArrayList<>(16);
        // Blocks beside the controller and the column above it
        result.add(controllerPos.offset(-1, 0, 0));  // W side
        result.add(controllerPos.offset(1, 0, 0));   // E side
        result.add(controllerPos.offset(0, 0, -1));  // N side
        result.add(controllerPos.offset(0, 0, 1));   // S side
        // This column holds the upper core (16..32), the plate layer with the hub (32..48), the
        // mast and cap (48..64), and the prongs (64..82). The base-layer corner cells are left out
        // because no box reaches them.
        result.add(controllerPos.above());           // (0, 1, 0)
        result.add(controllerPos.above(2));          // (0, 2, 0)
        result.add(controllerPos.above(3));          // (0, 3, 0)
        result.add(controllerPos.above(4));          // (0, 4, 0)
        result.add(controllerPos.above(5));          // (0, 5, 0), the antenna tip up to 82 pixels
        // 3x3 plate two blocks above the controller
        BlockPos plateOrigin = controllerPos.offset(-1, 2, -1);
        // x and z run from -1 to 1 around the controller at height 2, matching the plate's span of
        // -16..32 pixels on both axes and holding the plate and its wall at 32..40 pixels.
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                result.add(plateOrigin.offset(x, 0, z));
            }
        }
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
        return new RayReceiverBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // createTickerHelper returns null unless the requested type is the registered ray receiver
        // type, so only that block entity is ticked, and only on the server.
        return level.isClientSide() ? null : createTickerHelper(blockEntityType, DysonRegistry.RAY_RECEIVER_ENTITY.get(),
                RayReceiverBlockEntity::serverTick);
    }
}
