/*
 * Stores logistics links as world saved data, keeping one map keyed by packed block position and a
 * second grouping the same links by network id in insertion order. Every change goes through put
 * or remove so both maps, the per-network list cache and the dirty flag stay in step. The codec
 * saves only the position map's values as a flat list and rebuilds both indexes by replaying them
 * on load.
 */
package com.zenlenor.dysoncubeproject.logistics;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Persistent network membership and routing masks of logistics links, indexed by position and by network. */
public final class LogisticsSavedData extends SavedData {

    /**
     * pos is a BlockPos packed with asLong; mask holds RoutingCategory bits, so the codec accepts
     * only 0 to 7.
     */
    public record Link(String network, long pos, String machine, boolean railgun, int mask) {
        public static final Codec<Link> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("network").forGetter(Link::network),
                Codec.LONG.fieldOf("pos").forGetter(Link::pos),
                Codec.STRING.fieldOf("machine").forGetter(Link::machine),
                Codec.BOOL.fieldOf("railgun").forGetter(Link::railgun),
                Codec.intRange(0, 7).fieldOf("mask").forGetter(Link::mask)
        ).apply(i, Link::new));
        public BlockPos blockPos() {
            return BlockPos.of(pos);
        }
    }

    /**
     * Only the byPos values are written; byNetwork and the cache are rebuilt in the constructor.
     */
    private static final Codec<LogisticsSavedData> CODEC = Link.CODEC.listOf()
            .xmap(LogisticsSavedData::new, d -> List.copyOf(d.byPos.values()));
    private static final SavedDataType<LogisticsSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("dysoncubeproject", "logistics"),
            () -> new LogisticsSavedData(List.of()),
            CODEC
    );

    private final Map<Long, Link> byPos = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<Long, Link>> byNetwork = new HashMap<>();
    /**
     * Immutable snapshots returned by links(); any change to a network drops its entry so the next
     * call rebuilds it.
     */
    private final Map<String, List<Link>> cachedLists = new HashMap<>();

    private LogisticsSavedData(List<Link> links) {
        links.forEach(this::putInternal);
    }

    public static LogisticsSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Link at(BlockPos pos) {
        return byPos.get(pos.asLong());
    }

    /**
     * Returns an immutable copy, so callers such as removeNetwork can mutate the data while
     * iterating it; an unknown network caches an empty list.
     */
    public List<Link> links(String network) {
        return cachedLists.computeIfAbsent(network, key -> {
            LinkedHashMap<Long, Link> entries = byNetwork.get(key);
            return entries == null ? List.of() : List.copyOf(entries.values());
        });
    }

    public int size(String network) {
        LinkedHashMap<Long, Link> entries = byNetwork.get(network);
        return entries == null ? 0 : entries.size();
    }

    /**
     * Updates the indexes without marking dirty, so loading through the constructor does not flag
     * the data as changed.
     */
    private void putInternal(Link link) {
        cachedLists.remove(link.network());
        byPos.put(link.pos(), link);
        byNetwork.computeIfAbsent(link.network(), key -> new LinkedHashMap<>()).put(link.pos(), link);
    }

    /**
     * Removing first clears any existing link at that position, including one from another
     * network, so a position never sits in two networks.
     */
    public void put(Link link) {
        remove(link.pos());
        putInternal(link);
        setDirty();
    }

    /**
     * Drops the network's group once it is empty, so size() and links() treat it as unknown.
     */
    public void remove(long pos) {
        Link old = byPos.remove(pos);
        if (old == null) return;
        cachedLists.remove(old.network());
        LinkedHashMap<Long, Link> entries = byNetwork.get(old.network());
        entries.remove(pos);
        if (entries.isEmpty()) {
            byNetwork.remove(old.network());
        }
        setDirty();
    }

    public void removeNetwork(String network) {
        for (Link link : links(network)) {
            remove(link.pos());
        }
    }
}
