// Stand-in for Minecraft's PlayerSkinRenderCache: only what this project calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerSkinRenderCache {
    private final Map<UUID, RenderInfo> cache = new HashMap<>();

    public RenderInfo getOrDefault(ResolvableProfile profile) {
        // Always gives the default skin for the id, never a fetched one.
        return cache.computeIfAbsent(profile.partialProfile().id(), id -> new RenderInfo(DefaultPlayerSkin.get(id)));
    }

    public record RenderInfo(PlayerSkin playerSkin) {
    }
}
