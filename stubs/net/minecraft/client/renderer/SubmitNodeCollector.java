// Stand-in for Minecraft's SubmitNodeCollector: only what this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

public class SubmitNodeCollector {
    public final List<Submission> submissions = new ArrayList<>();

    /**
     * Runs the renderer at once into a captured vertex list, whereas the game queues it and runs
     * it later while drawing.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = new PoseStack.Pose(new Matrix4f(poseStack.last().pose()), poseStack.last().normal());
        List<Vertex> vertices = new ArrayList<>();
        renderer.render(pose, new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose at, float x, float y, float z) {
                vertices.add(new Vertex(at.pose().transformPosition(x, y, z, new Vector3f()), new Vector4f(1, 1, 1, 1)));
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                vertices.getLast().color().set(red, green, blue, alpha);
                return this;
            }
        });
        submissions.add(new Submission(renderType, renderer, pose.pose(), -1, vertices));
    }

    /**
     * Tint layers, overlay and outline color are ignored here.
     */
    public void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts, int[] tintLayers, int lightCoords, int overlayCoords, int outlineColor) {
        submissions.add(new Submission(renderType, List.copyOf(parts), new Matrix4f(poseStack.last().pose()), lightCoords, List.of()));
    }

    public void submitModel(PlayerModel model, AvatarRenderState state, PoseStack poseStack, Identifier texture, int lightCoords, int overlayCoords, int outlineColor,
                            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // Keeps only the pose, light and texture, and drops the overlay, outline and crumbling.
        submissions.add(new Submission(null, texture, new Matrix4f(poseStack.last().pose()), lightCoords, List.of()));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public record Vertex(Vector3f position, Vector4f color) {
    }

    public record Submission(@Nullable RenderType renderType, Object subject, Matrix4f pose, int lightCoords, List<Vertex> vertices) {
    }
}
