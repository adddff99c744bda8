// Stand-in for Minecraft's Services: only what this project calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.Optional;

public record Services(ProfileResolver profileResolver) {
    public interface ProfileResolver {
        Optional<GameProfile> fetchByName(String name);
    }
}
