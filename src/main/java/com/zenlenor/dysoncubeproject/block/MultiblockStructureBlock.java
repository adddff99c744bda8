/*
 * Makes the filler blocks of an assembled Dyson multiblock act for the controller whose position
 * is stored in each filler's block entity. A click runs the controller's access check and then
 * opens its interface. Breaking a filler also breaks the controller, and pick-block gives the
 * controller's item. A filler's outline and collision shape come from splitShape on the first
 * query and are then read back from the filler's block entity.
 */
package com.zenlenor.dysoncubeproject.block;

import com.zenlenor.dysoncubeproject.block.entity.AbstractDysonControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.MultiblockStructureBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/// Invisible block filling the non-controller positions of an assembled multiblock.
/// Keeps the [MultiblockStructureBlockEntity] pointer to the controller and provides
/// the part of the controller's full shape that falls inside this block; the shape is
/// cached on the structure block entity.
public final class MultiblockStructureBlock extends BaseEntityBlock {

    public static final MapCodec<MultiblockStructureBlock> CODEC = simpleCodec(MultiblockStructureBlock::new);

    public MultiblockStructureBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends MultiblockStructureBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Three lookups must succeed on the server: the filler's block entity, a non-null
        // controller position, and a Dyson controller block entity at that position. Otherwise the
        // click does nothing.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MultiblockStructureBlockEntity multiblockBE
                && multiblockBE.controllerPos() != null
                && level.getBlockEntity(multiblockBE.controllerPos()) instanceof AbstractDysonControllerBlockEntity controllerBE) {
            if (controllerBE.canUse(player)) {
                controllerBE.openFor(player);
            } else {
                player.sendSystemMessage(Component.literal("You do not have access to this Dyson Cube."));
            }
        }
        // SUCCESS is returned on both sides, even when no controller was found, so this block
        // always consumes the click.
        return InteractionResult.SUCCESS;
    }

    @Override
    @SuppressWarnings("deprecation")
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Checking the block type at the stored position keeps a stale pointer from breaking
        // whatever unrelated block now stands there.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MultiblockStructureBlockEntity multiblockBE
                && multiblockBE.controllerPos() != null
                && level.getBlockState(multiblockBE.controllerPos()).getBlock() instanceof AbstractDysonControllerBlock) {
            // The controller drops its item only when the player is not in creative mode. The
            // filler itself is then handled by the normal super call.
            level.destroyBlock(multiblockBE.controllerPos(), !player.isCreative(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Without a block entity or a controller pointer the filler has an empty shape.
        if (!(level.getBlockEntity(pos) instanceof MultiblockStructureBlockEntity multiblockBE) || multiblockBE.controllerPos() == null) {
            return Shapes.empty();
        }
        VoxelShape cached = multiblockBE.cachedShape();
        // A stored shape is returned as it is, including an empty one computed while no controller
        // stood at the stored position.
        if (cached != null) return cached;
        VoxelShape computed = splitShape(level, multiblockBE.controllerPos(), pos);
        multiblockBE.setCachedShape(computed);
        return computed;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision reuses the outline path, so both shapes come from the same stored value.
        return getShape(state, level, pos, context);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        if (level.getBlockEntity(pos) instanceof MultiblockStructureBlockEntity multiblockBE
                && multiblockBE.controllerPos() != null) {
            var controllerState = level.getBlockState(multiblockBE.controllerPos());
            if (controllerState.getBlock() instanceof AbstractDysonControllerBlock) {
                return new ItemStack(controllerState.getBlock());
            }
        }
        // Without a valid controller, pick-block gives nothing.
        return ItemStack.EMPTY;
    }

    /**
     * Cuts the controller's full shape down to the cube at partPos and moves that piece into
     * partPos's own 0-16 pixel space. Example for the EM rail ejector with the part one block
     * east: minX is 16, so the base box -9..25 clipped to 16..32 leaves 16..25, and the result is
     * 0..9 in local pixels.
     */
    private static VoxelShape splitShape(BlockGetter level, BlockPos controllerPos, BlockPos partPos) {
        var state = level.getBlockState(controllerPos);
        if (!(state.getBlock() instanceof AbstractDysonControllerBlock controller)) return Shapes.empty();
        VoxelShape structureShape = controller.multiblock().shape();
        // The offsets are whole blocks; they are turned into pixels below because the full shape
        // was built with Block.box pixel coordinates.
        int ox = partPos.getX() - controllerPos.getX();
        int oy = partPos.getY() - controllerPos.getY();
        int oz = partPos.getZ() - controllerPos.getZ();
        double minX = ox * 16.0, minY = oy * 16.0, minZ = oz * 16.0;
        VoxelShape section = Shapes.join(structureShape, Block.box(minX, minY, minZ, minX + 16.0, minY + 16.0, minZ + 16.0), BooleanOp.AND);
        // An empty slice needs no translation.
        if (section.isEmpty()) return section;
        // Move every box of the section back into this block's local coordinates
        VoxelShape result = Shapes.empty();
        // toAabbs reports block units, so 16..25 comes back as 1.0..1.5625. Multiplying by 16
        // comes before subtracting the pixel offset.
        for (AABB b : section.toAabbs()) {
            result = Shapes.or(result, Block.box(
                    b.minX * 16.0 - minX, b.minY * 16.0 - minY, b.minZ * 16.0 - minZ,
                    b.maxX * 16.0 - minX, b.maxY * 16.0 - minY, b.maxZ * 16.0 - minZ));
        }
        return result;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MultiblockStructureBlockEntity(pos, state);
    }
}
