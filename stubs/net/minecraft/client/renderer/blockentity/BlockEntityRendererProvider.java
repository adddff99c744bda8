// Stand-in for Minecraft's BlockEntityRendererProvider: only what this project calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /**
     * Holds only the entity model set and the skin cache; Minecraft's context also carries
     * renderers, dispatchers and a font.
     */
    record Context(EntityModelSet entityModelSet, PlayerSkinRenderCache playerSkinRenderCache) {
    }
}
