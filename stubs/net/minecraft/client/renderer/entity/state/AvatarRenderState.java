// Stand-in for Minecraft's AvatarRenderState: only what this project calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState {
    public PlayerSkin skin;
    public float ageInTicks;
    public boolean isSpectator;
    public boolean showHat, showJacket, showLeftPants, showRightPants, showLeftSleeve, showRightSleeve;
}
