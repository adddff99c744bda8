// Stand-in for Minecraft's ResolvableProfile: only what this project calls.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.UUID;

public record ResolvableProfile(GameProfile partialProfile) {
    /**
     * Here the id is required and stored as a string, while the game's codec makes the id optional
     * and writes it as an int array.
     */
    public static final Codec<ResolvableProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(profile -> profile.partialProfile.id().toString()),
            Codec.STRING.optionalFieldOf("name", "").forGetter(profile -> profile.partialProfile.name())
    ).apply(instance, (id, name) -> new ResolvableProfile(new GameProfile(UUID.fromString(id), name))));

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(new GameProfile(id, ""));
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }
}
