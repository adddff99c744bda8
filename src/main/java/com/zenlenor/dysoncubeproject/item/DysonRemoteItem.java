/*
 * Pairs a single-stack remote with a logistics controller and then acts through that pairing.
 * Sneak-using the remote on a logistics controller writes the controller's network id, dimension
 * and packed position into the stack's custom data. Sneak-using it on an ejector or ray receiver,
 * directly or through a multiblock part, links that machine to the paired controller, and plain
 * use opens the paired controller's screen. associated() is the shared check both paths run before
 * acting.
 */
package com.zenlenor.dysoncubeproject.item;

import com.zenlenor.dysoncubeproject.block.entity.AbstractDysonControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.MultiblockStructureBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class DysonRemoteItem extends Item {

    public DysonRemoteItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    private static void message(Player player, String key) {
        LogisticsControllerBlockEntity.message(player, key);
    }

    /**
     * Returns the paired controller or null, checking in order: a stored network is present, the
     * dimension matches, the controller's chunk is loaded, a logistics controller with the same
     * network id sits at the stored position, and the player has permission; with explain set,
     * each failure sends its own message key.
     */
    public static LogisticsControllerBlockEntity associated(Player player, ItemStack stack, boolean explain) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("dysonNetwork")) {
            if (explain) message(player, "instructions");
            return null;
        }
        Level level = player.level();
        if (!level.dimension().identifier().toString().equals(tag.getStringOr("dysonDimension", ""))) {
            if (explain) message(player, "dimension");
            return null;
        }
        // A missing position decodes from 0L; a controller replaced by one of another network at
        // the same spot fails the id check and reports unavailable.
        BlockPos pos = BlockPos.of(tag.getLongOr("dysonController", 0L));
        // hasChunkAt comes first, so the block entity is only read from a loaded chunk.
        if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof LogisticsControllerBlockEntity controller && controller.networkId().equals(tag.getStringOr("dysonNetwork", ""))) {
            if (!controller.canUse(player)) {
                if (explain) message(player, "denied");
                return null;
            }
            return controller;
        }
        if (explain) message(player, "unavailable");
        return null;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        // When both hands hold a remote, the off-hand yields, so one click is handled once, by the
        // main-hand remote.
        if (context.getHand() == InteractionHand.OFF_HAND && player.getMainHandItem().getItem() instanceof DysonRemoteItem) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockEntity entity = level.getBlockEntity(context.getClickedPos());
        boolean machinePart = entity instanceof MultiblockStructureBlockEntity;
        if (!(entity instanceof LogisticsControllerBlockEntity)
                && !(entity instanceof AbstractDysonControllerBlockEntity)
                && !machinePart) return InteractionResult.PASS;
        // The client reports success only after the same block-type check the server runs, so both
        // sides agree on whether the click is consumed.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (entity instanceof LogisticsControllerBlockEntity controller) {
            if (!controller.canUse(player)) {
                message(player, "denied");
                return InteractionResult.SUCCESS;
            }
            // Re-pairing overwrites all three keys, replacing any earlier pairing.
            CustomData.update(DataComponents.CUSTOM_DATA, context.getItemInHand(), tag -> {
                tag.putString("dysonNetwork", controller.networkId());
                tag.putString("dysonDimension", level.dimension().identifier().toString());
                tag.putLong("dysonController", controller.getBlockPos().asLong());
            });
            message(player, "associated");
            return InteractionResult.SUCCESS;
        }
        LogisticsControllerBlockEntity associatedController = associated(player, context.getItemInHand(), true);
        if (associatedController == null) return InteractionResult.SUCCESS;
        if (entity instanceof MultiblockStructureBlockEntity part) {
            BlockPos master = part.controllerPos();
            // A part is redirected to its master block entity; an unset or unloaded master becomes
            // null and ends in the invalid message.
            entity = master != null && level.hasChunkAt(master) ? level.getBlockEntity(master) : null;
        }
        if (entity instanceof EMRailEjectorBlockEntity || entity instanceof RayReceiverBlockEntity) {
            associatedController.link(player, (AbstractDysonControllerBlockEntity) entity);
        } else message(player, "invalid");
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand == InteractionHand.OFF_HAND && player.getMainHandItem().getItem() instanceof DysonRemoteItem) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            LogisticsControllerBlockEntity controller = associated(player, player.getItemInHand(hand), true);
            // Lookup and opening happen on the server only; success is returned on both sides even
            // when no controller is paired.
            if (controller != null) controller.open(player, true);
        }
        return InteractionResult.SUCCESS;
    }
}
