// Stand-in for Minecraft's EnvironmentAttribute: only what this project calls.
package net.minecraft.world.attribute;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class EnvironmentAttribute<T> {
    final BiFunction<Level, BlockPos, T> sampler;

    EnvironmentAttribute(BiFunction<Level, BlockPos, T> sampler) { this.sampler = sampler; }
}
