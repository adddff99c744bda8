/*
 * Turns the level's sun angle at a block into aim angles for the rail ejector and the ray
 * receiver; both first fold the angle into the range 0 up to 360 degrees.
 */
package com.zenlenor.dysoncubeproject.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;

final class DysonSolarTracking {
    private DysonSolarTracking() {
    }

    static RailAim rail(Level level, BlockPos pos) {
        float angle = normalizedSunAngle(level, pos);
        // For example, an angle of 45 gives yaw 0 and pitch 45, 300 gives yaw 180 and pitch 60,
        // 180 gives pitch 90, and 5 is raised to pitch 10; rain forces pitch 90 whatever the
        // angle.
        float yaw = angle <= 90.0F ? 0.0F : 180.0F;
        float pitch;
        if (angle <= 10.0F || angle >= 350.0F) {
            pitch = 10.0F;
        } else if (angle >= 90.0F && angle <= 270.0F) {
            pitch = 90.0F;
        } else if (angle >= 270.0F) {
            pitch = 360.0F - angle;
        } else {
            pitch = angle;
        }
        if (level.isRaining()) {
            pitch = 90.0F;
        }
        return new RailAim(yaw, pitch);
    }

    static float receiverPitch(Level level, BlockPos pos) {
        float angle = normalizedSunAngle(level, pos);
        // Between 90 and 270 degrees the pitch is parked at 270; otherwise it follows the angle.
        return angle >= 90.0F && angle <= 270.0F ? 270.0F : angle;
    }

    private static float normalizedSunAngle(Level level, BlockPos pos) {
        float angle = level.environmentAttributes().getValue(
            EnvironmentAttributes.SUN_ANGLE,
            pos
        ) % 360.0F;
        // The % operator keeps the dividend's sign, so -30 becomes 330.
        return angle < 0.0F ? angle + 360.0F : angle;
    }

    record RailAim(float yaw, float pitch) {
    }
}
