// Stand-in for NeoForge's ExtractLevelRenderStateEvent: only what this project calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final ClientLevel level;

    public ExtractLevelRenderStateEvent(ClientLevel level) { this.level = level; }

    public ClientLevel getLevel() { return level; }
}
