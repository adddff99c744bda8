/*
 * Checks the four component items in a client-mode TestHost: describe turns each stack into its
 * solar sail count, beam count and tooltip lines, and one assertion compares all four results.
 */
package com.zenlenor.dysoncubeproject.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenlenor.dysoncubeproject.DysonComponents;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D12: the four component items carry their counts and show them in their tooltips. */
class ComponentItemTest {
    /**
     * Each test gets its own empty world directory.
     */
    @TempDir Path world;

    /** D12: solar sail 1, package 8, beam 1, beam package 4, each with its tooltip line. */
    @Test
    void componentItemsCarryTheirCounts() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            assertEquals(List.of("1 0 [Contains 1 solar sails]", "8 0 [Contains 8 solar sails]", "0 1 [Contains 1 beams]", "0 4 [Contains 4 beams]"),
                    List.of(DysonRegistry.SOLAR_SAIL, DysonRegistry.SOLAR_SAIL_PACKAGE, DysonRegistry.BEAM, DysonRegistry.BEAM_PACKAGE).stream()
                            .map(item -> describe(new ItemStack(item.get()))).toList());
        }
    }

    static String describe(ItemStack stack) {
        List<String> tooltip = new ArrayList<>();
        // A consumer stores each tooltip line's text, with an empty context and the default
        // tooltip display.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, line -> tooltip.add(line.getString()), TooltipFlag.NORMAL);
        // The result reads "sails beams [lines]", e.g. a beam package gives "0 4 [Contains 4
        // beams]".
        return DysonComponents.solarSails(stack) + " " + DysonComponents.beams(stack) + " " + tooltip;
    }
}
