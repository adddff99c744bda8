/*
 * Draws a placed Player Anchor as a near full-size player figure on its pedestal, wearing the
 * owner's skin and turned toward the block's facing. extractRenderState copies the skin, yaw and a
 * tick-based age from the block entity into the render state. submit then picks the slim or wide
 * model, poses it, places it and draws it. The bounding box reaches past the block's cell to cover
 * the figure.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlock;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorBlockEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class PlayerAnchorRenderer implements BlockEntityRenderer<PlayerAnchorBlockEntity, PlayerAnchorRenderState> {
	private static final float PEDESTAL_HEIGHT = 0.1875F;

	private final PlayerModel wideModel;
	private final PlayerModel slimModel;
	private final PlayerSkinRenderCache skinCache;

	public PlayerAnchorRenderer(BlockEntityRendererProvider.Context context) {
		this.wideModel = new PlayerModel(context.entityModelSet().bakeLayer(ModelLayers.PLAYER), false);
		this.slimModel = new PlayerModel(context.entityModelSet().bakeLayer(ModelLayers.PLAYER_SLIM), true);
		this.skinCache = context.playerSkinRenderCache();
	}

	@Override
	public PlayerAnchorRenderState createRenderState() {
		return new PlayerAnchorRenderState();
	}

	@Override
	public void extractRenderState(PlayerAnchorBlockEntity blockEntity, PlayerAnchorRenderState state, float partialTicks, Vec3 cameraPosition,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
		// With no owner profile the default skin is used; otherwise the skin cache resolves the
		// owner's skin.
		state.skin = blockEntity.ownerProfile() == null ? DefaultPlayerSkin.getDefaultSkin() : skinCache.getOrDefault(blockEntity.ownerProfile()).playerSkin();
		state.yaw = blockEntity.getBlockState().getValue(PlayerAnchorBlock.FACING).toYRot();
		state.avatar.skin = state.skin;
		// Game time wraps every 24000 ticks before partial ticks are added: a game time of 48010
		// with partialTicks 0.5 gives 10.5. Without a level only the partial tick is used.
		state.avatar.ageInTicks = blockEntity.getLevel() == null ? partialTicks : blockEntity.getLevel().getGameTime() % 24000L + partialTicks;
		// Every outer skin layer is switched on each time the state is filled.
		state.avatar.showHat = true;
		state.avatar.showJacket = true;
		state.avatar.showLeftPants = true;
		state.avatar.showRightPants = true;
		state.avatar.showLeftSleeve = true;
		state.avatar.showRightSleeve = true;
		state.avatar.isSpectator = false;
	}

	@Override
	public void submit(PlayerAnchorRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		PlayerModel model = state.skin.model() == PlayerModelType.SLIM ? slimModel : wideModel;
		model.setupAnim(state.avatar);

		poseStack.pushPose();
		poseStack.translate(0.5F, PEDESTAL_HEIGHT, 0.5F);
		// Negating the facing yaw turns the figure; facing east gives a toYRot of 270 and a
		// rotation of -270 degrees.
		poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
		// With the translate below, a foot at model y 1.5 lands about 0.19 above the block base
		// and the head top at model y -0.5 near 2.06, so the figure stands roughly two blocks
		// tall.
		poseStack.scale(-0.9375F, -0.9375F, 0.9375F);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		// Passing breakProgress lets the block-breaking crack overlay draw on the figure as well.
		submitNodeCollector.submitModel(model, state.avatar, poseStack, state.skin.body().texturePath(), state.lightCoords, OverlayTexture.NO_OVERLAY, 0, state.breakProgress);
		poseStack.popPose();
	}

	/**
	 * Returns true for every anchor, since the figure rises above its own block.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public AABB getRenderBoundingBox(PlayerAnchorBlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		// Spans half a block past each horizontal side and 2.25 blocks up, enough to hold the
		// figure whose head reaches about 2.06.
		return new AABB(pos.getX() - 0.5, pos.getY(), pos.getZ() - 0.5, pos.getX() + 1.5, pos.getY() + 2.25, pos.getZ() + 1.5);
	}
}
