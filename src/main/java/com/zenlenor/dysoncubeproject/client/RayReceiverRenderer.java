/*
 * Draws the ray receiver block entity as a stack of standalone block models with translucent holo
 * geometry on top. extractRenderState copies a per-frame snapshot (lens pitch, partial tick, game
 * time) into a DysonMachineRenderState. submit reads only that snapshot and builds every part from
 * one PoseStack, nesting the lens rotation inside the raised plate's frame.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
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
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

public final class RayReceiverRenderer implements BlockEntityRenderer<RayReceiverBlockEntity, DysonMachineRenderState> {

    public RayReceiverRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public DysonMachineRenderState createRenderState() {
        return new DysonMachineRenderState();
    }

    @Override
    public void extractRenderState(RayReceiverBlockEntity blockEntity, DysonMachineRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        // Without a level, the block entity's own stored pitch is used; otherwise the pitch is
        // recomputed from the level and position each frame.
        state.pitch = blockEntity.getLevel() == null ? blockEntity.currentPitch() : DysonSolarTracking.receiverPitch(blockEntity.getLevel(), blockEntity.getBlockPos());
        state.partialTick = partialTicks;
        state.gameTime = blockEntity.getLevel() == null ? 0L : blockEntity.getLevel().getGameTime();
    }

    @Override
    public void submit(DysonMachineRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        submitPart(collector, pose, DysonClient.RECEIVER_BASE, state.lightCoords);
        // Everything after this sits two blocks above the base origin, including the holo geometry
        // drawn after the inner pop.
        pose.translate(0D, 2D, 0D);
        submitPart(collector, pose, DysonClient.RECEIVER_PLATE, state.lightCoords);
        pose.pushPose();
        // Inner push: the stands and lens land four blocks up and one block along Z, turned 90
        // degrees about Y, and this frame is discarded before the holo geometry.
        pose.translate(0D, 2D, 1D);
        pose.mulPose(Axis.YP.rotationDegrees(90F));
        submitPart(collector, pose, DysonClient.RECEIVER_STANDS, state.lightCoords);
        // Both turns pivot about (0, 0.55, 0.5) and add up to 90 - pitch degrees around X, so
        // pitch 90 leaves the lens at its model orientation and pitch 0 turns it a quarter turn.
        pose.rotateAround(Axis.XP.rotationDegrees(-90F), 0F, 0.55F, 0.5F);
        pose.rotateAround(Axis.XP.rotationDegrees(180F - state.pitch), 0F, 0.55F, 0.5F);
        submitPart(collector, pose, DysonClient.RECEIVER_LENS, state.lightCoords);
        pose.popPose();
        collector.submitCustomGeometry(pose, DysonRenderTypes.HOLO_HEX, (entry, buffer) -> {
            // Both boxes use fixed local coordinates in the raised frame; the first spans x and z
            // from -1 to 2, matching the three-block-wide render bounds.
            DysonWorldEffects.drawBoxTopFace(entry, buffer, -1F, 0F, -1F, 2F, 0.30F, 2F, 0.5F, 0.9F, 0.9F, 0.85F);
            DysonWorldEffects.drawBoxSideFaces(entry, buffer, 0.2499F, 0.5F, 0.2499F, 0.751F, 1.75F, 0.751F, 0.5F, 0.9F, 0.9F, 0.25F);
        });
        pose.popPose();
    }

    private static void submitPart(SubmitNodeCollector collector, PoseStack pose, StandaloneModelKey<BlockStateModelPart> key, int light) {
        BlockStateModelPart part = Minecraft.getInstance().getModelManager().getStandaloneModel(key);
        // A standalone model that the model manager does not return is skipped rather than failing
        // the frame.
        if (part != null) collector.submitBlockModel(pose, RenderTypes.solidMovingBlock(), List.of(part), new int[0], light, OverlayTexture.NO_OVERLAY, 0);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The model reaches well past its own block, so it must not be culled when that block
        // leaves the view.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(RayReceiverBlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // A column three blocks wide on X and Z, centred on the block, and six blocks tall from
        // its base.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1, pos.getX() + 2, pos.getY() + 6, pos.getZ() + 2);
    }
}
