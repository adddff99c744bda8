// Stand-in for Minecraft's OverlayTexture: only what this project calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
