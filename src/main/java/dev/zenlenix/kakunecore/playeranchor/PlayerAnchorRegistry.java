/*
 * Declares the Player Anchor block, its item and its block entity type in deferred registers under
 * the "kakunecore" namespace, and places the item in a creative tab. The item and block entity
 * suppliers call PLAYER_ANCHOR.get(), so they resolve only after the block registers. register
 * must be given the mod event bus before registration runs, or none of these entries exist.
 */
package dev.zenlenix.kakunecore.playeranchor;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PlayerAnchorRegistry {
	private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("kakunecore");
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("kakunecore");
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "kakunecore");

	/**
	 * Hardness 3.5 and blast resistance 6.0; it drops only when mined with the correct tool, and
	 * noOcclusion stops neighbouring faces from being culled against it.
	 */
	public static final DeferredBlock<PlayerAnchorBlock> PLAYER_ANCHOR = BLOCKS.registerBlock("player_anchor", PlayerAnchorBlock::new,
			() -> BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_PURPLE)
					.strength(3.5F, 6.0F)
					.requiresCorrectToolForDrops()
					.noOcclusion());

	/**
	 * The entry is typed as BlockItem but builds a PlayerAnchorItem tied to the registered block.
	 */
	public static final DeferredItem<BlockItem> PLAYER_ANCHOR_ITEM = ITEMS.registerItem("player_anchor",
			properties -> new PlayerAnchorItem(PLAYER_ANCHOR.get(), properties));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlayerAnchorBlockEntity>> PLAYER_ANCHOR_BLOCK_ENTITY =
			BLOCK_ENTITIES.register("player_anchor", () -> new BlockEntityType<>(PlayerAnchorBlockEntity::new, PLAYER_ANCHOR.get()));

	private PlayerAnchorRegistry() {
	}

	public static void register(IEventBus modEventBus) {
		BLOCKS.register(modEventBus);
		ITEMS.register(modEventBus);
		BLOCK_ENTITIES.register(modEventBus);
	}

	public static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
		// Adds the item only when the functional blocks tab is being built and leaves every other
		// tab unchanged.
		if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
			event.accept(PLAYER_ANCHOR_ITEM.get());
		}
	}
}
