/*
 * Widens the upper bound of the vanilla max-health attribute at runtime by writing a private field
 * of the registered RangedAttribute, then reads it back to confirm the write. It only ever raises
 * the bound, and it throws IllegalStateException on any mismatch so that a failed change is not
 * silently ignored.
 */
package dev.zenlenix.kakunecore.attributes;

import dev.zenlenix.kakunecore.KakuneCore;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

public final class VanillaAttributeLimits {
    private VanillaAttributeLimits() {}

    /**
     * Raises the vanilla {@code minecraft:max_health} maximum to the configured value if it is
     * currently lower.
     *
     * @param configuredMaximum desired maximum
     * @throws IllegalStateException if the vanilla attribute type cannot be updated safely
     */
    public static void applyMaxHealthLimit(final double configuredMaximum) {
        final Holder<Attribute> maxHealthHolder = Attributes.MAX_HEALTH;
        // The pattern binding requires a RangedAttribute, since only that type holds the maxValue
        // field written below.
        if (!(maxHealthHolder.value() instanceof RangedAttribute maxHealth)) {
            final String actualType = maxHealthHolder.value().getClass().getName();
            KakuneCore.LOGGER.error(
                    "Cannot raise minecraft:max_health maximum: expected RangedAttribute, found {}",
                    actualType);
            throw new IllegalStateException("minecraft:max_health is not a RangedAttribute (found " + actualType + ")");
        }

        final double currentMaximum = maxHealth.getMaxValue();
        // Taking the larger value means the bound is never lowered. With the vanilla 1024 and a
        // cap of 50000 the target is 50000, while a cap of 500 leaves the target at 1024 and
        // returns early.
        final double targetMaximum = Math.max(currentMaximum, configuredMaximum);
        if (targetMaximum == currentMaximum) {
            KakuneCore.LOGGER.info(
                    "Kept minecraft:max_health maximum at {} because it already meets or exceeds configured cap {}",
                    currentMaximum, configuredMaximum);
            return;
        }

        // Overwrites the private maxValue field of the already-registered attribute instance.
        try {
            ObfuscationReflectionHelper.setPrivateValue(
                    RangedAttribute.class, maxHealth, targetMaximum, "maxValue");
        } catch (RuntimeException exception) {
            KakuneCore.LOGGER.error(
                    "Failed to raise minecraft:max_health maximum from {} to {}; RangedAttribute.maxValue may have changed",
                    currentMaximum, targetMaximum, exception);
            throw new IllegalStateException("Could not update RangedAttribute.maxValue", exception);
        }

        // Re-reading through the getter confirms that the reflective write reached the same
        // instance the game uses, and only an exact match passes.
        final double actualMaximum = maxHealth.getMaxValue();
        if (Double.compare(actualMaximum, targetMaximum) != 0) {
            KakuneCore.LOGGER.error(
                    "Failed to verify minecraft:max_health maximum: expected {}, found {}",
                    targetMaximum, actualMaximum);
            throw new IllegalStateException("RangedAttribute.maxValue reflection update did not take effect");
        }

        KakuneCore.LOGGER.info("Raised minecraft:max_health maximum from {} to {}", currentMaximum, actualMaximum);
    }
}
