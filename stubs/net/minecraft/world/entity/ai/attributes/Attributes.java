// Stand-in for Minecraft's Attributes: only what this project calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registered without the game's translation key or sync flag.
 */
public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            Identifier.withDefaultNamespace("max_health"), new RangedAttribute(20.0, 1.0, 1024.0));
}
