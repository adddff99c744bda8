// Stand-in for Minecraft's ModelFeatureRenderer: only what this project calls.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    public record CrumblingOverlay() {
    }
}
