// Stand-in for Minecraft's EntityModelSet: only what this project calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EntityModelSet {
    private static final String[] PLAYER_PARTS = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final String[] PLAYER_LAYERS = {"hat", "jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants"};

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Only the two player layers exist here.
        if (!layer.equals(ModelLayers.PLAYER) && !layer.equals(ModelLayers.PLAYER_SLIM)) throw new IllegalArgumentException("No model for layer " + layer);
        int arm = layer.equals(ModelLayers.PLAYER_SLIM) ? 3 : 4;
        float[][] boxes = {{-4, -8, -4, 4, 0, 4}, {-4, 0, -2, 4, 12, 2}, {-4 - arm, 0, -2, -4, 12, 2}, {4, 0, -2, 4 + arm, 12, 2},
            {-4, 12, -2, 0, 24, 2}, {0, 12, -2, 4, 24, 2}};
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (int i = 0; i < boxes.length; i++) {
            float[] b = boxes[i];
            parts.put(PLAYER_PARTS[i], new ModelPart(List.<float[]>of(b), Map.of()));
            // Every overlay grows by a quarter unit on each side, while the game's hat grows by
            // half a unit.
            parts.put(PLAYER_LAYERS[i], new ModelPart(List.<float[]>of(new float[]{b[0] - 0.25F, b[1] - 0.25F, b[2] - 0.25F, b[3] + 0.25F, b[4] + 0.25F, b[5] + 0.25F}), Map.of()));
        }
        return new ModelPart(List.of(), parts);
    }
}
