// Stand-in for Minecraft's AttributeInstance: only what this project calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * This stub has no modifiers, whereas Minecraft applies them before sanitizing.
     */
    public double getValue() {
        return attribute.value().sanitizeValue(baseValue);
    }
}
