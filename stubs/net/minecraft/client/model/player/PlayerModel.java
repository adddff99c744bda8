// Stand-in for Minecraft's PlayerModel: only what this project calls.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public record PlayerModel(ModelPart root, boolean slim) {
    /**
     * Sets only which parts are visible and poses no limbs, unlike the game's model.
     */
    public void setupAnim(AvatarRenderState state) {
        for (String part : new String[]{"body", "right_arm", "left_arm", "right_leg", "left_leg"}) root.getChild(part).visible = !state.isSpectator;
        root.getChild("hat").visible = state.showHat;
        root.getChild("jacket").visible = state.showJacket && !state.isSpectator;
        root.getChild("left_pants").visible = state.showLeftPants && !state.isSpectator;
        root.getChild("right_pants").visible = state.showRightPants && !state.isSpectator;
        root.getChild("left_sleeve").visible = state.showLeftSleeve && !state.isSpectator;
        root.getChild("right_sleeve").visible = state.showRightSleeve && !state.isSpectator;
    }
}
