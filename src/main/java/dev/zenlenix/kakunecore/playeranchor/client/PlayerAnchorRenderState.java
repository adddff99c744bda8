/*
 * Holds the data copied from a Player Anchor block entity for one draw: the avatar pose, the
 * owner's skin (default until set) and the facing yaw in degrees.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerAnchorRenderState extends BlockEntityRenderState {
	public final AvatarRenderState avatar = new AvatarRenderState();
	public PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();
	public float yaw;
}
