// Stand-in for Minecraft's LocalPlayer: only what this project calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.Loopback;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void closeContainer() {
        // Closes the server menu directly, where the game sends a close packet.
        ServerPlayer server = Loopback.serverPlayer();
        if (server != null && containerMenu != inventoryMenu && server.containerMenu.containerId == containerMenu.containerId) Loopback.closeMenu(server);
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
