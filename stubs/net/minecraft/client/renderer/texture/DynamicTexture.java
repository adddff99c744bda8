// Stand-in for Minecraft's DynamicTexture: only what this project calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Supplier;

public class DynamicTexture implements AutoCloseable {
    private final GpuTextureView view;

    /**
     * The label is ignored here; Minecraft uses it to name the GPU texture.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) { view = new GpuTextureView(pixels); }

    public GpuTextureView getTextureView() { return view; }

    @Override public void close() { view.image().close(); }
}
