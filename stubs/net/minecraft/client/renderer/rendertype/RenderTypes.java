// Stand-in for Minecraft's RenderTypes: only what this project calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;

public final class RenderTypes {
    private static final RenderType SOLID_MOVING_BLOCK = RenderType.create("solid_moving_block", RenderSetup.builder(RenderPipelines.SOLID_BLOCK).createRenderSetup());

    public static RenderType solidMovingBlock() { return SOLID_MOVING_BLOCK; }
}
