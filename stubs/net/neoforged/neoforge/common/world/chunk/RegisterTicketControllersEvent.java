// Stand-in for NeoForge's RegisterTicketControllersEvent: only what this project calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.LinkedHashSet;
import java.util.Set;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    static final Set<TicketController> CONTROLLERS = new LinkedHashSet<>();

    public void register(TicketController controller) { CONTROLLERS.add(controller); }
}
