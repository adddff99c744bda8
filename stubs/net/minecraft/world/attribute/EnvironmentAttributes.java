// Stand-in for Minecraft's EnvironmentAttributes: only what this project calls.
package net.minecraft.world.attribute;

import net.minecraft.util.Mth;

public class EnvironmentAttributes {
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>((level, pos) -> (float) (Mth.frac(level.getDayTime() / 24000.0 - 0.25) * 360.0));
}
