package com.zenlenor.dysoncubeproject.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Places the EM Rail Ejector controller; its block refuses the placement unless the 3x3x3 space is
 * free.
 */
public final class EMRailEjectorItem extends BlockItem {
    public EMRailEjectorItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
