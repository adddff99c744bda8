/*
 * Defines the routing category bits and the item tags for railgun input, and decides whether a
 * stack may be sent under a given mask. A stack needs at least one tag, no satellite tag and a
 * sphere payload; its required mask is its tag bits plus bits for any nonzero sail or beam
 * payload.
 */
package com.zenlenor.dysoncubeproject.logistics;

import com.zenlenor.dysoncubeproject.DysonComponents;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Routing category bits and the railgun input tags they correspond to. */
public final class RoutingCategory {

    public static final int SAILS = 1;
    public static final int BEAMS = 2;
    public static final int SATELLITES = 4;
    /**
     * DEFAULT is 3, allowing sails and beams but not satellites.
     */
    public static final int DEFAULT = SAILS | BEAMS;

    public static final TagKey<Item> SOLAR_SAILS = tag("solar_sails");
    public static final TagKey<Item> BEAM = tag("beams");
    public static final TagKey<Item> SATELLITE = tag("satellites");

    private static TagKey<Item> tag(String name) {
        return TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("dysoncubeproject", "railgun_inputs/" + name));
    }

    /**
     * Each tag contributes its own bit, so a stack with both package tags yields 3.
     */
    public static int categories(ItemStack stack) {
        return (stack.is(SOLAR_SAILS) ? SAILS : 0)
                | (stack.is(BEAM) ? BEAMS : 0)
                | (stack.is(SATELLITE) ? SATELLITES : 0);
    }

    public static boolean canRoute(ItemStack stack, int allowed) {
        int tags = categories(stack);
        // Satellite-tagged stacks are refused under every mask, including one with bit 4 set.
        if (tags == 0 || (tags & SATELLITES) != 0 || !DysonComponents.isSphereComponent(stack)) {
            return false;
        }
        // The payload components add their categories to the tag-derived ones; all of them must be allowed.
        int required = tags
                | (DysonComponents.solarSails(stack) > 0 ? SAILS : 0)
                | (DysonComponents.beams(stack) > 0 ? BEAMS : 0);
        // Example: a beam package with 8 sails added needs 3; allowed 2 gives 2 & 3 = 2, which is
        // not 3, so it is refused.
        return (allowed & required) == required;
    }

    private RoutingCategory() {
    }
}
