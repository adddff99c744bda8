/*
 * Binds a freshly placed anchor to the game profile of the player who placed it. This happens on
 * the server, inside the hook that applies the stack's block-entity data after placement.
 */
package dev.zenlenix.kakunecore.playeranchor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Placing the anchor makes the placing player its owner.
 */
public final class PlayerAnchorItem extends BlockItem {
	public PlayerAnchorItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) {
		boolean changed = super.updateCustomBlockEntityTag(pos, level, player, stack, state);
		// Binding always returns true, so the entity counts as updated even when the stack carried
		// no data. Placements with no player, or on the client, keep the superclass result.
		if (player != null && !level.isClientSide() && level.getBlockEntity(pos) instanceof PlayerAnchorBlockEntity anchor) {
			anchor.bindTo(player.getGameProfile());
			return true;
		}
		return changed;
	}
}
