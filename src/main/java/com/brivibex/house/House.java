/*
 * Holds one house's mutable state: title, owner, members, captains, pending invites, claimed
 * chunks, crest, respec state, bought claim slots, flag position and a table of remembered player
 * names. CODEC loads through the private constructor, which rebuilds the role rules on every load,
 * and saves through the private *ForCodec getters, which turn the sets into lists. The membership
 * methods keep those rules: the owner is always a member and never a captain, and every captain is
 * a member. addInvite refuses existing members, and addMember consumes any pending invite.
 */
package com.brivibex.house;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class House {
    /**
     * Saves each UUID as its standard string form.
     */
    static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final UUID SYSTEM_OWNER_UUID = new UUID(0L, 0L);
    /**
     * Only id, title and owner are required. Records lacking the other fields load with empty
     * collections, the default crest, a fresh respec state, zero extra slots and no flag.
     */
    public static final Codec<House> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(House::id),
            Codec.STRING.fieldOf("title").forGetter(House::title),
            UUID_CODEC.fieldOf("owner").forGetter(House::ownerUuid),
            Codec.unboundedMap(UUID_CODEC, Codec.STRING).optionalFieldOf("known_player_names", java.util.Map.of())
                    .forGetter(House::knownPlayerNamesForCodec),
            UUID_CODEC.listOf().optionalFieldOf("members", java.util.List.of()).forGetter(House::membersForCodec),
            UUID_CODEC.listOf().optionalFieldOf("captains", java.util.List.of()).forGetter(House::captainsForCodec),
            UUID_CODEC.listOf().optionalFieldOf("pending_invites", java.util.List.of())
                    .forGetter(House::pendingInvitesForCodec),
            ClaimedChunk.CODEC.listOf().optionalFieldOf("claimed_chunks", java.util.List.of())
                    .forGetter(House::claimedChunksForCodec),
            HouseCrest.CODEC.optionalFieldOf("crest", HouseCrest.defaultCrest()).forGetter(House::crest),
            PlayerRespecState.CODEC.optionalFieldOf("respec", new PlayerRespecState()).forGetter(House::respec),
            Codec.INT.optionalFieldOf("extra_claim_slots", 0).forGetter(House::extraClaimSlots),
            BlockPos.CODEC.optionalFieldOf("flag_pos").forGetter(House::flagPos)).apply(instance,
                    (id, title, ownerUuid, knownPlayerNames, members, captains, pendingInvites, claimedChunks, crest, respec,
                            extraClaimSlots, flagPos) ->
                    new House(
                    id,
                    title,
                    ownerUuid,
                    knownPlayerNames,
                    members,
                    captains,
                    pendingInvites,
                    claimedChunks,
                    crest,
                    respec,
                    extraClaimSlots,
                    flagPos)));

    private final String id;
    private String title;
    private UUID ownerUuid;
    private final Map<UUID, String> knownPlayerNames;
    private final Set<UUID> members;
    private final Set<UUID> captains;
    private final Set<UUID> pendingInvites;
    private final Set<ClaimedChunk> claimedChunks;
    private HouseCrest crest;
    private final PlayerRespecState respec;
    private int extraClaimSlots;
    private Optional<BlockPos> flagPos;

    /**
     * Starts a house whose only member is its owner, with no claims, invites or captains.
     */
    public House(String id, String title, UUID ownerUuid) {
        this(id, title, ownerUuid, Map.of(), List.of(ownerUuid), List.of(), List.of(), List.of(), HouseCrest.defaultCrest(),
                new PlayerRespecState(), 0, Optional.empty());
    }

    public static House systemHouse(String id, String title) {
        return new House(id, title, SYSTEM_OWNER_UUID);
    }

    /**
     * Copies each collection into a mutable, insertion-ordered one, so the immutable lists passed
     * by the codec or the public constructor can be changed later.
     */
    private House(String id, String title, UUID ownerUuid, Map<UUID, String> knownPlayerNames, List<UUID> members,
            List<UUID> captains, List<UUID> pendingInvites, List<ClaimedChunk> claimedChunks, HouseCrest crest,
            PlayerRespecState respec, int extraClaimSlots, Optional<BlockPos> flagPos) {
        this.id = id;
        this.title = title;
        this.ownerUuid = ownerUuid;
        this.knownPlayerNames = new LinkedHashMap<>(knownPlayerNames);
        this.members = new LinkedHashSet<>(members);
        // Adding the owner before trimming captains to members enforces the role rules even on
        // saved data that breaks them. For example, a saved captain list naming the owner and a
        // non-member loads as empty.
        this.members.add(ownerUuid);
        this.captains = new LinkedHashSet<>(captains);
        this.captains.remove(ownerUuid);
        this.captains.retainAll(this.members);
        this.pendingInvites = new LinkedHashSet<>(pendingInvites);
        this.claimedChunks = new LinkedHashSet<>(claimedChunks);
        this.crest = crest;
        this.respec = respec;
        // A negative saved slot count is clamped to zero.
        this.extraClaimSlots = Math.max(0, extraClaimSlots);
        // Stores an immutable copy, so a mutable BlockPos passed in cannot move the flag
        // afterwards.
        this.flagPos = flagPos.map(BlockPos::immutable);
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public UUID ownerUuid() {
        return ownerUuid;
    }

    /**
     * Returns an unmodifiable copy, so callers must go through the methods that keep the role
     * rules. Set.copyOf does not keep insertion order.
     */
    public Set<UUID> members() {
        return Set.copyOf(members);
    }

    public Set<UUID> captains() {
        return Set.copyOf(captains);
    }

    public Set<UUID> pendingInvites() {
        return Set.copyOf(pendingInvites);
    }

    /**
     * A blank stored name is treated the same as a missing one.
     */
    public Optional<String> knownPlayerName(UUID playerUuid) {
        String name = knownPlayerNames.get(playerUuid);
        return name == null || name.isBlank() ? Optional.empty() : Optional.of(name);
    }

    public Set<ClaimedChunk> claimedChunks() {
        return Set.copyOf(claimedChunks);
    }

    public HouseCrest crest() {
        return crest;
    }

    public PlayerRespecState respec() {
        return respec;
    }

    public int extraClaimSlots() {
        return extraClaimSlots;
    }

    public Optional<BlockPos> flagPos() {
        return flagPos;
    }

    public boolean isOwner(UUID playerUuid) {
        return ownerUuid.equals(playerUuid);
    }

    public boolean isMember(UUID playerUuid) {
        return members.contains(playerUuid);
    }

    public boolean isCaptain(UUID playerUuid) {
        return captains.contains(playerUuid);
    }

    /**
     * Gives ten base claims, plus five per member (the owner included), plus bought slots. For
     * example, an owner with two other members and one extra slot gets 10 + 3*5 + 1 = 26.
     */
    public int claimCapacity() {
        return 10 + members.size() * 5 + extraClaimSlots;
    }

    public void addExtraClaimSlot() {
        extraClaimSlots++;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null or blank names store nothing and return false. Other names are trimmed and cut to 64
     * characters. The method returns true only when the stored value changed, so remembering the
     * same name twice returns true and then false.
     */
    public boolean rememberPlayerName(UUID playerUuid, String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return false;
        }
        String cleanName = playerName.trim();
        if (cleanName.length() > 64) {
            cleanName = cleanName.substring(0, 64);
        }
        String previousName = knownPlayerNames.put(playerUuid, cleanName);
        return !cleanName.equals(previousName);
    }

    /**
     * Drops the new owner from the captains and makes them a member. The previous owner stays a
     * member with no special role.
     */
    public void setOwner(UUID ownerUuid) {
        captains.remove(ownerUuid);
        this.ownerUuid = ownerUuid;
        members.add(ownerUuid);
    }

    public void setCrest(HouseCrest crest) {
        this.crest = crest;
    }

    public void setFlagPos(BlockPos flagPos) {
        this.flagPos = Optional.of(flagPos.immutable());
    }

    /**
     * Clears the flag only when the given position equals the stored one. A non-matching position
     * returns false and changes nothing.
     */
    public boolean clearFlagPos(BlockPos flagPos) {
        if (this.flagPos.isPresent() && this.flagPos.get().equals(flagPos)) {
            this.flagPos = Optional.empty();
            return true;
        }
        return false;
    }

    /**
     * Returns false for an existing member and for an invite that is already pending.
     */
    public boolean addInvite(UUID playerUuid) {
        if (members.contains(playerUuid)) {
            return false;
        }
        return pendingInvites.add(playerUuid);
    }

    public boolean removeInvite(UUID playerUuid) {
        return pendingInvites.remove(playerUuid);
    }

    /**
     * Consumes the invite if one is pending. A player with no invite still becomes a member.
     */
    public void addMember(UUID playerUuid) {
        pendingInvites.remove(playerUuid);
        members.add(playerUuid);
    }

    /**
     * The owner can never be removed. For anyone else, drops any invite and captaincy first, then
     * returns whether they were a member.
     */
    public boolean removeMember(UUID playerUuid) {
        if (ownerUuid.equals(playerUuid)) {
            return false;
        }
        pendingInvites.remove(playerUuid);
        captains.remove(playerUuid);
        return members.remove(playerUuid);
    }

    /**
     * Only members other than the owner can be promoted. Returns false for anyone else, and for
     * someone who is already a captain.
     */
    public boolean addCaptain(UUID playerUuid) {
        if (ownerUuid.equals(playerUuid) || !members.contains(playerUuid)) {
            return false;
        }
        return captains.add(playerUuid);
    }

    public boolean removeCaptain(UUID playerUuid) {
        return captains.remove(playerUuid);
    }

    /**
     * Returns false when the chunk is already in this house's set.
     */
    public boolean addClaim(ClaimedChunk chunk) {
        return claimedChunks.add(chunk);
    }

    public boolean removeClaim(ClaimedChunk chunk) {
        return claimedChunks.remove(chunk);
    }

    /**
     * Lists are built in insertion order, so saving and reloading keeps the order of members,
     * captains, invites and claims.
     */
    private List<UUID> membersForCodec() {
        return List.copyOf(members);
    }

    private List<UUID> captainsForCodec() {
        return List.copyOf(captains);
    }

    private List<UUID> pendingInvitesForCodec() {
        return List.copyOf(pendingInvites);
    }

    private Map<UUID, String> knownPlayerNamesForCodec() {
        return Map.copyOf(knownPlayerNames);
    }

    private List<ClaimedChunk> claimedChunksForCodec() {
        return List.copyOf(claimedChunks);
    }
}
