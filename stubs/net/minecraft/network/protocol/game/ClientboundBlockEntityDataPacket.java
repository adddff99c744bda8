// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntity blockEntity) {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // Holds the block entity itself. Minecraft's packet holds its type and update tag.
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity);
    }
}
