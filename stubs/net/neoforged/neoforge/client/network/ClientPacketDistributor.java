// Stand-in for NeoForge's ClientPacketDistributor: only what this project calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.Loopback;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) { Loopback.sendToServer(payload); }
}
