// Stand-in for Minecraft's RandomSource: only what this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            public float nextFloat() { return random.nextFloat(); }
        };
    }

    float nextFloat();
}
