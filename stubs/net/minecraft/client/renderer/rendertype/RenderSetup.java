// Stand-in for Minecraft's RenderSetup: only what this project calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup(RenderPipeline pipeline, boolean sortOnUpload, int bufferSize) {
    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private boolean sortOnUpload;
        private int bufferSize;

        private Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        public Builder sortOnUpload() { sortOnUpload = true; return this; }
        public Builder bufferSize(int bytes) { bufferSize = bytes; return this; }
        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, sortOnUpload, bufferSize); }
    }
}
