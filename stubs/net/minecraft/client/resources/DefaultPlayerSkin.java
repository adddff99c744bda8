// Stand-in for Minecraft's DefaultPlayerSkin: only what this project calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = create("wide/steve", PlayerModelType.WIDE), ALEX = create("slim/alex", PlayerModelType.SLIM);

    public static PlayerSkin getDefaultSkin() { return STEVE; }
    /**
     * Picks Steve or Alex by the hash's lowest bit; Minecraft chooses among a larger set of
     * default skins.
     */
    public static PlayerSkin get(UUID id) { return (id.hashCode() & 1) == 0 ? ALEX : STEVE; }

    private static PlayerSkin create(String name, PlayerModelType model) {
        return new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/" + name + ".png")), model);
    }
}
