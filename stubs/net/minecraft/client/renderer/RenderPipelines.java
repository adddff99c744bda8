// Stand-in for Minecraft's RenderPipelines: only what this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    /**
     * Both base snippets are empty here, while the game's snippets declare shader uniforms.
     */
    public static final RenderPipeline.Snippet MATRICES_PROJECTION_SNIPPET = RenderPipeline.builder().buildSnippet();
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder().buildSnippet();
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET, GLOBALS_SNIPPET)
        .withVertexShader(Identifier.fromNamespaceAndPath("minecraft", "core/position_color"))
        .withFragmentShader(Identifier.fromNamespaceAndPath("minecraft", "core/position_color"))
        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
        .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
        .buildSnippet();
    /**
     * Uses position-color vertices, while the game's solid block pipeline uses the block vertex
     * format.
     */
    public static final RenderPipeline SOLID_BLOCK = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET, GLOBALS_SNIPPET)
        .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/solid_block"))
        .withVertexShader(Identifier.fromNamespaceAndPath("minecraft", "core/block"))
        .withFragmentShader(Identifier.fromNamespaceAndPath("minecraft", "core/block"))
        .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
        .build();
}
