// Stand-in for Minecraft's LivingEntity: only what this project calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Only max health is registered here, so getAttribute gives null for any other attribute,
        // unlike Minecraft's full default attribute set.
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.get(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.get(attribute).getBaseValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * These rotation setters do nothing here, whereas Minecraft stores body and head yaw.
     */
    public void setYBodyRot(float yBodyRot) {
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
        ValueOutput.ValueOutputList list = output.childrenList("attributes");
        attributes.forEach((attribute, instance) -> {
            ValueOutput child = list.addChild();
            child.putString("id", idOf(attribute));
            child.putDouble("base", instance.getBaseValue());
        });
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (ValueInput child : input.childrenListOrEmpty("attributes")) {
            String id = child.getStringOr("id", "");
            attributes.forEach((attribute, instance) -> {
                if (idOf(attribute).equals(id)) instance.setBaseValue(child.getDoubleOr("base", instance.getBaseValue()));
            });
        }
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }

    private static String idOf(Holder<Attribute> attribute) {
        return attribute.unwrapKey().orElseThrow().identifier().toString();
    }
}
