/*
 * Opens the sphere browser screen and fills it from server replies. open and openForController
 * show an empty browser at once and send a request to the server. handleSync runs on the main
 * thread and updates the browser when it is the current screen. When another screen is showing, a
 * reply only creates a new browser while the opening flag from open is set, and each reply clears
 * that flag.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.DysonNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class DysonSphereBrowserClient {
    private static boolean opening;

    private DysonSphereBrowserClient() {
    }

    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        // The flag is set before the container closes and a request goes out, so a reply arriving
        // while a different screen is showing can still bring up the browser.
        opening = true;
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        minecraft.setScreen(new DysonSphereBrowserScreen(List.of()));
        ClientPacketDistributor.sendToServer(new DysonNetwork.BrowserRequestPayload());
    }

    public static void handleSync(DysonNetwork.BrowserSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = minecraft.screen;
            if (screen instanceof DysonSphereBrowserScreen browser) {
                browser.updateSpheres(payload.spheres());
            } else if (opening) {
                minecraft.setScreen(new DysonSphereBrowserScreen(payload.spheres()));
            }
            opening = false;
        });
    }

    /**
     * Keeps the logistics screen as the browser's parent and leaves the opening flag untouched, so
     * a reply arriving after the user has left this browser does not reopen it unless an earlier
     * open() request is still pending.
     */
    public static void openForController(LogisticsScreen parent) {
        Minecraft.getInstance().setScreen(new DysonSphereBrowserScreen(List.of(), parent));
        ClientPacketDistributor.sendToServer(new DysonNetwork.BrowserRequestPayload());
    }
}
