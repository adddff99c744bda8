// Stand-in for NeoForge's ServerStoppingEvent: only what this project calls.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
