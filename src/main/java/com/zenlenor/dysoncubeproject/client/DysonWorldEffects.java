package com.zenlenor.dysoncubeproject.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.core.BlockPos;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Draws the player's Dyson Cube in the sky, on the sun's path. The hologram shell shows the whole
 * cube and the additive fill rises with the share of sails launched.
 */
public final class DysonWorldEffects {
    /**
     * Blocks between the camera and the cube's centre, and half the cube's edge.
     */
    private static final float DISTANCE = 100F;
    private static final float HALF = 12F;

    /**
     * Taken once per frame in extract, so submit draws one consistent state even if a sync arrives
     * in between.
     */
    private static volatile ClientDysonState.Snapshot frame = ClientDysonState.EMPTY;
    private static volatile float sunAngle;

    private DysonWorldEffects() {
    }

    public static void extract(ExtractLevelRenderStateEvent event) {
        frame = ClientDysonState.current();
        sunAngle = event.getLevel().environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, BlockPos.ZERO);
    }

    public static void submit(SubmitCustomGeometryEvent event) {
        ClientDysonState.Snapshot snapshot = frame;
        // No sphere has been synced yet, or the player logged out.
        if (snapshot.sphereId().isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(sunAngle));
        pose.translate(0F, DISTANCE, 0F);
        event.getSubmitNodeCollector().submitCustomGeometry(pose, DysonRenderTypes.HOLOGRAM, (entry, buffer) -> {
            drawBoxSideFaces(entry, buffer, -HALF, -HALF, -HALF, HALF, HALF, HALF, 0.4F, 0.85F, 0.9F, 0.2F);
            drawBoxTopFace(entry, buffer, -HALF, -HALF, -HALF, HALF, HALF, HALF, 0.4F, 0.85F, 0.9F, 0.2F);
            // A top face at the bottom's height closes the shell from below.
            drawBoxTopFace(entry, buffer, -HALF, -HALF, -HALF, HALF, -HALF, HALF, 0.4F, 0.85F, 0.9F, 0.2F);
        });
        float progress = snapshot.progress();
        if (progress > 0F) {
            float top = -HALF + 2F * HALF * progress;
            event.getSubmitNodeCollector().submitCustomGeometry(pose, DysonRenderTypes.ADDITIVE, (entry, buffer) -> {
                drawBoxSideFaces(entry, buffer, -HALF, -HALF, -HALF, HALF, top, HALF, 1F, 0.8F, 0.3F, 0.6F);
                drawBoxTopFace(entry, buffer, -HALF, -HALF, -HALF, HALF, top, HALF, 1F, 0.8F, 0.3F, 0.6F);
            });
        }
        pose.popPose();
    }

    /**
     * One quad at y1 spanning x0..x1 and z0..z1.
     */
    public static void drawBoxTopFace(PoseStack.Pose entry, VertexConsumer buffer, float x0, float y0, float z0, float x1, float y1, float z1,
                                      float r, float g, float b, float a) {
        buffer.addVertex(entry, x0, y1, z0).setColor(r, g, b, a);
        buffer.addVertex(entry, x0, y1, z1).setColor(r, g, b, a);
        buffer.addVertex(entry, x1, y1, z1).setColor(r, g, b, a);
        buffer.addVertex(entry, x1, y1, z0).setColor(r, g, b, a);
    }

    /**
     * Four quads from y0 to y1: north, south, west and east.
     */
    public static void drawBoxSideFaces(PoseStack.Pose entry, VertexConsumer buffer, float x0, float y0, float z0, float x1, float y1, float z1,
                                        float r, float g, float b, float a) {
        quad(entry, buffer, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, r, g, b, a);
        quad(entry, buffer, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, r, g, b, a);
        quad(entry, buffer, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, r, g, b, a);
        quad(entry, buffer, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, r, g, b, a);
    }

    private static void quad(PoseStack.Pose entry, VertexConsumer buffer, float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, float r, float g, float b, float a) {
        buffer.addVertex(entry, ax, ay, az).setColor(r, g, b, a);
        buffer.addVertex(entry, bx, by, bz).setColor(r, g, b, a);
        buffer.addVertex(entry, cx, cy, cz).setColor(r, g, b, a);
        buffer.addVertex(entry, dx, dy, dz).setColor(r, g, b, a);
    }
}
