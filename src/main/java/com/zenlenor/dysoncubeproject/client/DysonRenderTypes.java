/*
 * Defines five render pipelines and one render type on top of each, and hands all five pipelines
 * to the registration event in registerPipelines. Four of the pipelines share one setup: matrix
 * and global uniforms, a mod shader pair, translucent blending, depth testing without depth
 * writes, no face culling, and position-colour quads. The additive pipeline instead builds on the
 * debug filled snippet and only swaps in additive blending. The render types are created from the
 * pipeline fields during class initialisation, so the fields' declaration order matters.
 */
package com.zenlenor.dysoncubeproject.client;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

public final class DysonRenderTypes {
    /**
     * Vertex and fragment shaders both load from core/hologram in the mod namespace, while the
     * location identifier names the pipeline itself. Depth is tested with less-or-equal but not
     * written, so overlapping translucent surfaces do not hide one another.
     */
    private static final RenderPipeline HOLOGRAM_PIPELINE =
        RenderPipeline.builder(
            RenderPipelines.MATRICES_PROJECTION_SNIPPET,
            RenderPipelines.GLOBALS_SNIPPET
        )
            .withLocation(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "pipeline/hologram"
                )
            )
            .withVertexShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/hologram"
                )
            )
            .withFragmentShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/hologram"
                )
            )
            .withColorTargetState(
                new ColorTargetState(BlendFunction.TRANSLUCENT)
            )
            .withDepthStencilState(
                new DepthStencilState(
                    CompareOp.LESS_THAN_OR_EQUAL,
                    false
                )
            )
            .withCull(false)
            .withVertexFormat(
                DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS
            )
            .build();

    /**
     * Same setup as the hologram pipeline except for its own location and the core/holo_hex
     * shaders.
     */
    private static final RenderPipeline HOLO_HEX_PIPELINE =
        RenderPipeline.builder(
            RenderPipelines.MATRICES_PROJECTION_SNIPPET,
            RenderPipelines.GLOBALS_SNIPPET
        )
            .withLocation(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "pipeline/holo_hex"
                )
            )
            .withVertexShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/holo_hex"
                )
            )
            .withFragmentShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/holo_hex"
                )
            )
            .withColorTargetState(
                new ColorTargetState(BlendFunction.TRANSLUCENT)
            )
            .withDepthStencilState(
                new DepthStencilState(
                    CompareOp.LESS_THAN_OR_EQUAL,
                    false
                )
            )
            .withCull(false)
            .withVertexFormat(
                DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS
            )
            .build();

    /**
     * Takes its shaders and vertex format from the debug filled snippet instead of declaring its
     * own and only sets additive blending, so its colours add onto what lies behind; with culling
     * off, faces show from both sides.
     */
    private static final RenderPipeline ADDITIVE_PIPELINE =
        RenderPipeline.builder(
            RenderPipelines.DEBUG_FILLED_SNIPPET
        )
            .withLocation(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "pipeline/additive"
                )
            )
            .withColorTargetState(
                new ColorTargetState(BlendFunction.ADDITIVE)
            )
            .withCull(false)
            .build();

    /**
     * The hologram setup again, with its own location and the core/rail_electric shaders.
     */
    private static final RenderPipeline RAIL_ELECTRIC_PIPELINE =
        RenderPipeline.builder(
            RenderPipelines.MATRICES_PROJECTION_SNIPPET,
            RenderPipelines.GLOBALS_SNIPPET
        )
            .withLocation(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "pipeline/rail_electric"
                )
            )
            .withVertexShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/rail_electric"
                )
            )
            .withFragmentShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/rail_electric"
                )
            )
            .withColorTargetState(
                new ColorTargetState(BlendFunction.TRANSLUCENT)
            )
            .withDepthStencilState(
                new DepthStencilState(
                    CompareOp.LESS_THAN_OR_EQUAL,
                    false
                )
            )
            .withCull(false)
            .withVertexFormat(
                DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS
            )
            .build();

    /**
     * The hologram setup again, with its own location and the core/rail_beam shaders.
     */
    private static final RenderPipeline RAIL_BEAM_PIPELINE =
        RenderPipeline.builder(
            RenderPipelines.MATRICES_PROJECTION_SNIPPET,
            RenderPipelines.GLOBALS_SNIPPET
        )
            .withLocation(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "pipeline/rail_beam"
                )
            )
            .withVertexShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/rail_beam"
                )
            )
            .withFragmentShader(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "core/rail_beam"
                )
            )
            .withColorTargetState(
                new ColorTargetState(BlendFunction.TRANSLUCENT)
            )
            .withDepthStencilState(
                new DepthStencilState(
                    CompareOp.LESS_THAN_OR_EQUAL,
                    false
                )
            )
            .withCull(false)
            .withVertexFormat(
                DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS
            )
            .build();

    /**
     * Static fields initialise in textual order, so each pipeline field must stay declared above
     * the render type that uses it, or it would still be null here. sortOnUpload asks for quads to
     * be sorted as they are uploaded, which translucent blending relies on for correct layering.
     */
    public static final RenderType HOLOGRAM = RenderType.create(
        "dysoncubeproject_hologram",
        RenderSetup.builder(HOLOGRAM_PIPELINE)
            .sortOnUpload()
            .bufferSize(32768)
            .createRenderSetup()
    );

    /**
     * The additive type and both rail types ask for a 65536 buffer, twice the 32768 of the
     * hologram types.
     */
    public static final RenderType ADDITIVE = RenderType.create(
        "dysoncubeproject_additive",
        RenderSetup.builder(ADDITIVE_PIPELINE)
            .sortOnUpload()
            .bufferSize(65536)
            .createRenderSetup()
    );

    public static final RenderType HOLO_HEX = RenderType.create(
        "dysoncubeproject_holo_hex",
        RenderSetup.builder(HOLO_HEX_PIPELINE)
            .sortOnUpload()
            .bufferSize(32768)
            .createRenderSetup()
    );

    public static final RenderType RAIL_ELECTRIC = RenderType.create(
        "dysoncubeproject_rail_electric",
        RenderSetup.builder(RAIL_ELECTRIC_PIPELINE)
            .sortOnUpload()
            .bufferSize(65536)
            .createRenderSetup()
    );

    public static final RenderType RAIL_BEAM = RenderType.create(
        "dysoncubeproject_rail_beam",
        RenderSetup.builder(RAIL_BEAM_PIPELINE)
            .sortOnUpload()
            .bufferSize(65536)
            .createRenderSetup()
    );

    private DysonRenderTypes() {
    }

    /**
     * Each pipeline above backs one render type, so a new pipeline needs a matching call here or
     * the event never receives it.
     */
    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(HOLOGRAM_PIPELINE);
        event.registerPipeline(HOLO_HEX_PIPELINE);
        event.registerPipeline(ADDITIVE_PIPELINE);
        event.registerPipeline(RAIL_ELECTRIC_PIPELINE);
        event.registerPipeline(RAIL_BEAM_PIPELINE);
    }
}
