/*
 * Draws the Player Anchor item as a small player figure wearing the skin of the profile stored on
 * the stack, or the default skin when there is none. extractArgument turns the stack's profile
 * component into skin render info. submit picks the slim or wide model from that skin, poses it
 * and draws it through transformPlayer, and getExtents runs the same transform for GUI bounds.
 * Unbaked is the codec-registered factory that bakes both models. One AvatarRenderState is shared
 * by all calls, and submit overwrites its skin each time.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class PlayerAnchorItemSpecialRenderer implements SpecialModelRenderer<PlayerSkinRenderCache.RenderInfo> {
	private static final float PEDESTAL_HEIGHT = 0.1875F;
	/**
	 * Works out to 0.375, so the item figure is much smaller than the 0.9375 figure drawn on a
	 * placed block.
	 */
	private static final float ITEM_PLAYER_SCALE = PEDESTAL_HEIGHT * 2.0F;

	private final PlayerModel wideModel;
	private final PlayerModel slimModel;
	private final PlayerSkinRenderCache skinCache;
	/**
	 * Reused across calls rather than created per render; only skin changes after construction.
	 */
	private final AvatarRenderState state = new AvatarRenderState();

	private PlayerAnchorItemSpecialRenderer(PlayerModel wideModel, PlayerModel slimModel, PlayerSkinRenderCache skinCache) {
		this.wideModel = wideModel;
		this.slimModel = slimModel;
		this.skinCache = skinCache;
		// All outer skin layers are switched on once, so hat, jacket, sleeves and trousers always
		// show.
		this.state.showHat = true;
		this.state.showJacket = true;
		this.state.showLeftPants = true;
		this.state.showRightPants = true;
		this.state.showLeftSleeve = true;
		this.state.showRightSleeve = true;
	}

	@Override
	public void submit(PlayerSkinRenderCache.@Nullable RenderInfo argument, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
			boolean hasFoil, int outlineColor) {
		// A null argument means the stack has no profile, so the default skin is used.
		PlayerSkin skin = argument == null ? DefaultPlayerSkin.getDefaultSkin() : argument.playerSkin();
		PlayerModel model = skin.model() == PlayerModelType.SLIM ? slimModel : wideModel;
		state.skin = skin;
		model.setupAnim(state);

		poseStack.pushPose();
		transformPlayer(poseStack);
		// The incoming overlayCoords and hasFoil are not used; the figure is drawn with no overlay
		// and no crumbling.
		submitNodeCollector.submitModel(model, state, poseStack, skin.body().texturePath(), lightCoords, OverlayTexture.NO_OVERLAY, outlineColor, null);
		poseStack.popPose();
	}

	/**
	 * Reports GUI bounds by posing the wide model with the shared state and applying the same
	 * transform used by submit.
	 */
	public void getExtents(Consumer<Vector3fc> output) {
		PoseStack poseStack = new PoseStack();
		wideModel.setupAnim(state);
		transformPlayer(poseStack);
		wideModel.root().getExtentsForGui(poseStack, output);
	}

	/**
	 * The last translate runs first on each vertex: a foot at model y 1.5 becomes -0.001, is
	 * scaled by -0.375 to 0.000375, and then rises by 0.1875. The feet end up just above the
	 * pedestal, and the 180-degree turn with the mirrored X sets which way the figure faces.
	 */
	private static void transformPlayer(PoseStack poseStack) {
		poseStack.translate(0.5F, PEDESTAL_HEIGHT, 0.5F);
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
		poseStack.scale(-ITEM_PLAYER_SCALE, -ITEM_PLAYER_SCALE, ITEM_PLAYER_SCALE);
		poseStack.translate(0.0F, -1.501F, 0.0F);
	}

	@Override
	public PlayerSkinRenderCache.@Nullable RenderInfo extractArgument(ItemStack stack) {
		ResolvableProfile profile = stack.get(DataComponents.PROFILE);
		// A stack without a profile component yields null, which submit treats as the default
		// skin.
		return profile == null ? null : skinCache.getOrDefault(profile);
	}

	/**
	 * Has no fields, so MapCodec.unit encodes it as a fixed value.
	 */
	public record Unbaked() implements SpecialModelRenderer.Unbaked<PlayerSkinRenderCache.RenderInfo> {
		public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

		public MapCodec<Unbaked> type() {
			return MAP_CODEC;
		}

		@Override
		public PlayerAnchorItemSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
			// Bakes separate wide and slim player layers so submit can match either skin model
			// type.
			return new PlayerAnchorItemSpecialRenderer(
					new PlayerModel(context.entityModelSet().bakeLayer(ModelLayers.PLAYER), false),
					new PlayerModel(context.entityModelSet().bakeLayer(ModelLayers.PLAYER_SLIM), true),
					context.playerSkinRenderCache());
		}
	}
}
