/*
 * Wires the mod into the game at start-up: it initializes registries and services, registers
 * network payload types with their server receivers, and hooks game events for claims, wildfire,
 * the world edge, PvP in world claims, quests and class skills. Client requests are resolved
 * against saved state reached through the server overworld (HouseState, ProgressionState) and are
 * always answered with a fresh snapshot, so the client redraws from server data after each
 * request. Quest progress flows from the event hooks into recordObjectiveAndGrantRewards or the
 * kill handler, which grant coin rewards, turn pending level-ups into title screens and push a
 * progression snapshot. Two per-instance maps keep per-player state: foot-travel trackers and the
 * time of the last world-edge warning. Listener order matters, because the claim callbacks
 * registered first can fail a block action before later listeners see it.
 */
package com.brivibex;

import com.brivibex.block.MarketStallBlock;
import com.brivibex.block.entity.MarketStallBlockEntity;
import com.brivibex.cannibal.CannibalSystem;
import com.brivibex.command.BiomeSyncTestCommand;
import com.brivibex.command.DragonAdminCommand;
import com.brivibex.command.DungeonCommand;
import com.brivibex.command.FishingContestCommand;
import com.brivibex.command.HouseAdminCommand;
import com.brivibex.command.LootBoxCommand;
import com.brivibex.command.ProgressionAdminCommand;
import com.brivibex.command.SellCommand;
import com.brivibex.command.SellPriceCommand;
import com.brivibex.command.VoteCommand;
import com.brivibex.command.WaypointStatueCommand;
import com.brivibex.config.BriviBexConfig;
import com.brivibex.dungeon.DungeonGatewayWorldgenService;
import com.brivibex.dungeon.DungeonService;
import com.brivibex.entity.MountedDragonPlayerCounter;
import com.brivibex.entity.PetDragonEntity;
import com.brivibex.fishing.FishingContestService;
import com.brivibex.house.ClaimPermissions;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.House;
import com.brivibex.house.HouseCrest;
import com.brivibex.house.HouseSnapshotSender;
import com.brivibex.house.HouseState;
import com.brivibex.limb.LimbHealthSystem;
import com.brivibex.lootbox.LootBoxService;
import com.brivibex.market.MarketStallSender;
import com.brivibex.menu.MarketStallMenu;
import com.brivibex.network.DragonFlightInputC2SPacket;
import com.brivibex.network.DragonFlightSnapshotS2CPacket;
import com.brivibex.network.DragonRiderActionC2SPacket;
import com.brivibex.network.DragonRiderStateS2CPacket;
import com.brivibex.network.FishingContestDisplayS2CPacket;
import com.brivibex.network.HouseBuyClaimSlotC2SPacket;
import com.brivibex.network.HouseClaimChunkC2SPacket;
import com.brivibex.network.HouseCreateC2SPacket;
import com.brivibex.network.HouseDeleteC2SPacket;
import com.brivibex.network.HouseErrorS2CPacket;
import com.brivibex.network.HouseInviteC2SPacket;
import com.brivibex.network.HouseInviteResponseC2SPacket;
import com.brivibex.network.HouseMemberActionC2SPacket;
import com.brivibex.network.HouseOpenRequestC2SPacket;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.brivibex.network.HouseTeleportHomeC2SPacket;
import com.brivibex.network.HouseTeleportHomeSuccessS2CPacket;
import com.brivibex.network.HouseUnclaimChunkC2SPacket;
import com.brivibex.network.HouseUpdateCrestC2SPacket;
import com.brivibex.network.HouseUpdateTitleC2SPacket;
import com.brivibex.network.LimbStateS2CPacket;
import com.brivibex.network.LootBoxFinishC2SPacket;
import com.brivibex.network.LootBoxRollS2CPacket;
import com.brivibex.network.MarketStallBuyC2SPacket;
import com.brivibex.network.MarketStallListingActionC2SPacket;
import com.brivibex.network.MarketStallOpenC2SPacket;
import com.brivibex.network.MarketStallPurchaseSuccessS2CPacket;
import com.brivibex.network.MarketStallSnapshotS2CPacket;
import com.brivibex.network.MarketStallStorageActionC2SPacket;
import com.brivibex.network.OpenMapS2CPacket;
import com.brivibex.network.ProgressionAllocateSkillC2SPacket;
import com.brivibex.network.ProgressionErrorS2CPacket;
import com.brivibex.network.ProgressionOpenRequestC2SPacket;
import com.brivibex.network.ProgressionResetClassC2SPacket;
import com.brivibex.network.ProgressionResetQuestsC2SPacket;
import com.brivibex.network.ProgressionSelectClassC2SPacket;
import com.brivibex.network.ProgressionSelectJobC2SPacket;
import com.brivibex.network.ProgressionSnapshotS2CPacket;
import com.brivibex.network.SellPricesS2CPacket;
import com.brivibex.network.TeleportRequestC2SPacket;
import com.brivibex.network.WaypointStatueSnapshotS2CPacket;
import com.brivibex.network.WaypointStatueSyncRequestC2SPacket;
import com.brivibex.network.WildfireVisualS2CPacket;
import com.brivibex.progression.AssassinSkillEffects;
import com.brivibex.progression.BerserkerSkillEffects;
import com.brivibex.progression.BuilderSkillEffects;
import com.brivibex.progression.ClassDefinition;
import com.brivibex.progression.FarmerSkillEffects;
import com.brivibex.progression.GuardSkillEffects;
import com.brivibex.progression.JobDefinition;
import com.brivibex.progression.PlayerProgression;
import com.brivibex.progression.ProgressionKind;
import com.brivibex.progression.ProgressionState;
import com.brivibex.progression.QuestDefinition;
import com.brivibex.progression.RangerSkillEffects;
import com.brivibex.progression.WarriorSkillEffects;
import com.brivibex.sell.SellPriceTable;
import com.brivibex.text.LocalizedMessage;
import com.brivibex.vote.VoteReminder;
import com.brivibex.waypoint.WaypointCatalog;
import com.brivibex.wildfire.WildfireIgnition;
import com.brivibex.world.MapBiomeService;
import com.brivibex.world.WaypointStatueResolver;
import com.brivibex.world.WaypointStatueWorldgenService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mod entry point whose instance methods hold the event and packet handlers; the public static
 * helpers reach saved state through the player's server overworld rather than through instance
 * fields, so they work without this instance.
 */
public class BriviBex implements ModInitializer {
    public static final String MOD_ID = "brivibex";
    /**
     * Minimum gap between two world-edge warnings to the same player, compared against
     * System.currentTimeMillis in sendEdgeMessage; a player pressed against the edge gets at most
     * one warning every two seconds.
     */
    private static final long EDGE_MESSAGE_COOLDOWN_MS = 2000L;
    /**
     * Foot-travel quest progress is announced only when it crosses a multiple of this many blocks;
     * see shouldNotifyQuestProgress for the arithmetic.
     */
    private static final int FOOT_TRAVEL_QUEST_NOTIFICATION_INTERVAL = 50;
    /**
     * The eight horizontal neighbours of a block as {dx, dz} pairs, tested at the block's own Y as
     * landing spots. Their order does not decide the result, since findSafeTeleportAroundBlock
     * picks by distance and then by coordinates.
     */
    private static final int[][] TELEPORT_RING_OFFSETS = {{1, 0}, {-1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
    /**
     * Class XP per kill, keyed by entity registry id in the form built by classXpForMob. Enemies
     * missing from this map earn 3 XP; non-enemies earn none because the kill handler only looks
     * this up for Enemy kills. Map.ofEntries builds an immutable map and throws when the class
     * loads if a key appears twice.
     */
    private static final Map<String, Integer> CLASS_XP_BY_MOB = Map.ofEntries(
            Map.entry("minecraft:zombie", 5),
            Map.entry("minecraft:husk", 5),
            Map.entry("minecraft:drowned", 5),
            Map.entry("minecraft:skeleton", 5),
            Map.entry("minecraft:stray", 5),
            Map.entry("minecraft:spider", 5),
            Map.entry("minecraft:cave_spider", 5),
            Map.entry("minecraft:creeper", 5),
            Map.entry("minecraft:slime", 4),
            Map.entry("minecraft:magma_cube", 4),
            Map.entry("minecraft:enderman", 5),
            Map.entry("minecraft:witch", 5),
            Map.entry("minecraft:pillager", 5),
            Map.entry("minecraft:vindicator", 5),
            Map.entry("minecraft:evoker", 10),
            Map.entry("minecraft:ravager", 20),
            Map.entry("minecraft:blaze", 10),
            Map.entry("minecraft:ghast", 5),
            Map.entry("minecraft:guardian", 10),
            Map.entry("minecraft:elder_guardian", 50),
            Map.entry("minecraft:phantom", 5),
            Map.entry("minecraft:shulker", 5),
            Map.entry("minecraft:piglin", 5),
            Map.entry("minecraft:piglin_brute", 20),
            Map.entry("minecraft:zombified_piglin", 5),
            Map.entry("minecraft:hoglin", 5),
            Map.entry("minecraft:zoglin", 5),
            Map.entry("minecraft:warden", 50),
            Map.entry("minecraft:wither", 50),
            Map.entry("brivibex:burned_man", 5)
    );

    /**
     * Per-player time in milliseconds of the last world-edge warning; a missing entry reads as 0,
     * so a player's first warning always goes out.
     */
    private final Map<UUID, Long> edgeMessageCooldowns = new HashMap<>();
    /**
     * Per-player last position and unrecorded fractional distance for foot-travel quests, updated
     * every server tick by recordFootTravel.
     */
    private final Map<UUID, FootTravelTracker> footTravelTrackers = new HashMap<>();
    /**
     * Static so the payload types are registered at most once per JVM, even if
     * registerNetworkHandlers runs on another instance or the flag was set through
     * setPacketTypeRegistered first.
     */
    private static boolean packetTypeRegistered = false;

    /**
     * Check if the packet type registry has been registered.
     * @return true if packet types have been registered, false otherwise
     */
    public static boolean isPacketTypeRegistered() {
        return packetTypeRegistered;
    }

    /**
     * Lets other code mark the payload types as already registered, or clear the mark; while true,
     * registerNetworkHandlers skips straight to receiver registration.
     */
    public static void setPacketTypeRegistered(boolean registered) {
        packetTypeRegistered = registered;
    }

    /**
     * Start-up sequence. Config is initialized first, then blocks, block entities, entities, items
     * and the other registries, then commands and world services, then the event hooks.
     * registerClaimProtection runs before registerWildfireInteractions and registerQuestTracking,
     * which puts its block callbacks first in each event's listener order.
     */
    @Override
    public void onInitialize() {
        BriviBexConfig.initialize();
        BriviBexBlocks.initialize();
        BriviBexBlockEntities.initialize();
        BriviBexEntities.initialize();
        BriviBexItems.initialize();
        BriviBexMenus.initialize();
        BriviBexSounds.initialize();
        BriviBexEffects.initialize();
        BriviBexDataComponents.initialize();
        BriviBexTicketTypes.initialize();
        MountedDragonPlayerCounter.initialize();
        MapBiomeService.register();
        BiomeSyncTestCommand.register();
        DragonAdminCommand.register();
        DungeonCommand.register();
        FishingContestCommand.register();
        HouseAdminCommand.register();
        LootBoxCommand.register();
        ProgressionAdminCommand.register();
        SellCommand.register();
        SellPriceCommand.register();
        VoteCommand.register();
        WaypointStatueCommand.register();
        WaypointStatueWorldgenService.register();
        DungeonService.register();
        DungeonGatewayWorldgenService.register();
        FishingContestService.register();
        SellPriceTable.register();
        LootBoxService.register();
        VoteReminder.register();
        registerNetworkHandlers();
        registerWorldBoundaryHandler();
        // Registered ahead of the wildfire and quest hooks: a Fabric block callback stops at the
        // first listener that returns something other than PASS, so a claim denial here keeps the
        // later attack-block and use-block handlers from running.
        registerClaimProtection();
        registerWildfireInteractions();
        registerWorldClaimSafety();
        registerQuestTracking();
        // Limb health hooks are registered last, after all of this class's own listeners.
        LimbHealthSystem.register();
        System.out.println("Iron Throne mod initialized!");
    }

    /**
     * Registers every payload type, then one server receiver per client-to-server packet. Each
     * receiver takes the player from the context and hands the real work to server.execute, so
     * house, market, progression and entity state are changed from the server thread. Type
     * registration is guarded by packetTypeRegistered; receiver registration is not and runs on
     * every call.
     */
    private void registerNetworkHandlers() {
        if (!packetTypeRegistered) {
            PayloadTypeRegistry.serverboundPlay().register(
                    TeleportRequestC2SPacket.TYPE,
                    TeleportRequestC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    WaypointStatueSyncRequestC2SPacket.TYPE,
                    WaypointStatueSyncRequestC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseOpenRequestC2SPacket.TYPE,
                    HouseOpenRequestC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseBuyClaimSlotC2SPacket.TYPE,
                    HouseBuyClaimSlotC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseCreateC2SPacket.TYPE,
                    HouseCreateC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseDeleteC2SPacket.TYPE,
                    HouseDeleteC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseInviteC2SPacket.TYPE,
                    HouseInviteC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseInviteResponseC2SPacket.TYPE,
                    HouseInviteResponseC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseMemberActionC2SPacket.TYPE,
                    HouseMemberActionC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseClaimChunkC2SPacket.TYPE,
                    HouseClaimChunkC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseUnclaimChunkC2SPacket.TYPE,
                    HouseUnclaimChunkC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseTeleportHomeC2SPacket.TYPE,
                    HouseTeleportHomeC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseUpdateTitleC2SPacket.TYPE,
                    HouseUpdateTitleC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    HouseUpdateCrestC2SPacket.TYPE,
                    HouseUpdateCrestC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    MarketStallOpenC2SPacket.TYPE,
                    MarketStallOpenC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    MarketStallStorageActionC2SPacket.TYPE,
                    MarketStallStorageActionC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    MarketStallListingActionC2SPacket.TYPE,
                    MarketStallListingActionC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    MarketStallBuyC2SPacket.TYPE,
                    MarketStallBuyC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    ProgressionOpenRequestC2SPacket.TYPE,
                    ProgressionOpenRequestC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    ProgressionAllocateSkillC2SPacket.TYPE,
                    ProgressionAllocateSkillC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    ProgressionSelectClassC2SPacket.TYPE,
                    ProgressionSelectClassC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    ProgressionSelectJobC2SPacket.TYPE,
                    ProgressionSelectJobC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    ProgressionResetClassC2SPacket.TYPE,
                    ProgressionResetClassC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    ProgressionResetQuestsC2SPacket.TYPE,
                    ProgressionResetQuestsC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    LootBoxFinishC2SPacket.TYPE,
                    LootBoxFinishC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    DragonFlightInputC2SPacket.TYPE,
                    DragonFlightInputC2SPacket.CODEC
            );
            PayloadTypeRegistry.serverboundPlay().register(
                    DragonRiderActionC2SPacket.TYPE,
                    DragonRiderActionC2SPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    OpenMapS2CPacket.TYPE,
                    OpenMapS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    WaypointStatueSnapshotS2CPacket.TYPE,
                    WaypointStatueSnapshotS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    HouseSnapshotS2CPacket.TYPE,
                    HouseSnapshotS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    HouseErrorS2CPacket.TYPE,
                    HouseErrorS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    HouseTeleportHomeSuccessS2CPacket.TYPE,
                    HouseTeleportHomeSuccessS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    MarketStallPurchaseSuccessS2CPacket.TYPE,
                    MarketStallPurchaseSuccessS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    MarketStallSnapshotS2CPacket.TYPE,
                    MarketStallSnapshotS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    ProgressionSnapshotS2CPacket.TYPE,
                    ProgressionSnapshotS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    ProgressionErrorS2CPacket.TYPE,
                    ProgressionErrorS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    LimbStateS2CPacket.TYPE,
                    LimbStateS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    LootBoxRollS2CPacket.TYPE,
                    LootBoxRollS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    DragonFlightSnapshotS2CPacket.TYPE,
                    DragonFlightSnapshotS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    DragonRiderStateS2CPacket.TYPE,
                    DragonRiderStateS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    FishingContestDisplayS2CPacket.TYPE,
                    FishingContestDisplayS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    SellPricesS2CPacket.TYPE,
                    SellPricesS2CPacket.CODEC
            );
            PayloadTypeRegistry.clientboundPlay().register(
                    WildfireVisualS2CPacket.TYPE,
                    WildfireVisualS2CPacket.CODEC
            );
            // Set only after every type above has been registered, so a failure part-way through
            // leaves the flag false.
            packetTypeRegistered = true;
        }

        // Receiver registration is skipped when it throws IllegalStateException
        try {
            // Receiver for teleport requests from client
            ServerPlayNetworking.registerGlobalReceiver(TeleportRequestC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleTeleportRequest(player, payload.waypointName()));
            });
            ServerPlayNetworking.registerGlobalReceiver(WaypointStatueSyncRequestC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleStatueSyncRequest(player));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseOpenRequestC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> sendHouseSnapshot(player));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseCreateC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                // The current wall-clock time is passed into createHouse rather than read inside
                // HouseState; success or failure is reported through applyHouseResult, which also
                // refreshes the snapshot.
                context.server().execute(() -> applyHouseResult(player, houseState(player).createHouse(player.getUUID(), payload.title(), System.currentTimeMillis())));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseDeleteC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleHouseDelete(player));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseBuyClaimSlotC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleBuyClaimSlot(player));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseInviteC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleHouseInvite(player, payload.playerName()));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseInviteResponseC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                // The house id and accept flag from the client go unchanged to respondToInvite,
                // whose result is reported back with a refreshed snapshot.
                context.server().execute(() -> applyHouseResult(player, houseState(player).respondToInvite(player.getUUID(), payload.houseId(), payload.accept())));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseMemberActionC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleHouseMemberAction(player, payload));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseClaimChunkC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                // The chunk coordinates come from the packet, not from the player's position, so
                // whichever chunk the client names is passed to claimChunk for HouseState to
                // judge.
                context.server().execute(() -> applyHouseResult(player, houseState(player).claimChunk(player.getUUID(), new ClaimedChunk(payload.chunkX(), payload.chunkZ()))));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseUnclaimChunkC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                // Unclaiming also receives the current time, like house creation.
                context.server().execute(() -> applyHouseResult(player, houseState(player).unclaimChunk(player.getUUID(), new ClaimedChunk(payload.chunkX(), payload.chunkZ()), System.currentTimeMillis())));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseTeleportHomeC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleHouseTeleportHome(player));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseUpdateTitleC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> applyHouseResult(player, houseState(player).updateTitle(player.getUUID(), payload.title())));
            });
            ServerPlayNetworking.registerGlobalReceiver(HouseUpdateCrestC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleHouseCrestUpdate(player, payload.crestPixels()));
            });
            ServerPlayNetworking.registerGlobalReceiver(MarketStallOpenC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleMarketStallOpen(player, payload));
            });
            ServerPlayNetworking.registerGlobalReceiver(MarketStallStorageActionC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleMarketStallStorageAction(player, payload));
            });
            ServerPlayNetworking.registerGlobalReceiver(MarketStallListingActionC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleMarketStallListingAction(player, payload));
            });
            ServerPlayNetworking.registerGlobalReceiver(MarketStallBuyC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> handleMarketStallBuy(player, payload));
            });
            ServerPlayNetworking.registerGlobalReceiver(ProgressionOpenRequestC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> sendProgressionSnapshot(player));
            });
            ServerPlayNetworking.registerGlobalReceiver(ProgressionAllocateSkillC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                // Kind ids are resolved with ProgressionKind.byId; an unknown id produces an error
                // result without calling ProgressionState, and applyProgressionResult then shows
                // the error and a fresh snapshot just as for any other failure.
                context.server().execute(() -> ProgressionKind.byId(payload.kind())
                        .ifPresentOrElse(
                                kind -> applyProgressionResult(player, progressionState(player).allocateSkill(
                                        player.getUUID(),
                                        kind,
                                        payload.ownerId(),
                                        payload.nodeId()
                                )),
                                () -> applyProgressionResult(player, PlayerProgression.Result.error("message.brivibex.progression.unknown_progression_kind"))
                        ));
            });
            ServerPlayNetworking.registerGlobalReceiver(ProgressionSelectClassC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> applyProgressionResult(player, progressionState(player).selectClass(player.getUUID(), payload.classId())));
            });
            ServerPlayNetworking.registerGlobalReceiver(ProgressionSelectJobC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> applyProgressionResult(player, progressionState(player).selectJob(player.getUUID(), payload.jobId())));
            });
            ServerPlayNetworking.registerGlobalReceiver(ProgressionResetClassC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> applyProgressionResult(player, progressionState(player).resetClass(player.getUUID())));
            });
            ServerPlayNetworking.registerGlobalReceiver(ProgressionResetQuestsC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                // Each quest reset gets a new unseeded Random and the current time; an unknown
                // kind id is reported as an error in the same way as for skill allocation.
                context.server().execute(() -> ProgressionKind.byId(payload.kind())
                        .ifPresentOrElse(
                                kind -> applyProgressionResult(player, progressionState(player).resetQuests(
                                        player.getUUID(),
                                        kind,
                                        new Random(),
                                        System.currentTimeMillis()
                                )),
                                () -> applyProgressionResult(player, PlayerProgression.Result.error("message.brivibex.progression.unknown_progression_kind"))
                        ));
            });
            ServerPlayNetworking.registerGlobalReceiver(LootBoxFinishC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> {
                    // Only a finish packet whose roll id matches the player's pending roll
                    // completes it, so late or repeated packets for an older roll do nothing.
                    if (LootBoxService.hasPending(player, payload.rollId())) {
                        LootBoxService.finishPending(player);
                    }
                });
            });
            ServerPlayNetworking.registerGlobalReceiver(DragonFlightInputC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> {
                    // The entity id is looked up in the player's own level and must resolve to a
                    // PetDragonEntity; any other id is ignored. Sequence, movement and rotation
                    // values are handed to the dragon unchanged.
                    if (player.level().getEntity(payload.entityId()) instanceof PetDragonEntity dragon) {
                        dragon.acceptFlightInput(player, payload.sequence(), payload.sideways(), payload.forward(), payload.yRot(), payload.xRot());
                    }
                });
            });
            ServerPlayNetworking.registerGlobalReceiver(DragonRiderActionC2SPacket.TYPE, (payload, context) -> {
                ServerPlayer player = context.player();
                context.server().execute(() -> {
                    if (player.level().getEntity(payload.entityId()) instanceof PetDragonEntity dragon) {
                        boolean accepted = dragon.handleRiderAction(player, payload.action());
                        // The rider's client reconciles its prediction of this action with the reply.
                        ServerPlayNetworking.send(player, new DragonRiderStateS2CPacket(dragon.getId(), payload.sequence(), dragon.isFlyingMode(),
                                dragon.stamina(), accepted, dragon.getDeltaMovement().x, dragon.getDeltaMovement().y, dragon.getDeltaMovement().z));
                    }
                });
            });
        } catch (IllegalStateException e) {
            System.out.println("BriviBex: Not on server, skipping receiver registration");
        }
    }

    /**
     * Answers a statue sync request: statues are placed if needed, their base positions are read,
     * world claims are ensured around those positions, and the map is sent to the client. The
     * claim step uses the same snapshot that is sent, so claims and the client's view agree on
     * positions.
     */
    private void handleStatueSyncRequest(ServerPlayer player) {
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            return;
        }

        WaypointStatueWorldgenService.ensureWaypointStatuesPlaced(overworld);
        Map<String, BlockPos> snapshot = WaypointStatueResolver.snapshotStatueBases(overworld);
        HouseState.get(overworld).ensureWorldClaimsAroundStatues(snapshot.values());
        ServerPlayNetworking.send(player, new WaypointStatueSnapshotS2CPacket(snapshot));
    }

    /**
     * Teleports a player to the named waypoint statue in the overworld, from any dimension.
     * Unknown names and missing statues are reported on the action bar instead; the target is a
     * fixed offset from the statue base, centred on its block and clamped to the world's
     * coordinate limits.
     */
    private void handleTeleportRequest(ServerPlayer player, String waypointName) {
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            player.sendSystemMessage(Component.translatable("message.brivibex.common.overworld_unavailable"), true);
            return;
        }

        Optional<WaypointCatalog.Waypoint> waypoint = WaypointCatalog.findByName(waypointName);
        if (waypoint.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.waypoint.unknown", waypointName), true);
            return;
        }

        Optional<BlockPos> statueBase = WaypointStatueResolver.resolveStatueBase(overworld, waypoint.get().name());
        if (statueBase.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.waypoint.statue_missing", waypoint.get().name()), true);
            return;
        }

        BlockPos targetPos = WaypointStatueWorldgenService.fixedTeleportOffset(statueBase.get());
        // Adding 0.5 centres the player on the block before clamping, so a target at X 100 becomes
        // 100.5; Y is used unchanged.
        double clampedX = clampWorldCoord(targetPos.getX() + 0.5D);
        double clampedZ = clampWorldCoord(targetPos.getZ() + 0.5D);
        // An empty relative-movement set makes all coordinates absolute; the player keeps their
        // current yaw and pitch.
        player.teleportTo(overworld, clampedX, targetPos.getY(), clampedZ, Set.of(), player.getYRot(), player.getXRot(), true);
    }

    /**
     * House data lives in the overworld's saved data, whatever dimension the player is in;
     * progression data below is reached the same way.
     */
    private HouseState houseState(ServerPlayer player) {
        return HouseState.get(player.level().getServer().overworld());
    }

    private static ProgressionState progressionState(ServerPlayer player) {
        return ProgressionState.get(player.level().getServer().overworld());
    }

    /**
     * Hooks the game events that feed quests, job XP and class skills: block breaks, critical
     * hits, right-clicks on blocks, arrows entering a level, a per-tick pass over players, and
     * kills of other entities.
     */
    private void registerQuestTracking() {
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Farmer tracking needs a ServerLevel; the objective and job-XP steps below run for
            // any server player.
            if (world instanceof ServerLevel serverWorld) {
                FarmerSkillEffects.recordBlockBroken(serverWorld, pos, state);
            }
            // Every break counts toward break_blocks; stone and log breaks also count toward their
            // own objective, so one log break advances two objectives.
            recordObjectiveAndGrantRewards(serverPlayer, "break_blocks", 1);
            if (BuilderSkillEffects.isStoneworkMaterial(state)) {
                recordObjectiveAndGrantRewards(serverPlayer, "break_stone_blocks", 1);
            }
            if (BuilderSkillEffects.isLogMaterial(state)) {
                recordObjectiveAndGrantRewards(serverPlayer, "break_logs", 1);
            }
            // Job XP from the builder and farmer rules is summed so a single break gives at most
            // one message and one snapshot; with no XP nothing is sent from here.
            int jobXp = BuilderSkillEffects.handleBlockBreak(serverPlayer, state);
            jobXp += FarmerSkillEffects.handleBlockBreak(serverPlayer, state);
            if (jobXp > 0) {
                sendJobXpMessage(serverPlayer, jobXp);
                sendProgressionSnapshot(serverPlayer);
            }
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Client-side attacks are ignored. The hook never cancels the attack; it only counts
            // it when isCriticalAttack holds.
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer && isCriticalAttack(serverPlayer)) {
                recordObjectiveAndGrantRewards(serverPlayer, "critical_hits", 1);
            }
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.isClientSide()
                    && player instanceof ServerPlayer serverPlayer
                    && world instanceof ServerLevel serverWorld) {
                // Unlike the other hooks here, this one returns FarmerSkillEffects' result, so a
                // non-PASS answer ends the use-block event. Because it is registered after the
                // claim listener, it only runs where the claim check passed.
                return FarmerSkillEffects.handleCarefulHarvest(
                        serverPlayer,
                        serverWorld,
                        hitResult.getBlockPos(),
                        world.getBlockState(hitResult.getBlockPos())
                );
            }
            return InteractionResult.PASS;
        });

        // Every arrow that enters a server level is offered to Warden's Volley; the bonus arrows it
        // spawns come back here and are turned away by the volley itself, which forgets them once
        // they leave the level.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof AbstractArrow arrow) {
                RangerSkillEffects.tryFireWardensVolley(arrow);
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> RangerSkillEffects.forgetWardensVolleyArrow(entity));

        // Runs after each server tick for every online player: passive class effects, foot travel
        // and the low-health objective. At health 2.0 or below the objective gains 1 per tick
        // while the player stays alive, so 20 per second at the normal tick rate.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                RangerSkillEffects.applyPathfinder(player);
                BerserkerSkillEffects.applyNoRetreat(player);
                GuardSkillEffects.applyHoldLine(player);
                GuardSkillEffects.applyProtectorsStand(player);
                GuardSkillEffects.applyUnbroken(player);
                AssassinSkillEffects.applySilentStep(player);
                AssassinSkillEffects.applyShadowVeil(player);
                recordFootTravel(player);
                if (player.isAlive() && player.getHealth() <= 2.0F) {
                    recordObjectiveAndGrantRewards(player, "low_health_survival", 1);
                }
            }
        });

        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((world, entity, killedEntity, damageSource) -> {
            // Only kills by a server player count; mobs killing other mobs are ignored.
            if (!(entity instanceof ServerPlayer player)) {
                return;
            }

            // Kill skill effects and class XP apply only to Enemy kills, while CannibalSystem sees
            // every kill.
            boolean killedEnemy = killedEntity instanceof Enemy;
            if (killedEnemy) {
                WarriorSkillEffects.applyBattleRhythm(player);
                WarriorSkillEffects.applyWarCry(player);
                BerserkerSkillEffects.applyBloodlust(player);
                BerserkerSkillEffects.applyRedMist(player, killedEntity);
                AssassinSkillEffects.applyVanish(player);
            }
            CannibalSystem.afterKill(player, killedEntity);
            int killXp = killedEnemy ? classXpForMob(killedEntity) : 0;
            // XP counts as granted only if addActiveClassXp reports ok, and only then is it shown.
            // Example: a zombie kill gives 5, an unlisted enemy gives 3, and a non-enemy gives 0
            // and skips the call entirely.
            boolean grantedKillXp = killXp > 0
                    && progressionState(player).addActiveClassXp(player.getUUID(), killXp).ok();
            PlayerProgression progression = progressionState(player).progressionFor(player.getUUID());
            List<QuestDefinition> completed = new ArrayList<>();
            List<net.minecraft.network.chat.Component> progressedQuestMessages = new ArrayList<>();
            for (ProgressionKind kind : ProgressionKind.values()) {
                // Each active quest of each kind is tested against the kill. recordQuestProgress
                // returns the quest when this kill completes it; otherwise the new progress is
                // read back and added as an entry with the quest name, current progress and
                // target.
                for (String questId : progression.activeQuestIds(kind)) {
                    Optional<QuestDefinition> quest = QuestDefinition.byId(questId);
                    if (quest.isPresent() && questMatchesKill(quest.get(), world, player, killedEntity)) {
                        progressionState(player).recordQuestProgress(player.getUUID(), kind, questId, 1)
                                .ifPresentOrElse(
                                        completed::add,
                                        () -> {
                                            int progress = progressionState(player).progressionFor(player.getUUID()).questProgress(kind, questId);
                                            progressedQuestMessages.add(Component.translatable(
                                                    "message.brivibex.quest.progress_entry",
                                                    Component.translatable(quest.get().translationKey()),
                                                    progress,
                                                    quest.get().objectiveTarget()
                                            ));
                                        }
                                );
                    }
                }
            }
            // Rewards are handed out only after the loop over active quests has finished.
            for (QuestDefinition quest : completed) {
                grantQuestRewards(player, quest);
            }
            if (completed.isEmpty()) {
                sendKillProgressMessage(player, grantedKillXp ? killXp : 0, progressedQuestMessages, List.of());
            } else {
                sendKillProgressMessage(player, grantedKillXp ? killXp : 0, progressedQuestMessages, completed);
            }
            // Any pending level-ups are drained and shown as titles; the snapshot is sent only
            // when XP, quest progress or a completion changed something visible.
            sendPendingLevelUpNotifications(player);
            if (grantedKillXp || !progressedQuestMessages.isEmpty() || !completed.isEmpty()) {
                sendProgressionSnapshot(player);
            }
        });
    }

    /**
     * Builds one action-bar line from up to three parts joined by " | ": class XP, progressed
     * quests and completed quests. Zero XP and empty lists are left out, and nothing is sent if
     * all three are.
     */
    private void sendKillProgressMessage(
            ServerPlayer player,
            int killXp,
            List<net.minecraft.network.chat.Component> progressedQuestMessages,
            List<QuestDefinition> completedQuests
    ) {
        List<net.minecraft.network.chat.Component> parts = new ArrayList<>();
        if (killXp > 0) {
            parts.add(Component.translatable("message.brivibex.quest.class_xp", killXp));
        }
        if (!progressedQuestMessages.isEmpty()) {
            parts.add(Component.translatable("message.brivibex.quest.progress_prefix", joinComponents(progressedQuestMessages)));
        }
        if (!completedQuests.isEmpty()) {
            parts.add(Component.translatable("message.brivibex.quest.complete_prefix",
                    joinComponents(completedQuests.stream().map(BriviBex::questCompletionTitle).toList())));
        }
        if (!parts.isEmpty()) {
            player.sendSystemMessage(joinComponents(parts, " | "), true);
        }
    }

    /**
     * Shows a positive job XP gain on the action bar and always drains pending level-ups, so a
     * call with 0 still shows any queued level-up titles.
     */
    public static void sendJobXpMessage(ServerPlayer player, int jobXp) {
        if (jobXp > 0) {
            player.sendSystemMessage(Component.translatable("message.brivibex.quest.job_xp", jobXp), true);
        }
        sendPendingLevelUpNotifications(player);
    }

    private static net.minecraft.network.chat.Component joinComponents(List<net.minecraft.network.chat.Component> components) {
        return joinComponents(components, ", ");
    }

    /**
     * Concatenates components with the separator between neighbours only: [A, B, C] with ", "
     * gives "A, B, C"; a one-item list gives the item alone and an empty list gives an empty
     * component.
     */
    private static net.minecraft.network.chat.Component joinComponents(List<net.minecraft.network.chat.Component> components, String separator) {
        net.minecraft.network.chat.MutableComponent result = net.minecraft.network.chat.Component.empty();
        for (int i = 0; i < components.size(); i++) {
            if (i > 0) {
                result.append(net.minecraft.network.chat.Component.literal(separator));
            }
            result.append(components.get(i));
        }
        return result;
    }

    /**
     * Shared path for non-kill objectives. recordObjectiveDetailed returns the quests this amount
     * completed and the progress updates; each completed quest gets its coin rewards. Progress
     * entries pass through shouldNotifyQuestProgress, and messages, level-up titles and the
     * snapshot go out only when there is something to report.
     */
    public static void recordObjectiveAndGrantRewards(ServerPlayer player, String objectiveType, int amount) {
        PlayerProgression.ObjectiveProgressResult result = progressionState(player).recordObjectiveDetailed(player.getUUID(), objectiveType, amount);
        List<QuestDefinition> completed = result.completed();
        for (QuestDefinition quest : completed) {
            grantQuestRewards(player, quest);
        }
        List<net.minecraft.network.chat.Component> progressedQuestMessages = result.progressed().stream()
                .filter(BriviBex::shouldNotifyQuestProgress)
                .<net.minecraft.network.chat.Component>map(update -> Component.translatable(
                        "message.brivibex.quest.progress_entry",
                        Component.translatable(update.quest().translationKey()),
                        update.progress(),
                        update.quest().objectiveTarget()
                ))
                .toList();
        // A foot-travel step that crosses no notification threshold and completes nothing leaves
        // both lists empty, so ordinary walking sends nothing.
        if (!progressedQuestMessages.isEmpty() || !completed.isEmpty()) {
            sendQuestProgressMessage(player, progressedQuestMessages, completed);
            sendPendingLevelUpNotifications(player);
            sendProgressionSnapshot(player);
        }
    }

    /**
     * Quests of any other objective type are always announced. Foot travel is announced only when
     * progress crosses a multiple of 50: going from 48 to 51 gives 51/50 = 1 against 48/50 = 0, so
     * it is shown; 51 to 53 stays at 1 and is not.
     */
    private static boolean shouldNotifyQuestProgress(PlayerProgression.QuestProgressUpdate update) {
        if (!"foot_travel".equals(update.quest().objectiveType())) {
            return true;
        }
        return update.progress() / FOOT_TRAVEL_QUEST_NOTIFICATION_INTERVAL > update.previousProgress() / FOOT_TRAVEL_QUEST_NOTIFICATION_INTERVAL;
    }

    /**
     * Same layout as sendKillProgressMessage, without the class XP part.
     */
    private static void sendQuestProgressMessage(
            ServerPlayer player,
            List<net.minecraft.network.chat.Component> progressedQuestMessages,
            List<QuestDefinition> completedQuests
    ) {
        List<net.minecraft.network.chat.Component> parts = new ArrayList<>();
        if (!progressedQuestMessages.isEmpty()) {
            parts.add(Component.translatable("message.brivibex.quest.progress_prefix", joinComponents(progressedQuestMessages)));
        }
        if (!completedQuests.isEmpty()) {
            parts.add(Component.translatable("message.brivibex.quest.complete_prefix",
                    joinComponents(completedQuests.stream().map(BriviBex::questCompletionTitle).toList())));
        }
        if (!parts.isEmpty()) {
            player.sendSystemMessage(joinComponents(parts, " | "), true);
        }
    }

    /**
     * Drains the queued level-up events, so each is shown once. Every event sends its own title
     * timing, title, subtitle and sound, with different title keys for class and job level-ups.
     */
    private static void sendPendingLevelUpNotifications(ServerPlayer player) {
        for (ProgressionState.LevelUpEvent event : progressionState(player).drainLevelUps(player.getUUID())) {
            net.minecraft.network.chat.Component ownerName = progressionOwnerName(event);
            net.minecraft.network.chat.Component title = net.minecraft.network.chat.Component.translatable(
                    event.kind() == com.brivibex.progression.ProgressionKind.CLASS
                            ? "message.brivibex.progression.class_level_up_title"
                            : "message.brivibex.progression.job_level_up_title"
            ).withStyle(ChatFormatting.GOLD);
            net.minecraft.network.chat.Component subtitle = Component.translatable(
                    "message.brivibex.progression.level_up_subtitle",
                    ownerName,
                    event.newLevel()
            ).withStyle(ChatFormatting.YELLOW);

            // Title timings in ticks: 10 to fade in, 55 held, 15 to fade out; sent before the
            // texts so they use these timings.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 55, 15));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
            // A null player argument makes the sound reach everyone in range, this player
            // included.
            player.level().playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    BriviBexSounds.PROGRESSION_LEVEL_UP,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * Names the class or job from its definition's translation key, or falls back to the raw owner
     * id when no definition matches.
     */
    private static net.minecraft.network.chat.Component progressionOwnerName(ProgressionState.LevelUpEvent event) {
        if (event.kind() == com.brivibex.progression.ProgressionKind.CLASS) {
            return ClassDefinition.byId(event.ownerId())
                    .map(definition -> Component.translatable(definition.translationKey()))
                    .orElse(Component.literal(event.ownerId()));
        }
        return JobDefinition.byId(event.ownerId())
                .map(definition -> Component.translatable(definition.translationKey()))
                .orElse(Component.literal(event.ownerId()));
    }

    /**
     * Job quest titles are gold while class quest titles keep the default style; copy() is needed
     * because withStyle works on a MutableComponent.
     */
    private static net.minecraft.network.chat.Component questCompletionTitle(QuestDefinition quest) {
        net.minecraft.network.chat.Component title = Component.translatable(quest.translationKey());
        return quest.kind() == com.brivibex.progression.ProgressionKind.JOB
                ? title.copy().withStyle(ChatFormatting.GOLD)
                : title;
    }

    /**
     * Counts an attack as critical only while the player is falling through the air (fall distance
     * above zero, not on the ground) and is not in water, riding, sprinting or gliding.
     */
    private boolean isCriticalAttack(ServerPlayer player) {
        return player.fallDistance > 0.0D
                && !player.onGround()
                && !player.isInWater()
                && !player.isPassenger()
                && !player.isSprinting()
                && !player.isFallFlying();
    }

    /**
     * Adds horizontal walking distance to foot_travel in whole blocks. The position is stored
     * every tick, but a tick's movement only counts when it is above 0 and at most 8 blocks and
     * the player is on the ground, not riding, gliding or in water. Fractions carry over: four
     * ticks of 0.3 give 1.2, so 1 block is recorded and 0.2 kept.
     */
    private void recordFootTravel(ServerPlayer player) {
        UUID uuid = player.getUUID();
        String dimension = player.level().dimension().toString();
        FootTravelTracker tracker = footTravelTrackers.get(uuid);
        // A new tracker starts on first sight and after any dimension change, so moving between
        // dimensions is never counted as distance.
        if (tracker == null || !tracker.dimension.equals(dimension)) {
            footTravelTrackers.put(uuid, new FootTravelTracker(dimension, player.getX(), player.getZ(), 0.0D));
            return;
        }

        double dx = player.getX() - tracker.x;
        double dz = player.getZ() - tracker.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The position is updated before the filters below, so a skipped move such as a long jump
        // or a ride is not counted later either.
        tracker.x = player.getX();
        tracker.z = player.getZ();
        // More than 8 blocks in one tick is discarded rather than counted as walking.
        if (distance <= 0.0D || distance > 8.0D || player.isPassenger() || player.isFallFlying() || player.isInWater() || !player.onGround()) {
            return;
        }

        tracker.remainder += distance;
        int wholeBlocks = (int) tracker.remainder;
        if (wholeBlocks <= 0) {
            return;
        }
        // After this subtraction the remainder is always below 1.
        tracker.remainder -= wholeBlocks;
        recordObjectiveAndGrantRewards(player, "foot_travel", wholeBlocks);
    }

    /**
     * A quest matches a kill only if it is a kill_mobs quest and every filter passes; a blank
     * filter string accepts anything.
     */
    private boolean questMatchesKill(QuestDefinition quest, ServerLevel world, ServerPlayer player, LivingEntity killedEntity) {
        if (!"kill_mobs".equals(quest.objectiveType())) {
            return false;
        }
        if (!matchesMob(quest.mobTypeId(), killedEntity)) {
            return false;
        }
        if (!matchesWeapon(quest.weaponType(), player)) {
            return false;
        }
        if (!matchesTime(quest.timeRequirement(), world)) {
            return false;
        }
        return matchesMovement(quest.movementRequirement(), player);
    }

    /**
     * Looks up the killed entity's registry id: "minecraft:zombie" gives 5, and any id not in
     * CLASS_XP_BY_MOB gives 3.
     */
    private int classXpForMob(LivingEntity killedEntity) {
        String killedTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(killedEntity.getType()).toString();
        return CLASS_XP_BY_MOB.getOrDefault(killedTypeId, 3);
    }

    /**
     * The quest's mob list is comma separated and each entry is trimmed, so "minecraft:zombie,
     * minecraft:husk" accepts both; a blank list accepts any mob.
     */
    private boolean matchesMob(String mobTypeIds, LivingEntity killedEntity) {
        if (mobTypeIds.isBlank()) {
            return true;
        }
        String killedTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(killedEntity.getType()).toString();
        for (String allowedType : mobTypeIds.split(",")) {
            if (killedTypeId.equals(allowedType.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Either hand may hold the weapon; a blank type accepts any.
     */
    private boolean matchesWeapon(String weaponType, ServerPlayer player) {
        if (weaponType.isBlank()) {
            return true;
        }
        return stackMatchesWeapon(player.getMainHandItem(), weaponType) || stackMatchesWeapon(player.getOffhandItem(), weaponType);
    }

    /**
     * Compares the item's registry path: "sword" accepts paths ending in _sword and "axe" paths
     * ending in _axe, so iron_pickaxe does not count as an axe; "bow" accepts bow and crossbow.
     * Any other type never matches, so such a quest cannot be advanced by kills.
     */
    private boolean stackMatchesWeapon(ItemStack stack, String weaponType) {
        String itemPath = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return switch (weaponType) {
            case "sword" -> itemPath.endsWith("_sword");
            case "axe" -> itemPath.endsWith("_axe");
            case "bow" -> itemPath.equals("bow") || itemPath.equals("crossbow");
            default -> false;
        };
    }

    /**
     * Uses the overworld clock modulo 24000: 0 to 11999 is day and the rest night, so 30000 gives
     * 6000 (day) and 18000 is night. A negative remainder falls outside the day range and counts
     * as night; any other requirement string never matches.
     */
    private boolean matchesTime(String timeRequirement, ServerLevel world) {
        if (timeRequirement.isBlank()) {
            return true;
        }
        long dayTime = world.getOverworldClockTime() % 24000L;
        boolean day = dayTime >= 0L && dayTime < 12000L;
        return switch (timeRequirement) {
            case "day" -> day;
            case "night" -> !day;
            default -> false;
        };
    }

    /**
     * Only "swimming" is known, and it also accepts merely being in water; other values never
     * match.
     */
    private boolean matchesMovement(String movementRequirement, ServerPlayer player) {
        if (movementRequirement.isBlank()) {
            return true;
        }
        return switch (movementRequirement) {
            case "swimming" -> player.isSwimming() || player.isInWater();
            default -> false;
        };
    }

    /**
     * Mutable per-player record for recordFootTravel: the dimension key fixed at creation, the
     * last X and Z, and the walked distance not yet recorded.
     */
    private static final class FootTravelTracker {
        private final String dimension;
        private double x;
        private double z;
        private double remainder;

        private FootTravelTracker(String dimension, double x, double z, double remainder) {
            this.dimension = dimension;
            this.x = x;
            this.z = z;
            this.remainder = remainder;
        }
    }

    /**
     * Gives each non-zero coin reward as items, then posts a completion line with the quest title
     * and its reward text on the action bar, gold for job quests.
     */
    private static void grantQuestRewards(ServerPlayer player, QuestDefinition quest) {
        giveCoins(player, BriviBexItems.SILVER_STAG, quest.silverStagReward());
        giveCoins(player, BriviBexItems.SILVER_MOON, quest.silverMoonReward());
        giveCoins(player, BriviBexItems.GOLDEN_DRAGON, quest.goldenDragonReward());
        net.minecraft.network.chat.Component message = Component.translatable(
                "message.brivibex.quest.complete_reward",
                questCompletionTitle(quest),
                quest.rewardTextComponent()
        );
        if (quest.kind() == com.brivibex.progression.ProgressionKind.JOB) {
            message = message.copy().withStyle(ChatFormatting.GOLD);
        }
        player.sendSystemMessage(message, true);
    }

    /**
     * Nothing is given for zero or negative amounts. Whatever the inventory does not take stays in
     * the stack and is dropped near the player.
     */
    private static void giveCoins(ServerPlayer player, net.minecraft.world.item.Item item, int amount) {
        if (amount <= 0) {
            return;
        }
        ItemStack stack = new ItemStack(item, amount);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * Invites an online player by exact name. An unknown or offline name is reported as an error
     * with a refreshed snapshot; on success the target gets an action-bar note naming the inviter
     * and house, plus their own snapshot.
     */
    private void handleHouseInvite(ServerPlayer player, String playerName) {
        ServerPlayer target = player.level().getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) {
            sendHouseError(player, LocalizedMessage.of("message.brivibex.house.invite_target_online"));
            sendHouseSnapshot(player);
            return;
        }

        HouseState state = houseState(player);
        HouseState.Result result = state.invite(player.getUUID(), target.getUUID());
        applyHouseResult(player, result);
        if (result.ok()) {
            // Falls back to an empty title if no house is found for the inviter.
            String houseTitle = state.findHouseForPlayer(player.getUUID()).map(House::title).orElse("");
            target.sendSystemMessage(Component.translatable("message.brivibex.house.invited", player.getGameProfile().name(), houseTitle), true);
            sendHouseSnapshot(target);
        }
    }

    /**
     * Deletes the house the player owns and refreshes every online former member.
     */
    private void handleHouseDelete(ServerPlayer player) {
        HouseState state = houseState(player);
        Optional<House> house = state.findHouseForPlayer(player.getUUID());
        // Members are read before deletion, since the loop below still needs them after the house
        // is gone.
        Set<UUID> affectedMembers = house.map(House::members).orElse(Set.of());
        HouseState.Result result = state.deleteOwnedHouse(player.getUUID());
        if (!result.ok()) {
            applyHouseResult(player, result);
            return;
        }

        // Offline members are skipped.
        for (UUID memberUuid : affectedMembers) {
            ServerPlayer member = player.level().getServer().getPlayerList().getPlayer(memberUuid);
            if (member != null) {
                sendHouseSnapshot(member);
            }
        }
    }

    /**
     * Sells one extra claim slot for Silver Stags. Only the house owner may buy; the price comes
     * from extraClaimSlotPrice for the slots already bought, and coins are taken in full before
     * buyExtraClaimSlot is called.
     */
    private void handleBuyClaimSlot(ServerPlayer player) {
        HouseState state = houseState(player);
        Optional<House> house = state.findHouseForPlayer(player.getUUID());
        if (house.isEmpty() || !house.get().isOwner(player.getUUID())) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.owner_buy_claim_slots_only"));
            return;
        }

        int price = HouseState.extraClaimSlotPrice(house.get().extraClaimSlots());
        if (!removeItems(player, BriviBexItems.SILVER_STAG, price)) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.need_silver_stag", price));
            return;
        }

        // A missing-coins error above returns before any house state changes; the purchase result
        // here is reported as usual.
        applyHouseResult(player, state.buyExtraClaimSlot(player.getUUID()));
    }

    /**
     * Removes amount items all-or-nothing: a first pass only counts, a second pass shrinks stacks
     * in slot order. Example: 5 needed with stacks of 3 and 4, the count reaches -2 and passes,
     * then 3 come from the first stack and 2 from the second. With too few nothing is removed, and
     * an amount of zero returns true with no change.
     */
    private boolean removeItems(ServerPlayer player, net.minecraft.world.item.Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                remaining -= stack.getCount();
                if (remaining <= 0) {
                    break;
                }
            }
        }
        if (remaining > 0) {
            return false;
        }

        remaining = amount;
        // Stops as soon as the amount is reached, so later stacks are left alone.
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        return true;
    }

    /**
     * Teleports a house member beside their house flag for one Silver Stag. Checks run in order:
     * overworld, house membership, post-hit cooldown, a recorded flag, the flag block still
     * present, and a standable spot; the coin is taken only after all of them pass, so a refused
     * teleport costs nothing.
     */
    private void handleHouseTeleportHome(ServerPlayer player) {
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.common.overworld_unavailable"));
            return;
        }

        HouseState state = HouseState.get(overworld);
        Optional<House> house = state.findHouseForPlayer(player.getUUID());
        if (house.isEmpty()) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.must_be_in_house_home"));
            return;
        }
        long remainingDisabledMillis = state.houseTeleportHomeDisabledMillis(player.getUUID(), System.currentTimeMillis());
        if (remainingDisabledMillis > 0L) {
            // Rounds the remaining milliseconds up to whole seconds: 1500 ms gives 2 and 1 ms
            // gives 1, with at least 1 shown.
            long remainingSeconds = Math.max(1L, (remainingDisabledMillis + 999L) / 1000L);
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.teleport_disabled_after_hit", remainingSeconds));
            return;
        }
        Optional<BlockPos> flagPos = house.get().flagPos();
        if (flagPos.isEmpty()) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.no_flag_home"));
            return;
        }
        // If the flag block is gone, the recorded flag position is cleared and saved data is
        // written at once before the error is reported.
        if (!overworld.getBlockState(flagPos.get()).is(BriviBexBlocks.HOUSE_FLAG)) {
            state.clearHouseFlagAt(flagPos.get());
            overworld.getDataStorage().saveAndJoin();
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.flag_missing"));
            return;
        }

        // Candidates are ranked by distance to the player's current block position, which decides
        // which side of the flag they land on.
        Optional<BlockPos> destination = findSafeTeleportAroundBlock(overworld, flagPos.get(), player.blockPosition());
        if (destination.isEmpty()) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.no_safe_home"));
            return;
        }
        if (!removeItems(player, BriviBexItems.SILVER_STAG, 1)) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.need_one_silver_stag"));
            return;
        }
        BlockPos targetPos = destination.get();
        player.teleportTo(
                overworld,
                targetPos.getX() + 0.5D,
                targetPos.getY(),
                targetPos.getZ() + 0.5D,
                Set.of(),
                player.getYRot(),
                player.getXRot(),
                true
        );
        ServerPlayNetworking.send(player, new HouseTeleportHomeSuccessS2CPacket());
        sendHouseSnapshot(player);
    }

    /**
     * Tests the eight neighbours of basePos at its own Y and returns the standable one nearest to
     * playerPos by squared distance, ties broken by smaller X, then Z, then Y. Example: flag at
     * (0,64,0) and player at (5,64,0), so (1,64,0) at 16 beats (1,64,1) at 17. Returns empty if
     * none qualifies.
     */
    private static Optional<BlockPos> findSafeTeleportAroundBlock(ServerLevel world, BlockPos basePos, BlockPos playerPos) {
        List<BlockPos> candidates = new ArrayList<>();
        for (int[] offset : TELEPORT_RING_OFFSETS) {
            BlockPos feetPos = basePos.offset(offset[0], 0, offset[1]);
            if (isSafeTeleportFeet(world, feetPos)) {
                candidates.add(feetPos);
            }
        }
        if (candidates.isEmpty()) {
            return Optional.empty();
        }
        return candidates.stream().min(Comparator
                .comparingDouble((BlockPos pos) -> pos.distSqr(playerPos))
                .thenComparingInt(Vec3i::getX)
                .thenComparingInt(Vec3i::getZ)
                .thenComparingInt(Vec3i::getY));
    }

    private static boolean isSafeTeleportFeet(ServerLevel world, BlockPos feetPos) {
        // The feet must be above the world's minimum Y and the head no higher than its maximum Y,
        // keeping the floor and head lookups inside the build range.
        if (feetPos.getY() <= world.getMinY() || feetPos.above().getY() > world.getMaxY()) {
            return false;
        }
        BlockState feet = world.getBlockState(feetPos);
        BlockState head = world.getBlockState(feetPos.above());
        BlockState floor = world.getBlockState(feetPos.below());
        // Feet and head must be replaceable (air, grass and the like) but not lava or fire, and the
        // floor must not be replaceable, so the player lands standing on something.
        return feet.canBeReplaced() && head.canBeReplaced() && !floor.canBeReplaced()
                && !feet.getFluidState().is(FluidTags.LAVA) && !head.getFluidState().is(FluidTags.LAVA)
                && !feet.is(BlockTags.FIRE) && !head.is(BlockTags.FIRE);
    }

    /**
     * Runs one member action by the sender on the target UUID and reports the result.
     */
    private void handleHouseMemberAction(ServerPlayer player, HouseMemberActionC2SPacket payload) {
        HouseState state = houseState(player);
        HouseState.Result result = switch (payload.action()) {
            case REINVITE -> state.reinvite(player.getUUID(), payload.targetUuid());
            case CANCEL_INVITE -> state.cancelInvite(player.getUUID(), payload.targetUuid());
            case KICK -> state.kickMember(player.getUUID(), payload.targetUuid());
            case PROMOTE_CAPTAIN -> state.promoteCaptain(player.getUUID(), payload.targetUuid());
            case DEMOTE_CAPTAIN -> state.demoteCaptain(player.getUUID(), payload.targetUuid());
            case PROMOTE -> state.promoteMember(player.getUUID(), payload.targetUuid());
            case LEAVE -> state.leaveHouse(player.getUUID());
        };
        // For a successful reinvite an online target gets a reminder and a snapshot; if the target
        // is offline, the sender is shown an offline error instead, while the state change from
        // reinvite stays.
        if (result.ok() && payload.action() == HouseMemberActionC2SPacket.Action.REINVITE) {
            ServerPlayer target = player.level().getServer().getPlayerList().getPlayer(payload.targetUuid());
            if (target == null) {
                result = HouseState.Result.error("message.brivibex.house.invited_player_offline");
            } else {
                target.sendSystemMessage(Component.translatable("message.brivibex.house.invite_reminder", player.getGameProfile().name()), true);
                sendHouseSnapshot(target);
            }
        }
        applyHouseResult(player, result);
        // After any action the target, if online, is refreshed as well, so the target's view
        // reflects kicks, promotions and cancelled invites.
        ServerPlayer target = player.level().getServer().getPlayerList().getPlayer(payload.targetUuid());
        if (target != null) {
            sendHouseSnapshot(target);
        }
    }

    /**
     * Pixel data is checked by the HouseCrest constructor; an IllegalArgumentException from it
     * becomes an invalid-crest error.
     */
    private void handleHouseCrestUpdate(ServerPlayer player, byte[] crestPixels) {
        try {
            HouseCrest crest = new HouseCrest(crestPixels);
            applyHouseResult(player, houseState(player).updateCrest(player.getUUID(), crest));
        } catch (IllegalArgumentException e) {
            applyHouseResult(player, HouseState.Result.error("message.brivibex.house.invalid_crest"));
        }
    }

    /**
     * Market packets carry a block position from the client, so each handler first requires the
     * player to be able to interact with it (with 1 block of extra reach) and the position to be
     * loaded; requests that fail are dropped without a message.
     */
    private static boolean canReachMarketStall(ServerPlayer player, BlockPos pos) {
        return player.canInteractWithBlock(pos, 1.0D) && player.level().isLoaded(pos);
    }

    /**
     * Opens the management menu only when asked for and canManage holds; everyone else, including
     * a non-manager asking for management, gets the buyer menu. The stall's snapshot is sent after
     * either.
     */
    private void handleMarketStallOpen(ServerPlayer player, MarketStallOpenC2SPacket payload) {
        if (!canReachMarketStall(player, payload.pos())) {
            return;
        }
        if (!(player.level().getBlockEntity(payload.pos()) instanceof MarketStallBlockEntity stall)) {
            return;
        }
        if (payload.managementView() && MarketStallSender.canManage(player, stall)) {
            // A manager already viewing this stall's menu is not given a new one, so the open
            // screen stays.
            if (!(player.containerMenu instanceof MarketStallMenu menu) || menu.stall() != stall) {
                player.openMenu(stall);
            }
        } else {
            player.openMenu(stall.buyerMenuProvider());
        }
        MarketStallSender.send(player, stall);
    }

    /**
     * Moves items between the player and stall storage, for managers only. A false result means
     * nothing changed and is reported; the snapshot is sent either way so the client shows the
     * stall's real contents.
     */
    private void handleMarketStallStorageAction(ServerPlayer player, MarketStallStorageActionC2SPacket payload) {
        if (!canReachMarketStall(player, payload.pos())) {
            return;
        }
        if (!(player.level().getBlockEntity(payload.pos()) instanceof MarketStallBlockEntity stall)
                || !MarketStallSender.canManage(player, stall)) {
            player.sendSystemMessage(Component.translatable("message.brivibex.market.members_manage_only"), true);
            return;
        }
        boolean changed = switch (payload.action()) {
            case DEPOSIT_HELD -> stall.depositHeld(player, payload.slot());
            case WITHDRAW -> stall.withdrawStorage(player, payload.slot());
            case DEPOSIT_PLAYER_SLOT -> stall.depositPlayerInventorySlot(player, payload.slot());
        };
        if (!changed) {
            player.sendSystemMessage(Component.translatable("message.brivibex.market.stall_action_failed"), true);
        }
        MarketStallSender.send(player, stall);
    }

    /**
     * Edits one listing slot, for managers only: prices step by 1 in either direction and the
     * currency cycles forward or back. Failure handling matches the storage action.
     */
    private void handleMarketStallListingAction(ServerPlayer player, MarketStallListingActionC2SPacket payload) {
        if (!canReachMarketStall(player, payload.pos())) {
            return;
        }
        if (!(player.level().getBlockEntity(payload.pos()) instanceof MarketStallBlockEntity stall)
                || !MarketStallSender.canManage(player, stall)) {
            player.sendSystemMessage(Component.translatable("message.brivibex.market.members_manage_only"), true);
            return;
        }
        boolean changed = switch (payload.action()) {
            case SET_FROM_HELD -> stall.setListingFromHeld(player, payload.slot());
            case CLEAR -> stall.clearListing(payload.slot());
            case PRICE_DOWN -> stall.adjustPrice(payload.slot(), -1);
            case PRICE_UP -> stall.adjustPrice(payload.slot(), 1);
            case CURRENCY_PREVIOUS -> stall.cycleCurrency(payload.slot(), false);
            case CURRENCY_NEXT -> stall.cycleCurrency(payload.slot(), true);
        };
        if (!changed) {
            player.sendSystemMessage(Component.translatable("message.brivibex.market.listing_action_failed"), true);
        }
        MarketStallSender.send(player, stall);
    }

    /**
     * Any player who can reach the stall may buy. Slot and quantity go to stall.buy unchanged;
     * failure shows the stall's message, success sends a purchase-success packet, and a fresh
     * snapshot follows both.
     */
    private void handleMarketStallBuy(ServerPlayer player, MarketStallBuyC2SPacket payload) {
        if (!canReachMarketStall(player, payload.pos())) {
            return;
        }
        if (!(player.level().getBlockEntity(payload.pos()) instanceof MarketStallBlockEntity stall)) {
            return;
        }
        MarketStallBlockEntity.Result result = stall.buy(player, payload.slot(), payload.quantity());
        if (!result.ok()) {
            player.sendSystemMessage(result.message().component(), true);
        } else {
            ServerPlayNetworking.send(player, new MarketStallPurchaseSuccessS2CPacket());
        }
        MarketStallSender.send(player, stall);
    }

    /**
     * Shows any error, then always resends the house snapshot so the client's screen matches saved
     * state after every request.
     */
    private void applyHouseResult(ServerPlayer player, HouseState.Result result) {
        if (!result.ok()) {
            sendHouseError(player, result.message());
        }
        sendHouseSnapshot(player);
    }

    /**
     * Errors go both to the house screen as a packet and to the action bar as text.
     */
    private void sendHouseError(ServerPlayer player, LocalizedMessage message) {
        ServerPlayNetworking.send(player, new HouseErrorS2CPacket(message));
        player.sendSystemMessage(message.component(), true);
    }

    /**
     * On success saved data is written at once through saveAndJoin before the snapshot; errors
     * skip the write. The snapshot is sent in both cases.
     */
    private void applyProgressionResult(ServerPlayer player, PlayerProgression.Result result) {
        if (!result.ok()) {
            sendProgressionError(player, result.message());
        } else {
            player.level().getServer().overworld().getDataStorage().saveAndJoin();
        }
        sendProgressionSnapshot(player);
    }

    private void sendProgressionError(ServerPlayer player, LocalizedMessage message) {
        ServerPlayNetworking.send(player, new ProgressionErrorS2CPacket(message));
        player.sendSystemMessage(message.component(), true);
    }

    /**
     * Builds the full progression view for one player: active class and job, both quest-reset
     * cooldowns, a view for every defined class and job with level, XP, XP to the next level, free
     * points and allocated nodes, and the active class and job quests with rewards and progress.
     * Quest ids with no definition are dropped by the flatMap.
     */
    public static void sendProgressionSnapshot(ServerPlayer player) {
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            return;
        }
        // progressionForSnapshot receives a new unseeded Random on each call.
        PlayerProgression progression = ProgressionState.get(overworld).progressionForSnapshot(player.getUUID(), new Random());
        ServerPlayNetworking.send(player, new ProgressionSnapshotS2CPacket(
                progression.activeClassId(),
                progression.activeJobId(),
                progression.questResetCooldownMillis(System.currentTimeMillis()),
                progression.questResetCooldownMillis(ProgressionKind.JOB, System.currentTimeMillis()),
                ClassDefinition.all().stream()
                        .map(definition -> new ProgressionSnapshotS2CPacket.ClassView(
                                definition,
                                progression.classLevel(definition.id()),
                                progression.classXp(definition.id()),
                                PlayerProgression.xpToNextLevel(progression.classLevel(definition.id())),
                                progression.availableSkillPoints(definition.id()),
                                progression.allocatedSkillNodes(definition.id())
                        ))
                        .toList(),
                JobDefinition.all().stream()
                        .map(definition -> new ProgressionSnapshotS2CPacket.JobView(
                                definition,
                                progression.jobLevel(definition.id()),
                                progression.jobXp(definition.id()),
                                PlayerProgression.xpToNextLevel(progression.jobLevel(definition.id())),
                                progression.availableSkillPoints(ProgressionKind.JOB, definition.id()),
                                progression.allocatedSkillNodes(ProgressionKind.JOB, definition.id())
                        ))
                        .toList(),
                progression.activeQuestIds(ProgressionKind.CLASS).stream()
                        .map(QuestDefinition::byId)
                        .flatMap(Optional::stream)
                        .map(quest -> new ProgressionSnapshotS2CPacket.QuestView(
                                quest.id(),
                                quest.translationKey(),
                                quest.descriptionKey(),
                                quest.kind().id(),
                                quest.classId(),
                                quest.xpReward(),
                                quest.silverStagReward(),
                                quest.silverMoonReward(),
                                quest.goldenDragonReward(),
                                progression.questProgress(ProgressionKind.CLASS, quest.id()),
                                quest.objectiveTarget()
                        ))
                        .toList(),
                progression.activeQuestIds(ProgressionKind.JOB).stream()
                        .map(QuestDefinition::byId)
                        .flatMap(Optional::stream)
                        .map(quest -> new ProgressionSnapshotS2CPacket.QuestView(
                                quest.id(),
                                quest.translationKey(),
                                quest.descriptionKey(),
                                quest.kind().id(),
                                quest.classId(),
                                quest.xpReward(),
                                quest.silverStagReward(),
                                quest.silverMoonReward(),
                                quest.goldenDragonReward(),
                                progression.questProgress(ProgressionKind.JOB, quest.id()),
                                quest.objectiveTarget()
                        ))
                        .toList()
        ));
    }

    private void sendHouseSnapshot(ServerPlayer player) {
        HouseSnapshotSender.send(player);
    }

    /**
     * Gives the online player's name, or the first eight characters of the UUID string when that
     * player is offline.
     */
    private String playerName(ServerPlayer requestingPlayer, UUID uuid) {
        ServerPlayer player = requestingPlayer.level().getServer().getPlayerList().getPlayer(uuid);
        if (player != null) {
            return player.getGameProfile().name();
        }
        return uuid.toString().substring(0, 8);
    }

    /**
     * After every server tick, any overworld player beyond the coordinate limits is moved back
     * inside at the same height, loses horizontal velocity so they do not keep pressing outward,
     * and gets a rate-limited warning. Other dimensions are not limited.
     */
    private void registerWorldBoundaryHandler() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!(player.level() instanceof ServerLevel world) || world.dimension() != Level.OVERWORLD) {
                    continue;
                }

                double clampedX = clampWorldCoord(player.getX());
                double clampedZ = clampWorldCoord(player.getZ());
                if (clampedX == player.getX() && clampedZ == player.getZ()) {
                    continue;
                }

                player.teleportTo(clampedX, player.getY(), clampedZ);
                // Only X and Z velocity are zeroed; vertical velocity is kept so a fall or jump
                // carries on.
                player.setDeltaMovement(0.0D, player.getDeltaMovement().y, 0.0D);
                sendEdgeMessage(player);
            }
        });
    }

    /**
     * Applies house claims to breaking, left-clicking and right-clicking blocks. A BEFORE listener
     * returning false cancels the break, and the two callbacks return FAIL.
     */
    private void registerClaimProtection() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> canModifyClaimedChunk(world, player, pos));

        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> (
                canModifyClaimedChunk(world, player, pos)
        ) ? InteractionResult.PASS : InteractionResult.FAIL);

        // Right-clicks on a market stall always pass, so stalls can be used in any chunk, claimed
        // or not.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> (
                world.getBlockState(hitResult.getBlockPos()).getBlock() instanceof MarketStallBlock
                        || canModifyClaimedChunk(world, player, hitResult.getBlockPos())
        ) ? InteractionResult.PASS : InteractionResult.FAIL);
    }

    /**
     * Left-clicking a wildfire block on the server, where claims allow it: a 1-in-4 chance
     * (nextFloat below 0.25) sets the player alight for 4 seconds and leaves the block; otherwise
     * the block is removed.
     */
    private void registerWildfireInteractions() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            if (world.isClientSide() || !world.getBlockState(pos).is(BriviBexBlocks.WILDFIRE)) {
                return InteractionResult.PASS;
            }

            if (!canModifyClaimedChunk(world, player, pos)) {
                return InteractionResult.FAIL;
            }

            if (player.getRandom().nextFloat() < 0.25F) {
                WildfireIgnition.wildigniteForSeconds(player, 4);
                return InteractionResult.FAIL;
            }

            world.removeBlock(pos, false);
            return InteractionResult.SUCCESS_SERVER;
        });
    }

    /**
     * Makes world-claim chunks PvP-free and clears TNT inside them.
     */
    private void registerWorldClaimSafety() {
        // Returning false from ALLOW_DAMAGE cancels the damage. Only damage to a player whose
        // source is a player, either as the owning entity or as the direct one, is considered; all
        // other damage passes.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof ServerPlayer victim)) {
                return true;
            }

            Entity attacker = source.getEntity();
            Entity directAttacker = source.getDirectEntity();
            if (!(attacker instanceof ServerPlayer) && !(directAttacker instanceof ServerPlayer)) {
                return true;
            }

            // A creative admin on either side bypasses the protection.
            if (ClaimPermissions.isCreativeAdmin(victim)
                    || attacker instanceof ServerPlayer attackingAdmin && ClaimPermissions.isCreativeAdmin(attackingAdmin)
                    || directAttacker instanceof ServerPlayer directAttackingAdmin && ClaimPermissions.isCreativeAdmin(directAttackingAdmin)) {
                return true;
            }

            // Damage is blocked if the victim stands in a world claim, or if the owning attacker
            // does; the direct entity's position is not checked.
            if (isWorldClaimAt(victim.level(), victim.blockPosition())) {
                victim.sendSystemMessage(Component.translatable("message.brivibex.claim.world_safe_pvp_disabled"), true);
                return false;
            }

            if (attacker instanceof ServerPlayer attackingPlayer && isWorldClaimAt(attackingPlayer.level(), attackingPlayer.blockPosition())) {
                attackingPlayer.sendSystemMessage(Component.translatable("message.brivibex.claim.world_safe_pvp_disabled"), true);
                return false;
            }
            return true;
        });

        // Every tick, every overworld entity is scanned; TNT and TNT minecarts inside a world
        // claim are discarded unless their owner is a creative admin.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ServerLevel overworld = server.overworld();
            for (Entity entity : overworld.getAllEntities()) {
                if (isTntEntity(entity) && !isCreativeAdminOwnedEntity(entity) && isWorldClaimAt(overworld, entity.blockPosition())) {
                    entity.discard();
                }
            }
        });
    }

    /**
     * Claim check shared by the block hooks. Client side, other dimensions and non-server players
     * are always allowed; otherwise HouseState.canInteract decides for the block's chunk, with
     * creative admins passed as adminBypass. A denial also posts an action-bar message, so each
     * cancelled attempt shows it.
     */
    private boolean canModifyClaimedChunk(Level world, Player player, BlockPos pos) {
        if (world.isClientSide()) {
            return true;
        }
        if (!(world instanceof ServerLevel serverWorld) || serverWorld.dimension() != Level.OVERWORLD) {
            return true;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return true;
        }

        boolean adminBypass = ClaimPermissions.isCreativeAdmin(serverPlayer);
        HouseState state = HouseState.get(serverWorld);
        ChunkPos chunkPos = ChunkPos.containing(pos);
        boolean allowed = state.canInteract(serverPlayer.getUUID(), new ClaimedChunk(chunkPos.x(), chunkPos.z()), adminBypass);
        if (!allowed) {
            serverPlayer.sendSystemMessage(Component.translatable("message.brivibex.claim.other_house"), true);
        }
        return allowed;
    }

    /**
     * True only in the server overworld when the block's chunk is a world claim; every other case
     * gives false.
     */
    private boolean isWorldClaimAt(Level world, BlockPos pos) {
        if (world.isClientSide()) {
            return false;
        }
        if (!(world instanceof ServerLevel serverWorld) || serverWorld.dimension() != Level.OVERWORLD) {
            return false;
        }
        ChunkPos chunkPos = ChunkPos.containing(pos);
        return HouseState.get(serverWorld).isWorldClaim(new ClaimedChunk(chunkPos.x(), chunkPos.z()));
    }

    /**
     * Matches by registry id, so only the vanilla TNT and TNT minecart are caught.
     */
    private boolean isTntEntity(Entity entity) {
        String entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return entityTypeId.equals("minecraft:tnt") || entityTypeId.equals("minecraft:tnt_minecart");
    }

    /**
     * Looks up a public getOwner method by reflection; if the entity has none or the call fails,
     * it is treated as not admin-owned and may be discarded. Only an owner that is a
     * creative-admin server player counts.
     */
    private boolean isCreativeAdminOwnedEntity(Entity entity) {
        try {
            Object owner = entity.getClass().getMethod("getOwner").invoke(entity);
            return owner instanceof ServerPlayer player && ClaimPermissions.isCreativeAdmin(player);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Sends the edge warning at most once per EDGE_MESSAGE_COOLDOWN_MS for each player. Example: a
     * warning at 0 ms, then a tick at 1500 ms is skipped, and the next warning goes out at 2000 ms
     * or later.
     */
    private void sendEdgeMessage(ServerPlayer player) {
        long now = System.currentTimeMillis();
        UUID uuid = player.getUUID();
        long lastMessageAt = edgeMessageCooldowns.getOrDefault(uuid, 0L);
        if (now - lastMessageAt < EDGE_MESSAGE_COOLDOWN_MS) {
            return;
        }

        // The argument 4800000 is a fixed value passed to the translation, not read from
        // clampWorldCoord.
        player.sendSystemMessage(Component.translatable(
                "message.brivibex.world.edge_reached",
                4800000
        ), true);
        edgeMessageCooldowns.put(uuid, now);
    }

    /**
     * Clamps a horizontal coordinate into -2,400,000 to 2,399,999: 2,500,000 becomes 2,399,999 and
     * -3,000,000 becomes -2,400,000, while values inside pass unchanged, which lets the edge
     * handler test for equality.
     */
    private static double clampWorldCoord(double coordinate) {
        return Math.max(-2.4E06, Math.min(2.399999E06, coordinate));
    }
}
