// Stand-in for Blaze3D's RenderPipeline: only what this project calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader, ColorTargetState colorTargetState,
                             DepthStencilState depthStencilState, boolean cull, VertexFormat vertexFormat, VertexFormat.Mode vertexFormatMode) {
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.apply(snippet.state());
        return builder;
    }

    /**
     * The snippet keeps the builder itself and not a copy, so setters called on it after
     * buildSnippet still change the snippet. The real Snippet is a record of the values set at
     * that moment.
     */
    public record Snippet(Builder state) {
    }

    public static final class Builder {
        private Identifier location, vertexShader, fragmentShader;
        private ColorTargetState colorTargetState;
        private DepthStencilState depthStencilState;
        private Boolean cull;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode vertexFormatMode;

        private void apply(Builder other) {
            location = or(other.location, location);
            vertexShader = or(other.vertexShader, vertexShader);
            fragmentShader = or(other.fragmentShader, fragmentShader);
            colorTargetState = or(other.colorTargetState, colorTargetState);
            depthStencilState = or(other.depthStencilState, depthStencilState);
            cull = or(other.cull, cull);
            vertexFormat = or(other.vertexFormat, vertexFormat);
            vertexFormatMode = or(other.vertexFormatMode, vertexFormatMode);
        }

        private static <T> T or(T value, T fallback) { return value != null ? value : fallback; }

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexShader(Identifier shader) { vertexShader = shader; return this; }
        public Builder withFragmentShader(Identifier shader) { fragmentShader = shader; return this; }
        public Builder withColorTargetState(ColorTargetState state) { colorTargetState = state; return this; }
        public Builder withDepthStencilState(DepthStencilState state) { depthStencilState = state; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) { vertexFormat = format; vertexFormatMode = mode; return this; }
        public Snippet buildSnippet() { return new Snippet(this); }

        public RenderPipeline build() {
            return new RenderPipeline(Objects.requireNonNull(location), Objects.requireNonNull(vertexShader), Objects.requireNonNull(fragmentShader),
                colorTargetState, depthStencilState, cull == null || cull, Objects.requireNonNull(vertexFormat), vertexFormatMode);
        }
    }
}
