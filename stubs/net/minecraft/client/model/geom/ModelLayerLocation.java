// Stand-in for Minecraft's ModelLayerLocation: only what this project calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
