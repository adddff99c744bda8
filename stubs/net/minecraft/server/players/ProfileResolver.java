// Stand-in for Minecraft's ProfileResolver: only what this project calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Optional;

public interface ProfileResolver {
    Optional<GameProfile> fetchByName(String name);
}
