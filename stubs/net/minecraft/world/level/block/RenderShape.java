// Stand-in for Minecraft's RenderShape: only what this project calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
