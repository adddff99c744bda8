// Stand-in for Minecraft's EnvironmentAttributes: only what this project calls.
package net.minecraft.world.attribute;

import net.minecraft.util.Mth;

public class EnvironmentAttributes {
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>((level, pos) -> {
        double d = Mth.frac(level.getDayTime() / 24000.0 - 0.25);
        return (float) ((d * 2.0 + 0.5 - Math.cos(d * Math.PI) / 2.0) / 3.0 * 360.0);
    });
}
