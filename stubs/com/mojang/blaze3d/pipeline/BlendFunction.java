// Stand-in for Blaze3D's BlendFunction: only what this project calls.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String source, String destination) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
    public static final BlendFunction ADDITIVE = new BlendFunction("ONE", "ONE");
}
