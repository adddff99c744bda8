// Stand-in for Blaze3D's RenderSystem: only what this project calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    public static final class SamplerCache {
        /**
         * Builds a new sampler each call; the game's cache reuses shared ones.
         */
        public GpuSampler getRepeat(FilterMode filter) { return new GpuSampler(true, filter); }
    }
}
