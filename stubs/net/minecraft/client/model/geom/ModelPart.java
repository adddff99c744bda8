// Stand-in for Minecraft's ModelPart: only what this project calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class ModelPart {
    public boolean visible = true;
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void getExtentsForGui(PoseStack poseStack, Consumer<Vector3fc> output) {
        if (!visible) return;
        // Parts have no pivot or rotation here, so the corners use only the stack's pose, unlike
        // the game's parts.
        for (float[] c : cubes) for (int corner = 0; corner < 8; corner++) {
            float x = c[(corner & 1) * 3], y = c[1 + (corner & 2) / 2 * 3], z = c[2 + (corner & 4) / 4 * 3];
            output.accept(poseStack.last().pose().transformPosition(x / 16, y / 16, z / 16, new Vector3f()));
        }
        for (ModelPart child : children.values()) child.getExtentsForGui(poseStack, output);
    }
}
