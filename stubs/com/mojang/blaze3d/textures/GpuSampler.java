// Stand-in for Blaze3D's GpuSampler: only what this project calls.
package com.mojang.blaze3d.textures;

public record GpuSampler(boolean repeat, FilterMode filter) {
}
