// Stand-in for Minecraft's MultiPlayerGameMode: only what this project calls.
package net.minecraft.client.multiplayer;

import net.neoforged.neoforge.network.Loopback;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Loopback.clickMenuButton(containerId, buttonId);
    }
}
