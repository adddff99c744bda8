/*
 * Holds one sphere's build progress (beams and solar panels), its power buffer, and its ownership
 * and membership state, and serialises all of it through CODEC with every field optional. Beams
 * cap the panel count through a configured ratio, and both counts are clamped to config limits on
 * load and on every change. Power is produced by generatePower, which also resets the consumption
 * tally, and drained by extractPower. The access mode gates membership: invitations and join
 * requests need semi-public mode, open joining needs public mode, and switching to private removes
 * everyone but the owner.
 */
package com.zenlenor.dysoncubeproject.world;

import com.zenlenor.dysoncubeproject.DysonConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

public final class DysonSphere {

    /**
     * UUID sets are written as sorted string lists and the owner as a string that is empty when
     * there is none. Access is stored by its serialized name. On decode, malformed UUID strings
     * are dropped and unknown access names become private.
     */
    public static final Codec<DysonSphere> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("beams", 0).forGetter(DysonSphere::beams),
            Codec.INT.optionalFieldOf("solarPanels", 0).forGetter(DysonSphere::solarPanels),
            Codec.LONG.optionalFieldOf("storedPower", 0L).forGetter(DysonSphere::storedPower),
            Codec.LONG.optionalFieldOf("lastConsumedPower", 0L).forGetter(DysonSphere::lastConsumedPower),
            Codec.STRING.optionalFieldOf("owner", "").forGetter(sphere -> sphere.owner == null ? "" : sphere.owner.toString()),
            Codec.STRING.optionalFieldOf("ownerName", "").forGetter(DysonSphere::ownerName),
            Codec.STRING.optionalFieldOf("access", SphereAccess.PRIVATE.serializedName()).forGetter(sphere -> sphere.access.serializedName()),
            Codec.STRING.listOf().optionalFieldOf("members", List.of()).forGetter(sphere -> encodeUuids(sphere.members)),
            Codec.STRING.listOf().optionalFieldOf("invitations", List.of()).forGetter(sphere -> encodeUuids(sphere.invitations)),
            Codec.STRING.listOf().optionalFieldOf("joinRequests", List.of()).forGetter(sphere -> encodeUuids(sphere.joinRequests))
    ).apply(instance, DysonSphere::new));

    private int beams;
    private int solarPanels;
    private long storedPower;
    private long lastConsumedPower;
    /**
     * Stays null until claimed. Once set it is also kept in members, because both the constructor
     * and claimOwner add it and setAccess(PRIVATE) keeps it.
     */
    private @Nullable UUID owner;
    private String ownerName;
    private SphereAccess access;
    private final Set<UUID> members;
    private final Set<UUID> invitations;
    private final Set<UUID> joinRequests;

    /**
     * Passes empty strings through the decoding constructor, so a new sphere has no owner, private
     * access and no members.
     */
    public DysonSphere() {
        this(
                0,
                0,
                0L,
                0L,
                "",
                "",
                SphereAccess.PRIVATE.serializedName(),
                List.of(),
                List.of(),
                List.of()
        );
    }

    private DysonSphere(
            int beams,
            int solarPanels,
            long storedPower,
            long lastConsumedPower,
            String owner,
            String ownerName,
            String access,
            List<String> members,
            List<String> invitations,
            List<String> joinRequests
    ) {
        // Negative saved counts and power are raised to zero.
        this.beams = Math.max(0, beams);
        this.solarPanels = Math.max(0, solarPanels);
        this.storedPower = Math.max(0L, storedPower);
        this.lastConsumedPower = Math.max(0L, lastConsumedPower);
        this.owner = parseUuid(owner);
        this.ownerName = ownerName == null ? "" : ownerName;
        this.access = SphereAccess.fromSerialized(access);
        this.members = decodeUuids(members);
        this.invitations = decodeUuids(invitations);
        this.joinRequests = decodeUuids(joinRequests);
        // Adding the owner here makes memberCount include the owner even if the saved member list
        // omitted it.
        if (this.owner != null) {
            this.members.add(this.owner);
        }
        // This runs after beams is assigned because maxSolarPanels reads beams. It trims saved
        // counts that exceed the current config limits.
        this.clampToConfig();
    }

    public @Nullable UUID owner() {
        return this.owner;
    }

    public String ownerName() {
        return this.ownerName;
    }

    public SphereAccess access() {
        return this.access;
    }

    public int memberCount() {
        return this.members.size();
    }

    public boolean isOwner(UUID playerId) {
        return this.owner != null && this.owner.equals(playerId);
    }

    public boolean isMember(UUID playerId) {
        return this.isOwner(playerId) || this.members.contains(playerId);
    }

    public boolean isInvited(UUID playerId) {
        return this.invitations.contains(playerId);
    }

    public boolean hasRequested(UUID playerId) {
        return this.joinRequests.contains(playerId);
    }

    /**
     * Private allows only the owner. Semi-public allows the owner and members. Public allows
     * anyone, member or not.
     */
    public boolean canUse(UUID playerId) {
        return this.isOwner(playerId)
                || this.access == SphereAccess.PUBLIC
                || (this.access == SphereAccess.SEMI_PUBLIC && this.members.contains(playerId));
    }

    /**
     * The first claimant becomes owner, and calls by other players are ignored. A null or blank
     * name keeps the stored name.
     */
    public void claimOwner(UUID playerId, String playerName) {
        if (this.owner == null) {
            this.owner = playerId;
        }
        if (!this.owner.equals(playerId)) {
            return;
        }
        this.ownerName = playerName == null || playerName.isBlank() ? this.ownerName : playerName;
        this.members.add(playerId);
    }

    public void setAccess(SphereAccess access) {
        this.access = access;
        // Invitations, requests and extra members are only cleared when switching to private.
        // Moving between public and semi-public keeps them.
        if (access == SphereAccess.PRIVATE) {
            this.members.removeIf(member -> !member.equals(this.owner));
            this.invitations.clear();
            this.joinRequests.clear();
        }
    }

    public boolean invite(UUID playerId) {
        if (this.access != SphereAccess.SEMI_PUBLIC || this.isMember(playerId)) {
            return false;
        }
        // Any pending request from the same player is dropped, so a player is never both invited
        // and requesting.
        this.joinRequests.remove(playerId);
        return this.invitations.add(playerId);
    }

    /**
     * Fails for members, for invited players, and for duplicate requests, because Set.add returns
     * false when the player is already there.
     */
    public boolean requestJoin(UUID playerId) {
        return this.access == SphereAccess.SEMI_PUBLIC
                && !this.isMember(playerId)
                && !this.invitations.contains(playerId)
                && this.joinRequests.add(playerId);
    }

    /**
     * Depends only on a pending invitation and not on the current access mode.
     */
    public boolean acceptInvitation(UUID playerId) {
        if (!this.invitations.remove(playerId)) {
            return false;
        }
        this.members.add(playerId);
        return true;
    }

    public boolean acceptRequest(UUID playerId) {
        if (!this.joinRequests.remove(playerId)) {
            return false;
        }
        // Clears any invitation too, so that a later acceptInvitation cannot fire for a player who
        // is already a member.
        this.invitations.remove(playerId);
        this.members.add(playerId);
        return true;
    }

    public boolean joinPublic(UUID playerId) {
        if (this.access != SphereAccess.PUBLIC) {
            return false;
        }
        this.members.add(playerId);
        return true;
    }

    public long generatedPowerPerTick() {
        // Panels times the per-sail config value, saturating at Long.MAX_VALUE; it is zero if
        // either operand is non-positive.
        return saturatedMultiply(this.solarPanels, DysonConfig.POWER_PER_SAIL.get());
    }

    public int beams() {
        return this.beams;
    }

    public int solarPanels() {
        return this.solarPanels;
    }

    public long storedPower() {
        return this.storedPower;
    }

    public long lastConsumedPower() {
        return this.lastConsumedPower;
    }

    public int maxSolarPanels() {
        // The product is computed in long so it cannot overflow int. It is then capped by
        // MAX_SOLAR_PANELS. For example, 5 beams with ratio 4 and max 100 gives 20.
        long supported = (long)this.beams * DysonConfig.BEAM_TO_SOLAR_PANEL_RATIO.get();
        return (int)Math.min(DysonConfig.MAX_SOLAR_PANELS.get(), Math.min(Integer.MAX_VALUE, supported));
    }

    public int maxBeams() {
        long maximumPanels = DysonConfig.MAX_SOLAR_PANELS.get();
        long ratio = DysonConfig.BEAM_TO_SOLAR_PANEL_RATIO.get();
        // Ceiling division gives the fewest beams that support the full panel cap. For example,
        // max 100 and ratio 8 gives (100+7)/8 = 13.
        return (int)Math.min(Integer.MAX_VALUE, (maximumPanels + ratio - 1L) / ratio);
    }

    public double progress() {
        // Because panels are clamped to MAX_SOLAR_PANELS, the result normally falls between 0 and
        // 1.
        return (double)this.solarPanels / DysonConfig.MAX_SOLAR_PANELS.get();
    }

    public int addBeams(int requested) {
        // Accepts at most the remaining headroom and returns what was taken. For example, maxBeams
        // 13, beams 10 and a request of 5 gives 3. A negative request or no headroom gives 0.
        int accepted = Math.max(0, Math.min(requested, this.maxBeams() - this.beams));
        this.beams += accepted;
        return accepted;
    }

    public int addSolarPanels(int requested) {
        int accepted = Math.max(0, Math.min(requested, this.maxSolarPanels() - this.solarPanels));
        this.solarPanels += accepted;
        return accepted;
    }

    public void setBeams(int amount) {
        this.beams = Math.max(0, Math.min(amount, this.maxBeams()));
        // Fewer beams can lower the panel cap, so existing panels are trimmed to match.
        this.solarPanels = Math.min(this.solarPanels, this.maxSolarPanels());
    }

    public void setSolarPanels(int amount) {
        this.solarPanels = Math.max(0, Math.min(amount, this.maxSolarPanels()));
    }

    public void generatePower() {
        // The tally is reset here, so lastConsumedPower counts only what was extracted since the
        // last generation.
        this.lastConsumedPower = 0L;
        long generated = saturatedMultiply(this.solarPanels, DysonConfig.POWER_PER_SAIL.get());
        // Since storedPower is never negative, the min always yields generated. The buffer is
        // replaced each call rather than accumulated: stored 50 with generated 30 becomes 30.
        this.storedPower = Math.min(generated, saturatedAdd(this.storedPower, generated));
    }

    public long extractPower(long requested) {
        // A negative request is treated as zero, and the amount taken is limited to what is
        // stored.
        long extracted = Math.min(Math.max(0L, requested), this.storedPower);
        this.storedPower -= extracted;
        this.lastConsumedPower = saturatedAdd(this.lastConsumedPower, extracted);
        return extracted;
    }

    private void clampToConfig() {
        // Beams must be clamped first because the panel cap is derived from beams.
        this.beams = Math.min(this.beams, this.maxBeams());
        this.solarPanels = Math.min(this.solarPanels, this.maxSolarPanels());
    }

    private static long saturatedMultiply(long left, long right) {
        // Non-positive operands give zero, so a negative config value never produces negative
        // power.
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        // Dividing instead of multiplying detects overflow before it happens.
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    private static long saturatedAdd(long left, long right) {
        // Only positive overflow is guarded; every caller here passes non-negative values.
        if (right > 0L && left > Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    private static List<String> encodeUuids(Set<UUID> values) {
        // Sorting makes the encoded list stable regardless of HashSet iteration order.
        return values.stream().map(UUID::toString).sorted().toList();
    }

    private static Set<UUID> decodeUuids(List<String> values) {
        Set<UUID> result = new HashSet<>();
        for (String value : values) {
            UUID parsed = parseUuid(value);
            if (parsed != null) {
                result.add(parsed);
            }
        }
        return result;
    }

    /**
     * Null, blank or malformed strings give null instead of throwing.
     */
    private static @Nullable UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
