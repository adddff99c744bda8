// Stand-in for Minecraft's DefaultPlayerSkin: only what this project calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin DEFAULT = create("steve", PlayerModelType.WIDE);

    public static PlayerSkin getDefaultSkin() { return DEFAULT; }

    public static PlayerSkin get(UUID id) {
        int index = Math.floorMod(id.hashCode(), NAMES.length * 2);
        return create(NAMES[index / 2], index % 2 == 0 ? PlayerModelType.SLIM : PlayerModelType.WIDE);
    }

    private static PlayerSkin create(String name, PlayerModelType model) {
        String folder = model == PlayerModelType.SLIM ? "slim" : "wide";
        return new PlayerSkin(new PlayerSkin.Texture(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/" + folder + "/" + name + ".png")), model);
    }
}
