// Stand-in for Minecraft's Item: only what this project calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    final Map<DataComponentType<?>, Object> components;
    final int maxStackSize;
    final EquipmentSlot equipmentSlot;

    public Item(Properties properties) {
        components = Map.copyOf(properties.components);
        maxStackSize = properties.maxStackSize;
        equipmentSlot = properties.equipmentSlot;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /**
     * Always PASS, so equippable items never swap into their slot on use as they do in the game.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        /**
         * Stack size and slot live in fields, not in the game's max-stack-size and equippable
         * components, so those components read as null.
         */
        private int maxStackSize = 64;
        private EquipmentSlot equipmentSlot;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties equippable(EquipmentSlot slot) {
            equipmentSlot = slot;
            return this;
        }
    }
}
