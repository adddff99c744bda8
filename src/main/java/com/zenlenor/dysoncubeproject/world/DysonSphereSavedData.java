/*
 * Stores every sphere keyed by a normalized id, plus which sphere each player is subscribed to, in
 * the overworld's saved-data storage whichever dimension asks. Each player has a personal sphere
 * keyed by their UUID string, created and claimed on demand. A player with no subscription entry
 * uses that personal sphere. Mutating methods check ownership and access through DysonSphere,
 * update the subscription map to match, and mark the data dirty so it is saved. On first access,
 * data in a file at the unnamespaced location is migrated.
 */
package com.zenlenor.dysoncubeproject.world;

import com.zenlenor.dysoncubeproject.DysonCubeProject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.jspecify.annotations.Nullable;

public final class DysonSphereSavedData extends SavedData {

    private static final Codec<Map<String, DysonSphere>> SPHERES_CODEC = Codec.unboundedMap(Codec.STRING, DysonSphere.CODEC);
    private static final Codec<Map<String, String>> SUBSCRIPTIONS_CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING);
    /**
     * Both maps are optional, so a payload missing either key decodes to an empty map.
     */
    private static final Codec<DysonSphereSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            SPHERES_CODEC.optionalFieldOf("spheres", Map.of()).forGetter(data -> data.spheres),
            SUBSCRIPTIONS_CODEC.optionalFieldOf("subscribedPlayers", Map.of()).forGetter(data -> data.subscribedPlayers)
    ).apply(instance, DysonSphereSavedData::new));

    /**
     * The no-arg constructor is the factory used when no saved data exists yet.
     */
    private static final SavedDataType<DysonSphereSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("dysoncubeproject", "dyson_sphere_progress"),
            DysonSphereSavedData::new,
            CODEC
    );

    private final Map<String, DysonSphere> spheres;
    private final Map<String, String> subscribedPlayers;

    public DysonSphereSavedData() {
        this(Map.of(), Map.of());
    }

    private DysonSphereSavedData(Map<String, DysonSphere> spheres, Map<String, String> subscribedPlayers) {
        // The copies are mutable, whereas Map.of() is not; every mutator depends on this.
        this.spheres = new HashMap<>(spheres);
        this.subscribedPlayers = new HashMap<>(subscribedPlayers);
    }

    /**
     * Returns null off the server or when the overworld is absent. Lookup order is existing data,
     * then legacy migration, then a fresh empty instance.
     */
    public static @Nullable DysonSphereSavedData get(Level level) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        ServerLevel overworld = serverLevel.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return null;
        }
        SavedDataStorage storage = overworld.getDataStorage();
        DysonSphereSavedData current = storage.get(TYPE);
        if (current != null) {
            return current;
        }

        DysonSphereSavedData legacy = loadLegacyData(overworld, storage);
        if (legacy != null) {
            // Registering the migrated data under TYPE means later calls return it from
            // storage.get, so the legacy file is not parsed again. The file itself is left on
            // disk.
            storage.set(TYPE, legacy);
            return legacy;
        }
        return storage.computeIfAbsent(TYPE);
    }

    private static @Nullable DysonSphereSavedData loadLegacyData(ServerLevel overworld, SavedDataStorage storage) {
        Path legacyPath = overworld.getServer()
                .getWorldPath(LevelResource.ROOT)
                .resolve("data")
                .resolve("dyson_sphere_progress.dat");
        if (!Files.isRegularFile(legacyPath)) {
            return null;
        }

        try {
            CompoundTag root = storage.readTagFromDisk(
                    legacyPath,
                    null,
                    SharedConstants.getCurrentVersion().dataVersion().version()
            );
            // The legacy payload sits under a "data" key and is decoded with the same CODEC as
            // current saves.
            Tag dataTag = root.get("data");
            if (dataTag == null) {
                DysonCubeProject.LOGGER.error("Legacy Dyson Cube save has no data payload: {}", legacyPath);
                return null;
            }
            RegistryOps<Tag> ops = overworld.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            // resultOrPartial logs the error but still returns a partial decode when one exists,
            // so partly broken saves can migrate. A complete failure yields null.
            DysonSphereSavedData migrated = CODEC.parse(ops, dataTag)
                    .resultOrPartial(error -> DysonCubeProject.LOGGER.error(
                            "Failed to migrate legacy Dyson Cube save '{}': {}",
                            legacyPath,
                            error
                    ))
                    .orElse(null);
            if (migrated != null) {
                DysonCubeProject.LOGGER.info("Migrated legacy Dyson Cube save to the namespaced 26.1 format; retained {} as a backup", legacyPath);
            }
            return migrated;
        } catch (IOException exception) {
            DysonCubeProject.LOGGER.error("Failed to read legacy Dyson Cube save '{}': {}", legacyPath, exception);
            return null;
        }
    }

    /**
     * These return the live maps, so callers that mutate them must call setDirty themselves.
     */
    public Map<String, DysonSphere> spheres() {
        return this.spheres;
    }

    public Map<String, String> subscriptions() {
        return this.subscribedPlayers;
    }

    public DysonSphere getOrCreate(String sphereId) {
        // Neither normalizes the key of an existing entry nor marks the data dirty.
        return this.spheres.computeIfAbsent(normalizeSphereId(sphereId), ignored -> new DysonSphere());
    }

    public DysonSphere ensurePersonalSphere(UUID playerId, String playerName) {
        // claimOwner only takes effect if the sphere is unowned. The data is marked dirty on every
        // call, even when nothing changed.
        DysonSphere sphere = getOrCreate(playerId.toString());
        sphere.claimOwner(playerId, playerName);
        this.setDirty();
        return sphere;
    }

    /**
     * Falls back to the personal sphere when the subscribed sphere is missing or no longer usable,
     * for example after it went private, and drops the stale subscription.
     */
    public String usableSphereId(UUID playerId, String playerName) {
        String personalId = playerId.toString();
        this.ensurePersonalSphere(playerId, playerName);
        String selected = this.subscribedSphere(playerId);
        DysonSphere sphere = this.spheres.get(selected);
        if (sphere != null && sphere.canUse(playerId)) {
            return selected;
        }
        this.subscribedPlayers.remove(playerId.toString());
        this.setDirty();
        return personalId;
    }

    public boolean joinSphere(UUID playerId, String playerName, String requestedSphereId) {
        this.ensurePersonalSphere(playerId, playerName);
        String sphereId = normalizeSphereId(requestedSphereId);
        DysonSphere sphere = this.spheres.get(sphereId);
        if (sphere == null) {
            return false;
        }

        // Public spheres add the player, and an invitation is accepted if one is pending.
        // Otherwise the join only succeeds if the player can already use the sphere; a pending
        // join request is not enough.
        if (sphere.access() == SphereAccess.PUBLIC) {
            sphere.joinPublic(playerId);
        } else if (sphere.isInvited(playerId)) {
            sphere.acceptInvitation(playerId);
        }
        if (!sphere.canUse(playerId)) {
            return false;
        }
        // The subscription is recorded only after canUse passes.
        this.subscribedPlayers.put(playerId.toString(), sphereId);
        this.setDirty();
        return true;
    }

    public void returnToPersonal(UUID playerId, String playerName) {
        this.ensurePersonalSphere(playerId, playerName);
        this.subscribedPlayers.remove(playerId.toString());
        this.setDirty();
    }

    public boolean requestJoin(UUID playerId, String sphereId) {
        DysonSphere sphere = this.spheres.get(normalizeSphereId(sphereId));
        if (sphere != null && sphere.requestJoin(playerId)) {
            this.setDirty();
            return true;
        }
        return false;
    }

    public boolean invite(UUID ownerId, String sphereId, UUID invitedId) {
        DysonSphere sphere = this.spheres.get(normalizeSphereId(sphereId));
        if (sphere != null && sphere.isOwner(ownerId) && sphere.invite(invitedId)) {
            this.setDirty();
            return true;
        }
        return false;
    }

    public boolean acceptRequest(UUID ownerId, String sphereId, UUID requesterId) {
        String normalized = normalizeSphereId(sphereId);
        DysonSphere sphere = this.spheres.get(normalized);
        if (sphere != null && sphere.isOwner(ownerId) && sphere.acceptRequest(requesterId)) {
            // An accepted requester is switched to the sphere at once.
            this.subscribedPlayers.put(requesterId.toString(), normalized);
            this.setDirty();
            return true;
        }
        return false;
    }

    public boolean acceptInvitation(UUID invitedId, String playerName, String sphereId) {
        this.ensurePersonalSphere(invitedId, playerName);
        DysonSphere sphere = this.spheres.get(normalizeSphereId(sphereId));
        if (sphere != null && sphere.acceptInvitation(invitedId)) {
            this.subscribedPlayers.put(invitedId.toString(), normalizeSphereId(sphereId));
            this.setDirty();
            return true;
        }
        return false;
    }

    public boolean setAccess(UUID ownerId, String sphereId, SphereAccess access) {
        String normalized = normalizeSphereId(sphereId);
        DysonSphere sphere = this.spheres.get(normalized);
        if (sphere != null && sphere.isOwner(ownerId)) {
            sphere.setAccess(access);
            if (access == SphereAccess.PRIVATE) {
                // Going private unsubscribes everyone but the owner from this sphere, so they fall
                // back to their personal sphere.
                this.subscribedPlayers.entrySet().removeIf(entry ->
                        entry.getValue().equals(normalized) && !entry.getKey().equals(ownerId.toString()));
            }
            this.setDirty();
            return true;
        }
        return false;
    }

    public String subscribedSphere(UUID playerId) {
        String playerKey = playerId.toString();
        // With no entry, the player's own UUID string is returned, which is the personal sphere
        // id.
        return this.subscribedPlayers.getOrDefault(playerKey, playerKey);
    }

    public void subscribe(UUID playerId, @Nullable String requestedSphereId) {
        String playerKey = playerId.toString();
        // Null or "-" clears the subscription.
        if (requestedSphereId == null || requestedSphereId.equals("-")) {
            this.subscribedPlayers.remove(playerKey);
        } else {
            String sphereId = normalizeSphereId(requestedSphereId);
            // Unlike joinSphere, this sets the subscription directly and creates an empty unowned
            // sphere for a new id. usableSphereId later drops the subscription if canUse fails.
            this.subscribedPlayers.put(playerKey, sphereId);
            this.getOrCreate(sphereId);
        }
        this.setDirty();
    }

    public static String normalizeSphereId(String value) {
        if (value == null) {
            // Null, empty or whitespace-only ids all map to "default".
            return "default";
        }
        String normalized = value.trim();
        if (normalized.isEmpty()) {
            return "default";
        }
        // The id is trimmed and then cut to 64 characters, so "  abc  " becomes "abc".
        return normalized.length() > 64 ? normalized.substring(0, 64) : normalized;
    }
}
