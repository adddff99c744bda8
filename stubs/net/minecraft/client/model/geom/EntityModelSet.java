// Stand-in for Minecraft's EntityModelSet: only what this project calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public final class EntityModelSet {
    private static final String[] PLAYER_PARTS = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final String[] PLAYER_LAYERS = {"hat", "jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants"};

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (!layer.equals(ModelLayers.PLAYER) && !layer.equals(ModelLayers.PLAYER_SLIM)) throw new IllegalArgumentException("No model for layer " + layer);
        float arm = layer.equals(ModelLayers.PLAYER_SLIM) ? 3 : 4, armY = arm == 3 ? 2.5F : 2;
        float[][] boxes = {{0, 0, 0, -4, -8, -4, 8, 8, 8}, {0, 0, 0, -4, 0, -2, 8, 12, 4}, {-5, armY, 0, 1 - arm, -2, -2, arm, 12, 4},
            {5, armY, 0, -1, -2, -2, arm, 12, 4}, {-1.9F, 12, 0, -2, 0, -2, 4, 12, 4}, {1.9F, 12, 0, -2, 0, -2, 4, 12, 4}};
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (int i = 0; i < boxes.length; i++) {
            float[] b = boxes[i];
            for (float grow : new float[]{0, i == 0 ? 0.5F : 0.25F}) {
                float[] cube = {b[3] - grow, b[4] - grow, b[5] - grow, b[3] + b[6] + grow, b[4] + b[7] + grow, b[5] + b[8] + grow};
                parts.put((grow == 0 ? PLAYER_PARTS : PLAYER_LAYERS)[i], new ModelPart(new Vector3f(b[0], b[1], b[2]), List.<float[]>of(cube), Map.of()));
            }
        }
        return new ModelPart(new Vector3f(), List.of(), parts);
    }
}
