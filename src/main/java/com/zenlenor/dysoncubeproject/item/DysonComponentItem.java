/*
 * Adds tooltip lines to an item stack reporting how many solar sails and beams it carries, with
 * both counts read through DysonComponents.
 */
package com.zenlenor.dysoncubeproject.item;

import com.zenlenor.dysoncubeproject.DysonComponents;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DysonComponentItem extends Item {

    public DysonComponentItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        int sails = DysonComponents.solarSails(stack);
        int beams = DysonComponents.beams(stack);
        // Each count gets a line only when it is positive, so a stack holding neither adds
        // nothing; both lines share the same colour.
        if (sails > 0) tooltip.accept(Component.translatable("tooltip.dysoncubeproject.contains_solar_sails", sails).withColor(0x80E6E6));
        if (beams > 0) tooltip.accept(Component.translatable("tooltip.dysoncubeproject.contains_beams", beams).withColor(0x80E6E6));
    }
}
