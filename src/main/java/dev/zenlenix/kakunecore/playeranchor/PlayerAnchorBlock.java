/*
 * Defines the player anchor block, which has one horizontal FACING property set on placement and a
 * block entity of its own. Server-side right-clicks pass the player and the anchor entity to
 * PlayerAnchorNetwork.open. Ticking is wired only on the server, to
 * PlayerAnchorBlockEntity.serverTick. The owner is not set here; the item binds it during
 * placement.
 */
package dev.zenlenix.kakunecore.playeranchor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The anchor faces the player who placed it; the renderer and the fake players take their yaw
 * from FACING.
 */
public final class PlayerAnchorBlock extends BaseEntityBlock {
	public static final MapCodec<PlayerAnchorBlock> CODEC = simpleCodec(PlayerAnchorBlock::new);
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public PlayerAnchorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// NORTH holds only for states made without a placement context, such as blocks set by
		// commands; getStateForPlacement replaces it when a player places the block.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends PlayerAnchorBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The placer's horizontal look direction is flipped, so a player looking north gets an
		// anchor facing south, back toward them.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	/**
	 * Only the server answers; the owner gets the grid and anyone else the overlay message.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The ServerPlayer pattern is what skips the client, since players on the client side are
		// not ServerPlayer instances; the block entity check also skips a cell whose entity is
		// missing.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof PlayerAnchorBlockEntity anchor) {
			PlayerAnchorNetwork.open(serverPlayer, anchor);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new PlayerAnchorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
		// Only the server ticks; serverTick casts the level to ServerLevel.
		return level.isClientSide() ? null : createTickerHelper(blockEntityType, PlayerAnchorRegistry.PLAYER_ANCHOR_BLOCK_ENTITY.get(),
				PlayerAnchorBlockEntity::serverTick);
	}
}
