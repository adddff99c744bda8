// Stand-in for Minecraft's ServerChunkCache: only what this project calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public static final int SPAWN_RADIUS = 10;
    private final Set<Ticket> tickets = new HashSet<>();
    private final Map<Long, Integer> forced = new HashMap<>();

    /**
     * Only chunks within SPAWN_RADIUS of chunk 0,0 or under a forced ticket count as loaded; in
     * Minecraft players load chunks too.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= SPAWN_RADIUS && Math.abs(chunkZ) <= SPAWN_RADIUS || forced.containsKey(ChunkPos.pack(chunkX, chunkZ));
    }

    public boolean updateForcedTicket(Object controller, Object owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Ticket ticket = new Ticket(controller, owner, ChunkPos.pack(chunkX, chunkZ), ticking);
        if (!(add ? tickets.add(ticket) : tickets.remove(ticket))) return false;
        forced.merge(ticket.chunk(), add ? 1 : -1, (a, b) -> a + b == 0 ? null : a + b);
        return true;
    }

    private record Ticket(Object controller, Object owner, long chunk, boolean ticking) {}
}
