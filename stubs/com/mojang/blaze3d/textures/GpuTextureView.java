// Stand-in for Blaze3D's GpuTextureView: only what this project calls.
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.platform.NativeImage;

public record GpuTextureView(NativeImage image) {
}
