/*
 * Draws the rail ejector in two phases: extractRenderState copies aim angles, tick counters, work
 * timer and progress from the block entity into a DysonMachineRenderState, and submit draws from
 * that state alone. submit stacks transforms: first the base model, then the gun turned by yaw and
 * pitch, and inside the gun's frame the charging rings, shot beam, shockwave and projectile, each
 * timed from the copied tick values. The custom effects are built from position-plus-colour
 * vertices by the small static helpers near the end. Off-screen rendering is on, and the culling
 * box is widened around the block so far-reaching effects still get submitted.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

public final class EMRailEjectorRenderer implements BlockEntityRenderer<EMRailEjectorBlockEntity, DysonMachineRenderState> {
    /**
     * Gun-local origin shared by the charge rings, beam and shockwave, so the three effects start
     * from the same point on the barrel.
     */
    private static final float EFFECT_X = 0.12f;
    private static final float EFFECT_Y = 0.375f;
    private static final float EFFECT_Z = 0.5f;

    @SuppressWarnings("UnusedVariable")
    public EMRailEjectorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public DysonMachineRenderState createRenderState() {
        return new DysonMachineRenderState();
    }

    @Override
    public void extractRenderState(
            final EMRailEjectorBlockEntity blockEntity,
            final DysonMachineRenderState state,
            final float partialTick,
            final Vec3 cameraPosition,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, breakProgress);
        // With a level, the aim is recomputed through DysonSolarTracking each frame instead of
        // read from the block entity. Without one, it falls back to the entity's stored yaw and
        // pitch.
        if (blockEntity.getLevel() != null) {
            DysonSolarTracking.RailAim aim = DysonSolarTracking.rail(blockEntity.getLevel(), blockEntity.getBlockPos());
            state.yaw = aim.yaw();
            state.pitch = aim.pitch();
        } else {
            state.yaw = blockEntity.currentYaw();
            state.pitch = blockEntity.currentPitch();
        }
        state.partialTick = partialTick;
        // Game time falls back to 0 with no level, so the time-based effects below still get a
        // defined starting value.
        state.gameTime = blockEntity.getLevel() == null ? 0L : blockEntity.getLevel().getGameTime();
        state.workStartedAt = blockEntity.workStartedAt();
        state.lastExecution = blockEntity.lastExecution();
        state.progress = blockEntity.progress();
    }

    @Override
    public void submit(
            final DysonMachineRenderState state,
            final PoseStack pose,
            final SubmitNodeCollector collector,
            final CameraRenderState camera
    ) {
        // Paired with the pop at the end, so the gun and effect transforms never leak into later
        // block entities.
        pose.pushPose();
        submitPart(collector, pose, DysonClient.EM_RAIL_BASE, state.lightCoords);

        // Move to the gun mount, then aim the gun by yaw and pitch.
        pose.translate(0, 2.5d, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-90.0f));
        pose.translate(1, 0, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-90.0f));
        pose.mulPose(Axis.ZP.rotationDegrees(90.0f));
        // Both turns pivot on (0, 0.5, 0.5) so the gun rotates about its mount centre rather than
        // a corner. Using 360 minus the angle reverses the turn direction. Yaw is applied before
        // pitch, so pitch tilts the gun inside the already-yawed frame.
        pose.rotateAround(Axis.XP.rotationDegrees(360 - state.yaw), 0, 0.5f, 0.5f);
        pose.rotateAround(Axis.ZP.rotationDegrees(360 - state.pitch), 0, 0.5f, 0.5f);
        submitPart(collector, pose, DysonClient.EM_RAIL_GUN, state.lightCoords);

        // Animate from the continuous work timer when available, otherwise from the synced progress.
        float time = state.gameTime + state.partialTick;
        // A negative workStartedAt means no running timer, so the synced progress is used instead.
        // Otherwise elapsed ticks are capped at 120. Example: gameTime 1000, partialTick 0.5 and
        // workStartedAt 950 give 50.5.
        float visualProgress = state.workStartedAt >= 0
                ? Mth.clamp(time - state.workStartedAt, 0f, 120f)
                : state.progress;
        // Magnetic-rail ring only while the launcher is powering up.
        if (visualProgress >= 35f) {
            // Maps progress 35..120 onto charge 0..1, and intensity cubes it so the glow ramps
            // late. Example: progress 77.5 gives charge 42.5/85 = 0.5 and intensity 0.125.
            float charge = Mth.clamp((visualProgress - 35f) / 85f, 0f, 1f);
            float intensity = (float) Math.pow(charge, 3d);
            pose.pushPose();
            pose.translate(EFFECT_X, EFFECT_Y, EFFECT_Z);
            collector.submitCustomGeometry(pose, DysonRenderTypes.RAIL_ELECTRIC, (matrix, buffer) ->
                    drawChargingArcs(matrix, buffer, time, charge, intensity));
            pose.popPose();
        }

        // Whole ticks since the last shot, with no partialTick. Effects run only while this is
        // strictly between 0 and 28, and never when lastExecution is negative.
        float sinceShot = state.gameTime - state.lastExecution;
        if (state.lastExecution >= 0 && sinceShot > 0 && sinceShot < 28f) {
            float shotProgress = Mth.clamp(sinceShot / 28f, 0f, 1f);
            // shotProgress runs 0..1 over the 28 ticks. The beam starts at 320 blocks and shrinks
            // linearly, width goes from 0.16 to 0.10, and strength fades to 0. Example: sinceShot
            // 14 gives progress 0.5, length 160 and width 0.13.
            float beamLength = 160f * (2f - shotProgress * 2f);
            float beamWidth = 0.10f + 0.06f * (1f - shotProgress);
            float beamStrength = 1f - shotProgress;
            if (beamLength > 0) {
                pose.pushPose();
                pose.translate(EFFECT_X, EFFECT_Y, EFFECT_Z);
                collector.submitCustomGeometry(pose, DysonRenderTypes.RAIL_BEAM, (matrix, buffer) ->
                        drawBeam(matrix, buffer, beamLength, beamWidth, beamStrength));
                pose.popPose();
            }

            // Launch shockwave: thin ring that expands along the launch axis (local +X) with the beam.
            if (sinceShot < 6f) {
                // Radius grows from 0.20 to 1.10 over the first 6 ticks. Example: sinceShot 3
                // gives 0.65.
                float ringRadius = 0.20f + 0.90f * (sinceShot / 6f);
                pose.pushPose();
                pose.translate(EFFECT_X, EFFECT_Y, EFFECT_Z);
                collector.submitCustomGeometry(pose, DysonRenderTypes.RAIL_ELECTRIC, (matrix, buffer) ->
                        drawShockwave(matrix, buffer, ringRadius));
                pose.popPose();
            }

            // Projectile starts at local +0.75 and travels +0.5..+1000.5 along the launch axis.
            float distance = 0.5f + shotProgress * 1000f;
            pose.pushPose();
            pose.translate(0.75f + distance, -0.1f, 0f);
            // Uses the packed full-bright light value, so the projectile stays lit whatever the
            // light at the block.
            submitPart(collector, pose, DysonClient.EM_RAIL_PROJECTILE, 15728880);
            collector.submitCustomGeometry(pose, DysonRenderTypes.RAIL_BEAM, (matrix, buffer) ->
                    drawProjectileGlow(matrix, buffer, 0.18f, 1f));
            pose.popPose();
        }

        pose.popPose();
    }

    // --- Magnetic launch rail effects ---

    // Zigzag magnetic rings stacked along the launch axis (local +X).
    private static void drawChargingArcs(PoseStack.Pose pose, VertexConsumer buffer, float time, float charge, float intensity) {
        // Ring count grows with charge up to 38, spaced 0.05 apart. Example: charge 0.5 gives 19
        // rings reaching 0.9 along the axis. Each segment emits one vertex pair.
        int rings = (int) (38f * charge);
        int segments = 7;
        float baseRadius = 0.62f + 0.05f * Mth.sin(time * 0.2f);
        float jitter = 0.05f;
        // Fade the charge in as it powers up.
        float alpha = Math.min(1f, (60f + 195f * intensity) / 255f);
        for (int ring = 0; ring < rings; ring++) {
            float longitudinal = 0.05f * ring;
            // Each segment jitters in place around its ring.
            for (int segment = 0; segment < segments; segment++) {
                // The level's random float is drawn anew for every segment each frame, so the arcs
                // flicker rather than hold a fixed shape. With no client level, the offset is a
                // constant 3.
                float seed = segment * 17f + ring * 31f
                        + (Minecraft.getInstance().level == null ? 0.5f : Minecraft.getInstance().level.getRandom().nextFloat()) * 6f;
                float firstAngle = (float) Math.toRadians(segment * (360f / segments) + Mth.sin((time + seed) * 0.6f) * 20f);
                float secondAngle = firstAngle + (float) Math.toRadians(10f + Mth.sin((time + seed * 1.37f) * 0.9f) * 12f);
                float firstRadius = baseRadius + Mth.sin((time + seed) * 0.8f) * jitter;
                float secondRadius = baseRadius + 0.07f + Mth.sin((time + seed * 0.77f) * 0.8f) * jitter;
                float spray = 1f + 0.04f * intensity;
                float y1 = Mth.cos(firstAngle) * firstRadius * spray, z1 = Mth.sin(firstAngle) * firstRadius * spray;
                float y2 = Mth.cos(secondAngle) * secondRadius * spray, z2 = Mth.sin(secondAngle) * secondRadius * spray;
                electricVertex(buffer, pose, longitudinal, y1, z1, 0.39215687f, 0.78431374f, 1f, alpha);
                electricVertex(buffer, pose, longitudinal + 0.12f, y2, z2, 0.39215687f, 0.78431374f, 1f, alpha);
            }
        }
    }

    private static void electricVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z, float r, float g, float b, float alpha) {
        buffer.addVertex(pose, x, y, z).setColor(r, g, b, alpha);
    }

    // Two crossed quads along the launch axis (local +X).
    private static void drawBeam(PoseStack.Pose pose, VertexConsumer buffer, float length, float halfWidth, float alpha) {
        // One quad lies in the XY plane and one in the XZ plane, crossing on the axis so the beam
        // shows from any side. The caller passes its beam width here as the half-width.
        quad(buffer, pose, 0f, -halfWidth, 0f, length, -halfWidth, 0f, length, halfWidth, 0f, 0f, halfWidth, 0f, alpha);
        quad(buffer, pose, 0f, 0f, -halfWidth, length, 0f, -halfWidth, length, 0f, halfWidth, 0f, 0f, halfWidth, alpha);
    }

    // A thin expanding shockwave ring repeated along the launch axis (+X).
    private static void drawShockwave(PoseStack.Pose pose, VertexConsumer buffer, float radius) {
        // Seven copies of the ring, spaced 0.5 apart along +X. Each copy is 32 chords, each
        // emitted as a start and end vertex pair at full white.
        final int segments = 32;
        for (int depth = 0; depth < 7; depth++) {
            float longitudinal = depth * 0.5f;
            for (int i = 0; i < segments; i++) {
                float a0 = 6.2831855f * i / segments;
                float a1 = 6.2831855f * (i + 1) / segments;
                float y0 = Mth.cos(a0) * radius, z0 = Mth.sin(a0) * radius;
                float y1 = Mth.cos(a1) * radius, z1 = Mth.sin(a1) * radius;
                electricVertex(buffer, pose, longitudinal, y0, z0, 1f, 1f, 1f, 1f);
                electricVertex(buffer, pose, longitudinal, y1, z1, 1f, 1f, 1f, 1f);
            }
        }
    }

    // Two perpendicular glow quads around the projectile.
    private static void drawProjectileGlow(PoseStack.Pose pose, VertexConsumer buffer, float size, float alpha) {
        // Same crossed-plane layout as the beam, but a square of half-size `size` centred on the
        // projectile.
        quad(buffer, pose, -size, -size, 0f, size, -size, 0f, size, size, 0f, -size, size, 0f, alpha);
        quad(buffer, pose, -size, 0f, -size, size, 0f, -size, size, 0f, size, -size, 0f, size, alpha);
    }

    /**
     * Corners are emitted in the order a, b, c, d, so callers must pass them around the quad's
     * edge. Colour is fixed, and only alpha varies.
     */
    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float alpha) {
        emit(buffer, pose, ax, ay, az, 0.9f, 1f, 1f, alpha);
        emit(buffer, pose, bx, by, bz, 0.9f, 1f, 1f, alpha);
        emit(buffer, pose, cx, cy, cz, 0.9f, 1f, 1f, alpha);
        emit(buffer, pose, dx, dy, dz, 0.9f, 1f, 1f, alpha);
    }

    private static void emit(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z, float r, float g, float b, float a) {
        buffer.addVertex(pose, x, y, z).setColor(r, g, b, a);
    }

    private static void submitPart(
            final SubmitNodeCollector collector,
            final PoseStack pose,
            final StandaloneModelKey<BlockStateModelPart> key,
            final int light
    ) {
        BlockStateModelPart model = Minecraft.getInstance().getModelManager().getStandaloneModel(key);
        // A missing standalone model is skipped rather than drawn, so an unloaded model only hides
        // that part.
        if (model != null) {
            collector.submitBlockModel(pose, RenderTypes.solidMovingBlock(), List.of(model),
                    new int[0], light, OverlayTexture.NO_OVERLAY, 0);
        }
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(final EMRailEjectorBlockEntity blockEntity) {
        // Widens the block's box by 72 horizontally and 4 vertically so the view culler keeps the
        // renderer active when the block itself is out of view.
        return new AABB(blockEntity.getBlockPos()).inflate(72, 4, 72);
    }
}
