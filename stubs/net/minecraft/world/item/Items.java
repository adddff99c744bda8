// Stand-in for Minecraft's Items: only what this project calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item DIAMOND_HELMET = register(Identifier.withDefaultNamespace("diamond_helmet"), new Item.Properties().stacksTo(1).equippable(EquipmentSlot.HEAD));
    /**
     * A plain item tied to no block, whereas the game's player head places a head block.
     */
    public static final Item PLAYER_HEAD = register(Identifier.withDefaultNamespace("player_head"), new Item.Properties().equippable(EquipmentSlot.HEAD));

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(Identifier id, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(properties));
    }
}
