/*
 * Defines two persistent integer data components that store solar-sail and beam counts on item
 * stacks. They are registered through a deferred register, which register must attach to the mod
 * event bus before the holders can resolve. The readers treat a missing component as 0, and a
 * stack counts as a sphere component when either count is positive.
 */
package com.zenlenor.dysoncubeproject;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DysonComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, DysonCubeProject.MOD_ID);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SOLAR_SAIL = COMPONENTS.register(
            "sphere_component_solar_sail", () -> DataComponentType.<Integer>builder().persistent(Codec.INT).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BEAM = COMPONENTS.register(
            "sphere_component_beam", () -> DataComponentType.<Integer>builder().persistent(Codec.INT).build());

    private DysonComponents() {}

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }

    public static int solarSails(ItemStack stack) { return stack.getOrDefault(SOLAR_SAIL.get(), 0); }
    public static int beams(ItemStack stack) { return stack.getOrDefault(BEAM.get(), 0); }
    /**
     * A stack whose counts are zero or negative on both components does not qualify.
     */
    public static boolean isSphereComponent(ItemStack stack) { return solarSails(stack) > 0 || beams(stack) > 0; }
}
