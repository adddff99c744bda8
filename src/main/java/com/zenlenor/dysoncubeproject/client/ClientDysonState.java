/*
 * Keeps the client's latest copy of the synced sphere data as one immutable snapshot in a volatile
 * field. handleSync builds a new Snapshot from each payload on the main thread through the payload
 * context's work queue, current() gives readers that snapshot, and logging out puts EMPTY back.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.DysonNetwork;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientDysonState {
    public static final Snapshot EMPTY = new Snapshot("", 0, 0, 0, 0, 0);
    private static volatile Snapshot current = EMPTY;

    private ClientDysonState() {
    }

    public static Snapshot current() {
        return current;
    }

    public static void handleSync(DysonNetwork.SphereSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> current = new Snapshot(
            payload.sphereId(),
            payload.beams(),
            payload.solarPanels(),
            payload.targetSolarPanels(),
            payload.storedPower(),
            payload.lastConsumedPower()
        ));
    }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        current = EMPTY;
    }

    public record Snapshot(String sphereId,
                           int beams,
                           int solarPanels,
                           int targetSolarPanels,
                           long storedPower,
                           long lastConsumedPower) {
        public float progress() {
            // A target of zero or less gives 0 instead of dividing by zero. For example, 30 of 40
            // panels gives 0.75, and 50 of 40 is capped at 1.0.
            return this.targetSolarPanels <= 0 ? 0.0F : Math.min(1.0F, (float) this.solarPanels / this.targetSolarPanels);
        }
    }
}
