// Stand-in for Minecraft's BlockStateModelPart: only what this project calls.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.resources.Identifier;

public record BlockStateModelPart(Identifier model) {
}
