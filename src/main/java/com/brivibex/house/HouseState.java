/*
 * Stores per-world house data as Minecraft saved data: houses keyed by id, plus per-player
 * deadlines that block the house teleport home for a while. The mutating methods look up the
 * caller's house, check permissions in a fixed order and return a Result holding either success or
 * a localized error key. They call setDirty after a change so the game writes the data back. Most
 * lookups scan all houses in insertion order, so a player's house is the first one that reports
 * them as a member. The admin and world system houses are recreated whenever an instance is built
 * and cannot be deleted. The world house holds the safe-zone claims around statues, and anyone may
 * interact in those chunks.
 */
package com.brivibex.house;

import com.brivibex.text.LocalizedMessage;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class HouseState extends SavedData {
    /**
     * Key under which the level's data storage saves and loads this state, through TYPE.
     */
    public static final Identifier STATE_ID = Identifier.fromNamespaceAndPath("brivibex", "houses");
    public static final int CURRENT_SCHEMA_VERSION = 1;
    public static final int MIN_TITLE_LENGTH = 3;
    public static final int MAX_TITLE_LENGTH = 32;
    public static final String ADMIN_HOUSE_ID = "admin";
    public static final String WORLD_HOUSE_ID = "world";
    /**
     * With radius 1 each statue gets the 3 by 3 block of chunks centred on its own chunk, so 9
     * chunks.
     */
    public static final int WORLD_STATUE_SAFE_ZONE_CHUNK_RADIUS = 1;
    /**
     * Added to the current time in disableHouseTeleportHome, giving 20 seconds of lockout.
     */
    public static final long HOUSE_TELEPORT_HOME_DAMAGE_DISABLE_MILLIS = 20_000L;

    /**
     * All three fields are optional, so older or partial saves decode with defaults: the current
     * schema version, no houses and no teleport deadlines. Decoding goes through the private
     * constructor, which rebuilds the id map and re-adds the system houses.
     */
    public static final Codec<HouseState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(HouseState::schemaVersion),
        House.CODEC.listOf().optionalFieldOf("houses", List.of()).forGetter(HouseState::housesForCodec),
        Codec.unboundedMap(House.UUID_CODEC, Codec.LONG)
            .optionalFieldOf("teleport_home_disabled_until_ms", Map.of())
            .forGetter(HouseState::teleportHomeDisabledUntilForCodec)
    ).apply(instance, HouseState::new));

    /**
     * Ties the storage key, the no-argument constructor for a fresh world and the codec together,
     * and registers the data under the command-storage data-fix type.
     */
    public static final SavedDataType<HouseState> TYPE = new SavedDataType<>(
        STATE_ID,
        HouseState::new,
        CODEC,
        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    private int schemaVersion;
    /**
     * Keyed by House.id(). LinkedHashMap keeps insertion order, and the first-match searches below
     * depend on that order.
     */
    private final Map<String, House> housesById;
    /**
     * Maps a player UUID to the absolute epoch-millisecond time until which the house teleport
     * home stays disabled. Expired entries are dropped lazily when queried.
     */
    private final Map<UUID, Long> teleportHomeDisabledUntilMillis;

    public HouseState() {
        this(CURRENT_SCHEMA_VERSION, List.of(), Map.of());
    }

    /**
     * If the list holds two houses with the same id, the later one replaces the earlier. Both maps
     * are copied into mutable LinkedHashMaps because the codec and the default constructor pass
     * immutable collections.
     */
    private HouseState(int schemaVersion, List<House> houses, Map<UUID, Long> teleportHomeDisabledUntilMillis) {
        this.schemaVersion = schemaVersion;
        this.housesById = new LinkedHashMap<>();
        for (House house : houses) {
            this.housesById.put(house.id(), house);
        }
        this.teleportHomeDisabledUntilMillis = new LinkedHashMap<>(teleportHomeDisabledUntilMillis);
        // Runs after loading so that a save missing either system house still ends up with both;
        // houses already present keep their stored data.
        ensureSystemHousesPresent();
    }

    /**
     * Returns the instance cached in the level's data storage, loading it from disk or creating an
     * empty one on first access. Callers share that single object.
     */
    public static HouseState get(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(TYPE);
    }

    public int schemaVersion() {
        return this.schemaVersion;
    }

    /**
     * Snapshot copy, so callers can iterate it while the state changes, but the House objects
     * inside are the live ones.
     */
    public List<House> houses() {
        return List.copyOf(this.housesById.values());
    }

    public Optional<House> findHouse(String houseId) {
        return Optional.ofNullable(this.housesById.get(houseId));
    }

    /**
     * Membership is whatever House.isMember reports. If a player somehow belongs to two houses,
     * the one inserted first wins.
     */
    public Optional<House> findHouseForPlayer(UUID playerUuid) {
        return this.housesById.values().stream()
            .filter(house -> house.isMember(playerUuid))
            .findFirst();
    }

    /**
     * Admin actors always act on the admin system house, whatever their own membership.
     */
    public Optional<House> findHouseForAdminActor(UUID playerUuid, boolean adminActor) {
        return adminActor ? findHouse(ADMIN_HOUSE_ID) : findHouseForPlayer(playerUuid);
    }

    /**
     * Admin actors may manage the admin house. Anyone else, admins included, may manage only the
     * house they belong to.
     */
    public boolean canManageAsAdminActor(UUID playerUuid, String houseId, boolean adminActor) {
        if (adminActor && ADMIN_HOUSE_ID.equals(houseId)) {
            return true;
        }
        return findHouseForPlayer(playerUuid)
            .map(house -> house.id().equals(houseId))
            .orElse(false);
    }

    public List<House> invitesForPlayer(UUID playerUuid) {
        return this.housesById.values().stream()
            .filter(house -> house.pendingInvites().contains(playerUuid))
            .toList();
    }

    /**
     * Takes the first house, in insertion order, that has a stored name for this UUID.
     */
    public Optional<String> knownPlayerName(UUID playerUuid) {
        return this.housesById.values().stream()
            .map(house -> house.knownPlayerName(playerUuid))
            .flatMap(Optional::stream)
            .findFirst();
    }

    /**
     * Records the name only in houses where the player is a member or invited, and marks dirty
     * only when at least one house reported a change.
     */
    public void rememberPlayerName(UUID playerUuid, String playerName) {
        boolean changed = false;
        for (House house : this.housesById.values()) {
            if (!house.isMember(playerUuid) && !house.pendingInvites().contains(playerUuid)) {
                continue;
            }
            changed |= house.rememberPlayerName(playerUuid, playerName);
        }
        if (changed) {
            setDirty();
        }
    }

    /**
     * Overwrites any earlier deadline, so repeated calls extend the lockout from the latest time.
     * For example, now = 1,000 stores 21,000.
     */
    public void disableHouseTeleportHome(UUID playerUuid, long nowEpochMillis) {
        this.teleportHomeDisabledUntilMillis.put(playerUuid, nowEpochMillis + HOUSE_TELEPORT_HOME_DAMAGE_DISABLE_MILLIS);
        setDirty();
    }

    public void clearHouseTeleportHomeDisable(UUID playerUuid) {
        if (this.teleportHomeDisabledUntilMillis.remove(playerUuid) != null) {
            setDirty();
        }
    }

    /**
     * Returns the remaining lockout in milliseconds, or 0 when none applies. Because expired
     * entries are removed here, a read can change saved state.
     */
    public long houseTeleportHomeDisabledMillis(UUID playerUuid, long nowEpochMillis) {
        Long disabledUntil = this.teleportHomeDisabledUntilMillis.get(playerUuid);
        if (disabledUntil == null) {
            return 0L;
        }

        // With a deadline of 21,000 and now = 5,000 the result is 16,000. At now = 21,000 or later
        // the entry is deleted and 0 is returned.
        long remaining = disabledUntil - nowEpochMillis;
        if (remaining <= 0L) {
            this.teleportHomeDisabledUntilMillis.remove(playerUuid);
            setDirty();
            return 0L;
        }
        return remaining;
    }

    /**
     * Relies on no chunk being claimed by two houses; the claim paths below remove or refuse
     * duplicates to keep that true.
     */
    public Optional<House> findHouseOwning(ClaimedChunk chunk) {
        return this.housesById.values().stream()
            .filter(house -> house.claimedChunks().contains(chunk))
            .findFirst();
    }

    /**
     * Returns the house's own respec object, so changes such as spendOne in unclaimChunk persist
     * with the house. A player without a house gets a fresh throwaway state.
     */
    public PlayerRespecState respecFor(UUID playerUuid, long nowEpochMillis) {
        Optional<House> house = findHouseForPlayer(playerUuid);
        if (house.isEmpty()) {
            return new PlayerRespecState();
        }
        PlayerRespecState state = house.get().respec();
        // refresh returns true when it changed the state, which is the only case that needs a
        // save.
        if (state.refresh(nowEpochMillis, house.get().claimCapacity())) {
            setDirty();
        }
        return state;
    }

    /**
     * Players with no house get the fallback capacity 5 instead of a house's claimCapacity.
     */
    public int respecCapacityFor(UUID playerUuid) {
        return findHouseForPlayer(playerUuid)
            .map(House::claimCapacity)
            .orElse(5);
    }

    /**
     * Price grows 25% per slot already bought and is rounded up: 0 gives 20, 1 gives 25, 2 gives
     * ceil(31.25) = 32. Negative counts are clamped to 0.
     */
    public static int extraClaimSlotPrice(int alreadyBought) {
        return (int) Math.ceil(20.0
            * Math.pow(1.25, Math.max(0, alreadyBought)));
    }

    /**
     * Checks run in order: the owner must not already be in a house, the title must normalize,
     * must not be a system name and must not match another house's title, ignoring case.
     */
    public Result createHouse(UUID ownerUuid, String rawTitle, long nowEpochMillis) {
        if (findHouseForPlayer(ownerUuid).isPresent()) {
            return Result.error("message.brivibex.house.already_in_house");
        }

        Optional<String> title = normalizeTitle(rawTitle);
        if (title.isEmpty()) {
            return Result.error("message.brivibex.house.title_invalid");
        }

        if (isReservedHouseTitle(title.get())) {
            return Result.error("message.brivibex.house.title_reserved");
        }

        if (findHouseByTitle(title.get()).isPresent()) {
            return Result.error("message.brivibex.house.title_taken");
        }

        // A random UUID string cannot collide with the fixed "admin" and "world" ids.
        String id = UUID.randomUUID().toString();
        this.housesById.put(id, new House(id, title.get(), ownerUuid));
        // Initializes the new house's respec state against its starting claim capacity right away,
        // rather than on first query.
        this.housesById.get(id).respec().refresh(nowEpochMillis, this.housesById.get(id).claimCapacity());
        setDirty();
        return Result.success();
    }

    /**
     * Owners and captains may invite, but only players who are not yet in any house.
     */
    public Result invite(UUID requesterUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(requesterUuid);
        if (house.isEmpty() || !canInviteMembers(house.get(), requesterUuid)) {
            return Result.error("message.brivibex.house.owner_invite_only");
        }
        if (findHouseForPlayer(targetUuid).isPresent()) {
            return Result.error("message.brivibex.house.target_already_in_house");
        }

        house.get().addInvite(targetUuid);
        setDirty();
        return Result.success();
    }

    /**
     * Declining is allowed whatever the player's current membership. Accepting fails while the
     * player still belongs to another house.
     */
    public Result respondToInvite(UUID playerUuid, String houseId, boolean accept) {
        House house = this.housesById.get(houseId);
        if (house == null || !house.pendingInvites().contains(playerUuid)) {
            return Result.error("message.brivibex.house.invite_unavailable");
        }

        if (!accept) {
            house.removeInvite(playerUuid);
            setDirty();
            return Result.success();
        }

        if (findHouseForPlayer(playerUuid).isPresent()) {
            return Result.error("message.brivibex.house.already_in_house");
        }

        house.addMember(playerUuid);
        setDirty();
        return Result.success();
    }

    /**
     * Refuses chunks claimed by any house, including the player's own, and refuses once the claim
     * count reaches claimCapacity. For example, 10 claims with capacity 10 is rejected.
     */
    public Result claimChunk(UUID playerUuid, ClaimedChunk chunk) {
        Optional<House> house = findHouseForPlayer(playerUuid);
        if (house.isEmpty()) {
            return Result.error("message.brivibex.house.must_be_in_house_claim");
        }
        if (!house.get().isOwner(playerUuid)) {
            return Result.error("message.brivibex.house.owner_claim_only");
        }

        if (findHouseOwning(chunk).isPresent()) {
            return Result.error("message.brivibex.house.chunk_already_claimed");
        }

        if (house.get().claimedChunks().size() >= house.get().claimCapacity()) {
            return Result.error("message.brivibex.house.no_claim_slots");
        }

        house.get().addClaim(chunk);
        setDirty();
        return Result.success();
    }

    /**
     * Unclaiming costs one respec point. The claim is removed only if spendOne succeeds, so a
     * failed spend leaves the claims untouched.
     */
    public Result unclaimChunk(UUID ownerUuid, ClaimedChunk chunk, long nowEpochMillis) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_unclaim_only");
        }

        if (!house.get().claimedChunks().contains(chunk)) {
            return Result.error("message.brivibex.house.chunk_not_owned");
        }

        PlayerRespecState respec = respecFor(ownerUuid, nowEpochMillis);
        if (!respec.spendOne()) {
            return Result.error("message.brivibex.house.need_respec_point");
        }

        house.get().removeClaim(chunk);
        setDirty();
        return Result.success();
    }

    /**
     * The owner may set a title whose only case-insensitive match is its own house, which allows
     * changes that only alter letter case.
     */
    public Result updateTitle(UUID ownerUuid, String rawTitle) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_title_only");
        }

        Optional<String> title = normalizeTitle(rawTitle);
        if (title.isEmpty()) {
            return Result.error("message.brivibex.house.title_invalid");
        }

        if (isReservedHouseTitle(title.get())) {
            return Result.error("message.brivibex.house.title_reserved");
        }

        Optional<House> existingTitleOwner = findHouseByTitle(title.get());
        if (existingTitleOwner.isPresent() && !existingTitleOwner.get().id().equals(house.get().id())) {
            return Result.error("message.brivibex.house.title_taken");
        }

        house.get().setTitle(title.get());
        setDirty();
        return Result.success();
    }

    /**
     * Only the owner can change the crest; the crest value itself is not validated here.
     */
    public Result updateCrest(UUID ownerUuid, HouseCrest crest) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_crest_only");
        }

        house.get().setCrest(crest);
        setDirty();
        return Result.success();
    }

    /**
     * Only increments the house's extra slot count; no price is computed or charged in this
     * method.
     */
    public Result buyExtraClaimSlot(UUID ownerUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_buy_claim_slots_only");
        }

        house.get().addExtraClaimSlot();
        setDirty();
        return Result.success();
    }

    /**
     * Validation lives in canRegisterHouseFlag so callers can check before placing a block and
     * then commit with the same rules.
     */
    public Result registerHouseFlag(UUID ownerUuid, BlockPos flagPos) {
        Result result = canRegisterHouseFlag(ownerUuid, flagPos);
        if (!result.ok()) {
            return result;
        }

        // Cannot be empty here, because the check above already found a house for the same player.
        House house = findHouseForPlayer(ownerUuid).orElseThrow();
        house.setFlagPos(flagPos);
        setDirty();
        return Result.success();
    }

    /**
     * The flag block must sit inside a chunk claimed by the owner's house. Registering the same
     * position again succeeds, while a different position fails until the old flag is cleared.
     */
    public Result canRegisterHouseFlag(UUID ownerUuid, BlockPos flagPos) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty()) {
            return Result.error("message.brivibex.house.must_be_in_house_flag");
        }
        if (!house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_flag_only");
        }

        ClaimedChunk flagChunk = ClaimedChunk.from(ChunkPos.containing(flagPos));
        if (!house.get().claimedChunks().contains(flagChunk)) {
            return Result.error("message.brivibex.house.flag_inside_claim");
        }
        if (house.get().flagPos().isPresent() && !house.get().flagPos().get().equals(flagPos)) {
            return Result.error("message.brivibex.house.flag_already_registered");
        }

        return Result.success();
    }

    /**
     * Clears the flag of every house whose flag is at this position, for example after the block
     * is removed.
     */
    public void clearHouseFlagAt(BlockPos flagPos) {
        boolean changed = false;
        for (House house : this.housesById.values()) {
            changed |= house.clearFlagPos(flagPos);
        }
        if (changed) {
            setDirty();
        }
    }

    /**
     * Validation only: nothing changes and nothing is marked dirty. The caller handles the actual
     * resend.
     */
    public Result reinvite(UUID ownerUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_reinvite_only");
        }
        if (!house.get().pendingInvites().contains(targetUuid)) {
            return Result.error("message.brivibex.house.no_pending_invite");
        }

        return Result.success();
    }

    /**
     * removeInvite returning false means there was no pending invite to cancel.
     */
    public Result cancelInvite(UUID ownerUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_cancel_invite_only");
        }
        if (!house.get().removeInvite(targetUuid)) {
            return Result.error("message.brivibex.house.no_pending_invite");
        }

        setDirty();
        return Result.success();
    }

    /**
     * Owners may kick anyone but themselves. Captains may kick only plain members, not the owner
     * or other captains.
     */
    public Result kickMember(UUID requesterUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(requesterUuid);
        if (house.isEmpty() || !canKickMembers(house.get(), requesterUuid)) {
            return Result.error("message.brivibex.house.owner_kick_only");
        }
        if (house.get().isOwner(targetUuid)) {
            return Result.error("message.brivibex.house.cannot_kick_owner");
        }
        if (!house.get().isOwner(requesterUuid) && house.get().isCaptain(targetUuid)) {
            return Result.error("message.brivibex.house.captain_cannot_kick_captain");
        }
        if (!house.get().isMember(targetUuid)) {
            return Result.error("message.brivibex.house.not_member");
        }

        // Claim capacity the house would have with one member fewer.
        int capacityAfterKick = 10
            + (house.get().members().size() - 1) * 5
            + house.get().extraClaimSlots();
        // Example: 3 members and 2 extra slots give 10 + 2 * 5 + 2 = 22, so a house holding 23
        // claims must unclaim first.
        if (house.get().claimedChunks().size() > capacityAfterKick) {
            return Result.error("message.brivibex.house.remove_claims_before_kick");
        }

        house.get().removeMember(targetUuid);
        setDirty();
        return Result.success();
    }

    /**
     * The owner cannot leave; the house must be handed over with promoteMember or deleted.
     */
    public Result leaveHouse(UUID playerUuid) {
        Optional<House> house = findHouseForPlayer(playerUuid);
        if (house.isEmpty()) {
            return Result.error("message.brivibex.house.must_be_in_house_leave");
        }
        if (house.get().isOwner(playerUuid)) {
            return Result.error("message.brivibex.house.owner_cannot_leave");
        }

        // Same capacity formula as in kickMember. For example, 2 members and no extra slots allow
        // 10 + 5 = 15 claims after leaving.
        int capacityAfterLeave = 10
            + (house.get().members().size() - 1) * 5
            + house.get().extraClaimSlots();
        if (house.get().claimedChunks().size() > capacityAfterLeave) {
            return Result.error("message.brivibex.house.remove_claims_before_leave");
        }

        house.get().removeMember(playerUuid);
        setDirty();
        return Result.success();
    }

    /**
     * Transfers ownership to an existing member.
     */
    public Result promoteMember(UUID ownerUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_promote_only");
        }
        if (house.get().isOwner(targetUuid)) {
            return Result.error("message.brivibex.house.already_owner");
        }
        if (!house.get().isMember(targetUuid)) {
            return Result.error("message.brivibex.house.not_member");
        }

        house.get().setOwner(targetUuid);
        setDirty();
        return Result.success();
    }

    /**
     * The owner is excluded because owner rights already include everything captains may do.
     */
    public Result promoteCaptain(UUID ownerUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_captain_only");
        }
        if (house.get().isOwner(targetUuid)) {
            return Result.error("message.brivibex.house.owner_cannot_be_captain");
        }
        if (!house.get().isMember(targetUuid)) {
            return Result.error("message.brivibex.house.not_member");
        }
        if (house.get().isCaptain(targetUuid)) {
            return Result.error("message.brivibex.house.already_captain");
        }

        house.get().addCaptain(targetUuid);
        setDirty();
        return Result.success();
    }

    /**
     * removeCaptain returning false means the member was not a captain, which is reported as an
     * error.
     */
    public Result demoteCaptain(UUID ownerUuid, UUID targetUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_captain_only");
        }
        if (!house.get().isMember(targetUuid)) {
            return Result.error("message.brivibex.house.not_member");
        }
        if (!house.get().removeCaptain(targetUuid)) {
            return Result.error("message.brivibex.house.not_captain");
        }

        setDirty();
        return Result.success();
    }

    public Result deleteOwnedHouse(UUID ownerUuid) {
        Optional<House> house = findHouseForPlayer(ownerUuid);
        if (house.isEmpty() || !house.get().isOwner(ownerUuid)) {
            return Result.error("message.brivibex.house.owner_delete_only");
        }
        // Blocks deletion of a system house even when the caller is recorded as its owner.
        if (isSystemHouseId(house.get().id())) {
            return Result.error("message.brivibex.house.system_delete_blocked");
        }

        this.housesById.remove(house.get().id());
        setDirty();
        return Result.success();
    }

    /**
     * Admin claims skip capacity and ownership checks and take the chunk from any other house,
     * keeping one owner per chunk.
     */
    public Result adminClaimChunk(String houseId, ClaimedChunk chunk) {
        House house = this.housesById.get(houseId);
        if (house == null) {
            return Result.error("message.brivibex.house.unknown_house", houseId);
        }

        Optional<House> currentOwner = findHouseOwning(chunk);
        if (currentOwner.isPresent()) {
            // Already held by the target house, so nothing changes and no save is requested.
            if (currentOwner.get().id().equals(house.id())) {
                return Result.success();
            }
            currentOwner.get().removeClaim(chunk);
        }

        house.addClaim(chunk);
        setDirty();
        return Result.success();
    }

    /**
     * Frees the chunk whichever house holds it, with no respec cost.
     */
    public Result adminUnclaimChunk(ClaimedChunk chunk) {
        Optional<House> house = findHouseOwning(chunk);
        if (house.isEmpty()) {
            return Result.error("message.brivibex.house.chunk_not_claimed");
        }

        house.get().removeClaim(chunk);
        setDirty();
        return Result.success();
    }

    /**
     * The system-id test ignores case, so "ADMIN" is refused too, before any lookup.
     */
    public Result adminDeleteHouse(String houseId) {
        if (isSystemHouseId(houseId)) {
            return Result.error("message.brivibex.house.system_delete_blocked");
        }

        House removed = this.housesById.remove(houseId);
        if (removed == null) {
            return Result.error("message.brivibex.house.unknown_house", houseId);
        }

        setDirty();
        return Result.success();
    }

    /**
     * Unclaimed chunks and world-house chunks are open to everyone; other claims are open only to
     * members of the owning house.
     */
    public boolean canInteract(UUID playerUuid, ClaimedChunk chunk, boolean adminBypass) {
        if (adminBypass) {
            return true;
        }
        Optional<House> owner = findHouseOwning(chunk);
        return owner.isEmpty()
            || owner.get().id().equals(WORLD_HOUSE_ID)
            || owner.get().isMember(playerUuid);
    }

    public boolean isWorldClaim(ClaimedChunk chunk) {
        return findHouseOwning(chunk)
            .map(house -> house.id().equals(WORLD_HOUSE_ID))
            .orElse(false);
    }

    /**
     * For each statue base, claims every chunk within the radius for the world house. Chunks held
     * by other houses are taken from them first.
     */
    public Result ensureWorldClaimsAroundStatues(Iterable<BlockPos> statueBases) {
        House worldHouse = this.housesById.get(WORLD_HOUSE_ID);
        if (worldHouse == null) {
            // Covers the case where the world house is not in the map; re-adding it gives the loop
            // a house to claim for.
            ensureSystemHousesPresent();
            worldHouse = this.housesById.get(WORLD_HOUSE_ID);
        }

        int added = 0;
        for (BlockPos statueBase : statueBases) {
            ChunkPos statueChunk = ChunkPos.containing(statueBase);
            for (int chunkX = statueChunk.x() - WORLD_STATUE_SAFE_ZONE_CHUNK_RADIUS;
                chunkX <= statueChunk.x() + WORLD_STATUE_SAFE_ZONE_CHUNK_RADIUS;
                chunkX++) {
                for (int chunkZ = statueChunk.z() - WORLD_STATUE_SAFE_ZONE_CHUNK_RADIUS;
                    chunkZ <= statueChunk.z() + WORLD_STATUE_SAFE_ZONE_CHUNK_RADIUS;
                    chunkZ++) {
                    ClaimedChunk claim = new ClaimedChunk(chunkX, chunkZ);
                    Optional<House> currentOwner = findHouseOwning(claim);
                    // Removing the other house's claim first keeps each chunk owned by a single
                    // house.
                    if (currentOwner.isPresent() && !currentOwner.get().id().equals(WORLD_HOUSE_ID)) {
                        currentOwner.get().removeClaim(claim);
                    }
                    if (currentOwner.isEmpty() || !currentOwner.get().id().equals(WORLD_HOUSE_ID)) {
                        // addClaim returning false means the world house already had the chunk,
                        // which happens when statue zones overlap, so it is not counted.
                        if (worldHouse.addClaim(claim)) {
                            added++;
                        }
                    }
                }
            }
        }

        // Saves only if a chunk was actually added. Removals from other houses in this call always
        // come with an add.
        if (added > 0) {
            setDirty();
        }
        return Result.success();
    }

    /**
     * Trims, collapses runs of whitespace into single spaces, then checks the length and allowed
     * characters. For example, "  Red   Oak " becomes "Red Oak" (7 characters) and is accepted.
     */
    public static Optional<String> normalizeTitle(String rawTitle) {
        if (rawTitle == null) {
            return Optional.empty();
        }

        String title = rawTitle.trim().replaceAll("\\s+", " ");
        // Length is checked after collapsing, so padding cannot push a title past the 3 to 32
        // limits.
        if (title.length() < MIN_TITLE_LENGTH || title.length() > MAX_TITLE_LENGTH) {
            return Optional.empty();
        }

        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            // Only letters, digits, space, hyphen and apostrophe are allowed.
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
            boolean valid = Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '\'';
            if (!valid) {
                return Optional.empty();
            }
        }

        return Optional.of(title);
    }

    /**
     * Case-insensitive, so "red oak" conflicts with "Red Oak".
     */
    private Optional<House> findHouseByTitle(String title) {
        return this.housesById.values().stream()
            .filter(house -> house.title().equalsIgnoreCase(title))
            .findFirst();
    }

    /**
     * putIfAbsent keeps any loaded system house, with its claims, instead of replacing it.
     */
    private void ensureSystemHousesPresent() {
        this.housesById.putIfAbsent(ADMIN_HOUSE_ID, House.systemHouse(ADMIN_HOUSE_ID, "Admin"));
        this.housesById.putIfAbsent(WORLD_HOUSE_ID, House.systemHouse(WORLD_HOUSE_ID, "World"));
    }

    private static boolean isSystemHouseId(String houseId) {
        return ADMIN_HOUSE_ID.equalsIgnoreCase(houseId) || WORLD_HOUSE_ID.equalsIgnoreCase(houseId);
    }

    /**
     * Stops players from creating or renaming to "Admin" or "World" in any letter case.
     */
    private static boolean isReservedHouseTitle(String title) {
        return ADMIN_HOUSE_ID.equalsIgnoreCase(title) || WORLD_HOUSE_ID.equalsIgnoreCase(title);
    }

    private static boolean canInviteMembers(House house, UUID playerUuid) {
        return house.isOwner(playerUuid) || house.isCaptain(playerUuid);
    }

    private static boolean canKickMembers(House house, UUID playerUuid) {
        return house.isOwner(playerUuid) || house.isCaptain(playerUuid);
    }

    /**
     * Copied so the codec serializes a stable snapshot in insertion order.
     */
    private List<House> housesForCodec() {
        return List.copyOf(this.housesById.values());
    }

    /**
     * Map.copyOf gives the codec an immutable copy; the order of entries is not kept.
     */
    private Map<UUID, Long> teleportHomeDisabledUntilForCodec() {
        return Map.copyOf(this.teleportHomeDisabledUntilMillis);
    }

    /**
     * On success the message is empty; errors carry a translation key and its format arguments.
     */
    public record Result(boolean ok, LocalizedMessage message) {
        public static Result success() {
            return new Result(true, LocalizedMessage.empty());
        }

        public static Result error(String key, Object... args) {
            return new Result(false, LocalizedMessage.of(key, args));
        }
    }
}
