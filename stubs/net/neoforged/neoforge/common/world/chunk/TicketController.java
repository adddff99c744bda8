// Stand-in for NeoForge's TicketController: only what this project calls.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public class TicketController {
    private final Identifier id;

    public TicketController(Identifier id) { this.id = id; }

    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!RegisterTicketControllersEvent.CONTROLLERS.contains(this)) throw new IllegalStateException("Ticket controller " + id + " was not registered");
        return level.getChunkSource().updateForcedTicket(id, owner.immutable(), chunkX, chunkZ, add, ticking);
    }
}
