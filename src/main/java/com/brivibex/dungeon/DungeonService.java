/*
 * Runs the server side of instanced dungeons. Keys inserted near a gate controller start an
 * asynchronous layout generation, and each finished layout is placed into its own plot in a
 * separate dungeon dimension. Players move between the gate and the plot through entry, exit,
 * boundary fog, death, respawn and login hooks. Shared state lives in the overworld's DungeonState
 * plus three in-memory collections: pending generation futures, cleanup tasks that clear a plot a
 * bounded number of blocks per tick, and reward particle trails. Controller block entities call
 * tickController to drive encounters, puzzles and the boss, while the server tick hook advances
 * generation, cleanup and lifecycle deadlines. register must run once before any of this works.
 */
package com.brivibex.dungeon;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexItems;
import com.brivibex.block.entity.DungeonControllerBlockEntity;
import com.brivibex.block.entity.DungeonRewardChestBlockEntity;
import com.brivibex.house.HouseState;
import com.brivibex.item.DungeonKeyItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DungeonService {
    /**
     * Twelve thousand ticks (60 × 20 × 10), ten minutes at twenty ticks per second;
     * completeKeySiteEncounter adds it to the game time to set when a cleared key-site encounter
     * may reset.
     */
    private static final long KEY_SITE_COOLDOWN_TICKS = 60 * 20 * 10L;
    /**
     * Key of the dimension that holds every dungeon plot; handlers compare the player's level
     * against it and do nothing elsewhere.
     */
    public static final ResourceKey<Level> DUNGEON_LEVEL = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("brivibex", "dungeons"));
    /**
     * 18,000 ticks (fifteen minutes): tick marks an ACTIVE instance failed once nobody is inside
     * its plot and this long has passed since its last activity tick.
     */
    public static final long EMPTY_TIMEOUT_TICKS = 20L * 60L * 15L;
    /**
     * 72,000 ticks (one hour), measured from the instance's creation tick; past it, any instance
     * still preparing or running is sent to cleanup whether or not players are inside.
     */
    public static final long MAXIMUM_LIFETIME_TICKS = 20L * 60L * 60L;
    /**
     * Futures for layouts still being generated, keyed by instance id and drained by finishPending
     * on the server tick; held only in memory, in a map that the generation threads never touch
     * directly.
     */
    private static final Map<UUID, PendingGeneration> PENDING = new ConcurrentHashMap<>();
    /**
     * Cleanup tasks in progress, keyed by instance id; the presence of an entry is what
     * beginCleanup checks to avoid starting a second task for the same instance.
     */
    private static final Map<UUID, CleanupTask> CLEANUP = new ConcurrentHashMap<>();
    /**
     * Particle trails from a reward origin to the receiving player, appended by queueRewardVisual
     * and aged and removed by tickRewardVisuals.
     */
    private static final List<RewardVisual> REWARD_VISUALS = new ArrayList<>();
    /**
     * Budget of block writes shared by all cleanup tasks in one server tick; e.g. a 64 × 16 × 64
     * box of 65,536 blocks takes sixteen ticks when it is the only task.
     */
    private static final int CLEANUP_BLOCKS_PER_TICK = 4096;
    /**
     * Length of a reward trail in server ticks; rewardVisualPosition maps ages 0 to 14 onto the
     * path.
     */
    private static final int REWARD_VISUAL_TICKS = 14;
    /**
     * 12,000 ticks (ten minutes) after its last activity tick, a COMPLETED instance is cleaned up
     * even with players inside or rewards still unclaimed.
     */
    private static final long COMPLETED_LINGER_TICKS = 10L * 60L * 20L;
    /**
     * Set on the first register call, so the listeners are hooked only once; it is read and
     * written only inside the synchronized method.
     */
    private static boolean registered;

    private DungeonService() {
    }

    /**
     * Installs every event hook the dungeons rely on and registers the catalog; the flag check
     * turns repeat calls into no-ops. Generation and cleanup only make progress through the tick
     * hook added here.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        DungeonCatalog.register();

        // Left-clicking a keyhole controller without a key in hand answers with the gate status
        // from inspectKeyhole; holding a key, or attacking any other block, lets the event pass.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof DungeonControllerBlockEntity controller
                    && controller.kind() == DungeonControllerKind.KEYHOLE
                    && !(player.getItemInHand(hand).getItem() instanceof DungeonKeyItem)) {
                return inspectKeyhole(serverPlayer, pos);
            }
            return InteractionResult.PASS;
        });
        // Every polished blackstone button use is routed to the kings_of_winter puzzle;
        // pressKingsOfWinterButton returns PASS outside the dungeon dimension or away from an
        // unsolved puzzle, so other buttons keep working.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!level.isClientSide()
                    && player instanceof ServerPlayer serverPlayer
                    && level.getBlockState(hit.getBlockPos()).is(Blocks.POLISHED_BLACKSTONE_BUTTON)) {
                return pressKingsOfWinterButton(serverPlayer, hit.getBlockPos());
            }
            return InteractionResult.PASS;
        });
        // Refuses placement of block items into a puzzle room whose puzzle controllers are not all
        // cleared.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)
                    || !(player.getItemInHand(hand).getItem() instanceof net.minecraft.world.item.BlockItem)) {
                return InteractionResult.PASS;
            }
            BlockPos clicked = hit.getBlockPos();
            // A placed block usually lands in the cell beside the clicked face, but replaceable
            // blocks are overwritten in place, so both cells are tested.
            BlockPos placement = clicked.relative(hit.getDirection());
            if (insideLockedPuzzle(serverPlayer, clicked) || insideLockedPuzzle(serverPlayer, placement)) {
                serverPlayer.sendSystemMessage(Component.translatable("message.brivibex.dungeon.puzzle_tamper_locked"), true);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
        // Bucket use is refused when the player stands in a locked puzzle room or the ray-cast
        // target is in one, so fluids can be neither poured into nor scooped out of it.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            if (!level.isClientSide()
                    && player instanceof ServerPlayer serverPlayer
                    && player.getItemInHand(hand).getItem() instanceof BucketItem
                    && (insideLockedPuzzle(serverPlayer, player.blockPosition())
                    || bucketTargetsLockedPuzzle(serverPlayer))) {
                serverPlayer.sendSystemMessage(Component.translatable("message.brivibex.dungeon.puzzle_tamper_locked"), true);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
        // Returning false cancels the break; non-server players always pass, and
        // canBreakDungeonBlock protects reward chests that still hold items and locked puzzle
        // rooms.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(player instanceof ServerPlayer serverPlayer) || canBreakDungeonBlock(serverPlayer, pos));
        // Recovery is deferred as a server task instead of running inside the join callback
        // itself.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> recoverDungeonLogin(handler.player)));
        // Each end of server tick drives generation results, cleanup, reward trails and lifecycle
        // deadlines through tick.
        ServerTickEvents.END_SERVER_TICK.register(DungeonService::tick);
        // Only deaths inside the dungeon dimension are recorded; markDead finds the instance by
        // the death position.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player && player.level().dimension() == DUNGEON_LEVEL) {
                markDead(player);
            }
        });
        // The old player object still holds the death position, so it, not the respawned player,
        // locates the instance, and the respawned player is then moved to that instance's gate in
        // the overworld. Nothing happens if no live or completed instance the player joined covers
        // that position.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            if (oldPlayer.level().dimension() == DUNGEON_LEVEL) {
                ServerLevel overworld = newPlayer.level().getServer().overworld();
                if (overworld != null) {
                    instanceAtPosition(DungeonState.get(overworld), newPlayer.getUUID(), oldPlayer.blockPosition())
                            .ifPresent(instance -> teleportToGate(newPlayer, overworld, instance));
                }
            }
        });
    }

    /**
     * Handles a key used on a keyhole. The gate must be a GATE controller within an eight-block
     * cube (a 17 × 17 × 17 scan), off cooldown, and must accept the key's dungeon type. Only then
     * is one key consumed (creative players keep it), and the insertion that brings the count up
     * to the required total activates the gate. The first failed check returns FAIL with a
     * message.
     */
    public static InteractionResult insertKey(ServerPlayer player, BlockPos keyholePos, ItemStack stack) {
        if (!(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        Optional<Identifier> keyType = DungeonKeyItem.dungeonType(stack);
        Optional<DungeonControllerBlockEntity> gateOptional = nearestController(level, keyholePos, DungeonControllerKind.GATE, 8);
        if (keyType.isEmpty() || gateOptional.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.invalid_key"), true);
            return InteractionResult.FAIL;
        }
        DungeonControllerBlockEntity gate = gateOptional.get();
        // The gate's own cooldown deadline is used here; processCleanup sets it through gate.reset
        // when a run's plot has been cleared.
        if (level.getGameTime() < gate.cooldownUntilTick()) {
            sendGateCooldown(player, gate, level.getGameTime());
            return InteractionResult.FAIL;
        }
        if (!gate.acceptKey(keyType.get())) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.wrong_key"), true);
            return InteractionResult.FAIL;
        }
        // The key is spent only after acceptKey succeeded, so a rejected key stays in the player's
        // hand.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        level.playSound(null, keyholePos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.9F, 1.15F);
        player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.key_inserted",
                gate.insertedKeys(), gate.requiredKeys()), true);
        // E.g. with requiredKeys 3, the first and second insertions only report progress and the
        // third calls activate.
        if (gate.insertedKeys() >= gate.requiredKeys()) {
            activate(player, gate);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Reports gate status for a keyhole: a hint when no gate is within range, the remaining time
     * while a cooldown runs, otherwise the number of keys required. Returns SUCCESS_SERVER on any
     * server level, even when no gate is found.
     */
    public static InteractionResult inspectKeyhole(ServerPlayer player, BlockPos keyholePos) {
        if (!(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        Optional<DungeonControllerBlockEntity> gate = nearestController(level, keyholePos, DungeonControllerKind.GATE, 8);
        if (gate.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.keyhole_hint"), true);
        } else if (level.getGameTime() < gate.get().cooldownUntilTick()) {
            sendGateCooldown(player, gate.get(), level.getGameTime());
        } else {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.keys_required",
                    gate.get().requiredKeys()), true);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Sends the gap between the gate's cooldown deadline and the given time, formatted by
     * formatCooldownTicks.
     */
    private static void sendGateCooldown(ServerPlayer player, DungeonControllerBlockEntity gate, long gameTime) {
        player.sendSystemMessage(Component.translatable(
                "message.brivibex.dungeon.cooldown_remaining",
                formatCooldownTicks(gate.cooldownUntilTick() - gameTime)), true);
    }

    /**
     * Rounds ticks up to whole seconds by adding 19 before dividing by 20, clamps negatives to
     * zero, then prints m:ss, or h:mm:ss from one hour up. E.g. 21 ticks → 40 / 20 = 2 s → "0:02";
     * 72,000 ticks → 3,600 s → "1:00:00"; -5 ticks → 0 → "0:00". Locale.ROOT keeps the digit
     * formatting independent of the server locale.
     */
    static String formatCooldownTicks(long ticks) {
        long seconds = Math.max(0L, ticks + 19L) / 20L;
        long hours = seconds / 3_600L;
        long minutes = (seconds % 3_600L) / 60L;
        long remainingSeconds = seconds % 60L;
        return hours > 0L
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remainingSeconds)
                : String.format(Locale.ROOT, "%d:%02d", minutes, remainingSeconds);
    }

    /**
     * Enters through the gate at a known controller position; PASS if that block entity is not a
     * controller.
     */
    public static InteractionResult tryEnter(ServerPlayer player, BlockPos controllerPos) {
        if (!(player.level() instanceof ServerLevel level)
                || !(level.getBlockEntity(controllerPos) instanceof DungeonControllerBlockEntity gate)) {
            return InteractionResult.PASS;
        }
        return enter(player, gate);
    }

    /**
     * Fog blocks enter through the nearest GATE controller within eight blocks; with none in range
     * nothing happens.
     */
    public static void tryEnterNearest(ServerPlayer player, BlockPos fogPos) {
        if (player.level() instanceof ServerLevel level) {
            nearestController(level, fogPos, DungeonControllerKind.GATE, 8)
                    .ifPresent(gate -> enter(player, gate));
        }
    }

    /**
     * Sends a player out when they touch fog on the instance's outer boundary. The instance must
     * be live or completed, own the plot around the fog, have rooms, and the fog must lie on the
     * edge of the boundary built around all room bounds, so fog elsewhere in the plot does
     * nothing. Returns whether the player was moved.
     */
    public static boolean tryExitAtBoundary(ServerPlayer player, BlockPos fogPos) {
        if (!(player.level() instanceof ServerLevel dungeon) || dungeon.dimension() != DUNGEON_LEVEL) {
            return false;
        }
        ServerLevel overworld = dungeon.getServer().overworld();
        if (overworld == null) {
            return false;
        }
        Optional<DungeonInstance> instance = DungeonState.get(overworld).instances().stream()
                .filter(value -> value.lifecycle() == DungeonLifecycle.READY
                        || value.lifecycle() == DungeonLifecycle.ACTIVE
                        || value.lifecycle() == DungeonLifecycle.BOSS_ACTIVE
                        || value.lifecycle() == DungeonLifecycle.COMPLETED)
                .filter(value -> positionInsidePlot(value.plotIndex(), fogPos))
                .filter(value -> !value.rooms().isEmpty())
                .filter(value -> DungeonBoundary.isEdge(DungeonBoundary.around(
                        value.rooms().stream().map(DungeonRoomPlacement::bounds).toList()), fogPos))
                .findFirst();
        if (instance.isEmpty()) {
            return false;
        }
        // Leaving a completed dungeon forfeits this player's unopened reward before the teleport.
        markCompletedDeparture(overworld, instance.get(), player.getUUID());
        teleportToGate(player, overworld, instance.get());
        player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.boundary_exit"), true);
        return true;
    }

    /**
     * Leaves through the portal of a completed boss room; the position must be one that
     * DungeonBossRewardStructure.isPortal accepts for that instance.
     */
    public static boolean tryExitAtBossPortal(ServerPlayer player, BlockPos portalPos) {
        if (!(player.level() instanceof ServerLevel dungeon) || dungeon.dimension() != DUNGEON_LEVEL) {
            return false;
        }
        ServerLevel overworld = dungeon.getServer().overworld();
        if (overworld == null) {
            return false;
        }
        Optional<DungeonInstance> instance = DungeonState.get(overworld).instances().stream()
                .filter(value -> value.lifecycle() == DungeonLifecycle.COMPLETED)
                .filter(value -> positionInsidePlot(value.plotIndex(), portalPos))
                .filter(value -> DungeonBossRewardStructure.isPortal(value, portalPos))
                .findFirst();
        if (instance.isEmpty()) {
            return false;
        }
        markCompletedDeparture(overworld, instance.get(), player.getUUID());
        teleportToGate(player, overworld, instance.get());
        return true;
    }

    /**
     * Opens this player's personal view of a reward chest. In the dungeon dimension, the boss-room
     * chest of a completed instance requires the player to be both a participant and
     * reward-eligible, and the chest's per-player inventory is filled from the stored reward when
     * it has none. Any other reward chest opens with whatever it holds for the player. Every
     * change in the menu is written back through updatePersonalReward.
     */
    public static InteractionResult openRewardChest(ServerPlayer player, BlockPos chestPos) {
        if (!(player.level() instanceof ServerLevel level)
                || !(level.getBlockEntity(chestPos) instanceof DungeonRewardChestBlockEntity chest)) {
            return InteractionResult.FAIL;
        }
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            return InteractionResult.FAIL;
        }
        // instanceAtPlot ignores lifecycle, so the COMPLETED filter and the chest position match
        // narrow the lookup to the boss chest of a finished run.
        DungeonInstance value = (level.dimension() == DUNGEON_LEVEL
                ? instanceAtPlot(DungeonState.get(overworld), chestPos) : Optional.<DungeonInstance>empty())
                .filter(candidate -> candidate.lifecycle() == DungeonLifecycle.COMPLETED)
                .filter(candidate -> DungeonBossRewardStructure.bossRoom(candidate)
                        .map(DungeonBossRewardStructure::chestPosition)
                        .filter(chestPos::equals)
                        .isPresent())
                .orElse(null);
        if (value != null) {
            if (!value.progress().participants().contains(player.getUUID())
                    || !value.progress().rewardEligible().contains(player.getUUID())) {
                player.sendSystemMessage(Component.translatable(
                        "message.brivibex.dungeon.reward_unavailable"), true);
                return InteractionResult.FAIL;
            }
            // Filled only when the chest reports no inventory for this player, so an existing
            // inventory is never overwritten from progress.
            if (!chest.hasInventory(player.getUUID())) {
                value.progress().personalReward(player.getUUID(), chestPos)
                        .ifPresent(reward -> chest.setInventory(player.getUUID(), reward.items()));
            }
        }
        // The container works on its own padded copies; the callback receives copies on each
        // change.
        PersonalRewardContainer container = new PersonalRewardContainer(level, chestPos, chest,
                player.getUUID(), chest.inventory(player.getUUID()),
                items -> updatePersonalReward(level, chestPos, player.getUUID(), items));
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.brivibex.dungeon_reward");
            }

            @Override
            public ChestMenu createMenu(int syncId, Inventory inventory, Player menuPlayer) {
                return new PersonalRewardMenu(syncId, inventory, container, chestPos);
            }
        });
        // Pitch varies randomly between 0.95 and 1.05.
        level.playSound(null, chestPos, SoundEvents.CHEST_OPEN,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.7F, 0.95F + level.getRandom().nextFloat() * 0.1F);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Refuses breaking a reward chest that still reports stored items, then refuses any block
     * inside a locked puzzle room; each refusal sends a message.
     */
    private static boolean canBreakDungeonBlock(ServerPlayer player, BlockPos position) {
        if (player.level().getBlockEntity(position) instanceof DungeonRewardChestBlockEntity chest
                && chest.hasStoredItems()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.reward_chest_not_empty"), true);
            return false;
        }
        if (!insideLockedPuzzle(player, position)) {
            return true;
        }
        player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.puzzle_tamper_locked"), true);
        return false;
    }

    /**
     * A ray-cast without fluids passes through water to the solid block behind, while one with
     * fluids stops at the fluid surface; a bucket can act on either, so both rays are tried.
     */
    private static boolean bucketTargetsLockedPuzzle(ServerPlayer player) {
        // Both the targeted block and the block beside it are checked, with and without fluids.
        for (boolean fluids : new boolean[] {false, true}) {
            if (player.pick(player.blockInteractionRange(), 1.0F, fluids) instanceof BlockHitResult hit
                    && hit.getType() == HitResult.Type.BLOCK
                    && (insideLockedPuzzle(player, hit.getBlockPos())
                    || insideLockedPuzzle(player, hit.getBlockPos().relative(hit.getDirection())))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the position lies in a PUZZLE room of the instance owning the plot and that room
     * holds a PUZZLE controller whose state is not "cleared". Outside the dungeon dimension,
     * outside any plot or outside puzzle rooms it is false. Each call scans every block of the
     * room, so its cost grows with room volume.
     */
    private static boolean insideLockedPuzzle(ServerPlayer player, BlockPos position) {
        if (player.level().dimension() != DUNGEON_LEVEL) {
            return false;
        }
        net.minecraft.server.level.ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            return false;
        }
        DungeonInstance instance = instanceAtPlot(DungeonState.get(overworld), position).orElse(null);
        if (instance == null) {
            return false;
        }
        DungeonRoomPlacement puzzleRoom = instance.rooms().stream()
                .filter(room -> room.role() == DungeonRoomRole.PUZZLE)
                .filter(room -> room.bounds().contains(position.getX(), position.getY(), position.getZ()))
                .findFirst().orElse(null);
        if (puzzleRoom == null) {
            return false;
        }
        // The whole room is scanned rather than one controller being consulted, so a room with
        // several puzzle controllers stays locked until every one is cleared.
        for (BlockPos scan : BlockPos.betweenClosed(
                new BlockPos(puzzleRoom.bounds().minX(), puzzleRoom.bounds().minY(), puzzleRoom.bounds().minZ()),
                new BlockPos(puzzleRoom.bounds().maxX(), puzzleRoom.bounds().maxY(), puzzleRoom.bounds().maxZ()))) {
            if (player.level().getBlockEntity(scan) instanceof DungeonControllerBlockEntity controller
                    && controller.kind() == DungeonControllerKind.PUZZLE
                    && !controller.puzzleState().equals("cleared")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as opening the chest; rewards are taken out through the menu rather than granted
     * directly.
     */
    public static InteractionResult claimReward(ServerPlayer player, BlockPos chestPos) {
        return openRewardChest(player, chestPos);
    }

    /**
     * Called by the container on every change: it stores the new list in the chest first, then
     * mirrors it into the instance progress. An all-empty list records a claim for that chest;
     * anything else replaces the stored personal reward. Outside the dungeon dimension only the
     * chest is updated.
     */
    private static void updatePersonalReward(ServerLevel level, BlockPos chestPosition, UUID playerId, List<ItemStack> items) {
        if (!(level.getBlockEntity(chestPosition) instanceof DungeonRewardChestBlockEntity chest)) {
            return;
        }
        chest.setInventory(playerId, items);
        net.minecraft.server.level.ServerLevel overworld = level.getServer().overworld();
        if (overworld == null || level.dimension() != DUNGEON_LEVEL) {
            return;
        }
        DungeonState state = DungeonState.get(overworld);
        DungeonInstance current = instanceAtPlot(state, chestPosition).orElse(null);
        if (current == null) {
            return;
        }
        // E.g. a player who has taken every stack leaves 27 empty slots, so allMatch is true and a
        // claim is recorded; taking one of three stacks stores the remaining two.
        boolean empty = items.stream().allMatch(ItemStack::isEmpty);
        DungeonProgress progress = empty
                ? current.progress().withClaim(playerId, chestPosition)
                : current.progress().withPersonalReward(playerId, chestPosition, items);
        state.update(current.withProgress(progress, overworld.getGameTime()));
    }

    /**
     * When a reward chest goes away, its stored rewards are dropped from the owning instance's
     * progress and every player with a menu open on that chest in this level is closed out, so no
     * menu keeps writing back to a chest that no longer exists.
     */
    public static void rewardChestRemoved(ServerLevel level, BlockPos chestPosition) {
        net.minecraft.server.level.ServerLevel overworld = level.getServer().overworld();
        if (overworld != null && level.dimension() == DUNGEON_LEVEL) {
            DungeonState state = DungeonState.get(overworld);
            DungeonInstance instance = instanceAtPlot(state, chestPosition).orElse(null);
            if (instance != null) {
                state.update(instance.withProgress(
                        instance.progress().withoutRewardsAt(chestPosition), overworld.getGameTime()));
            }
        }
        for (ServerPlayer online : level.getServer().getPlayerList().getPlayers()) {
            if (online.level() == level
                    && online.containerMenu instanceof PersonalRewardMenu menu
                    && menu.chestPosition.equals(chestPosition)) {
                online.closeContainer();
            }
        }
    }

    /**
     * Gives one dungeon key from an unlocked key chest controller that has a dungeon type, then
     * locks it for 24,000 ticks (twenty minutes) from now. The key goes into the inventory, or is
     * dropped at the player if it doesn't fit. Any other block gets the locked message and FAIL.
     */
    public static InteractionResult claimKey(ServerPlayer player, BlockPos chestPos) {
        if (player.level().getBlockEntity(chestPos) instanceof DungeonControllerBlockEntity chest
                && chest.unlocked() && !chest.dungeonType().isEmpty()) {
            ItemStack key = DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, chest.dungeonType().get(), 1);
            chest.lockUntil(player.level().getGameTime() + 24_000L);
            if (!player.getInventory().add(key)) {
                player.drop(key, false);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.reward_locked"), true);
        return InteractionResult.FAIL;
    }

    /**
     * Only a cleared puzzle produces a message; an unsolved one still consumes the interaction
     * with SUCCESS_SERVER.
     */
    public static InteractionResult inspectPuzzle(ServerPlayer player, BlockPos controllerPos) {
        if (player.level().getBlockEntity(controllerPos) instanceof DungeonControllerBlockEntity controller
                && controller.kind() == DungeonControllerKind.PUZZLE) {
            if (controller.puzzleState().equals("cleared")) {
                player.sendSystemMessage(Component.translatable(
                        "message.brivibex.dungeon.puzzle_cleared"), true);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    /**
     * Entry point for every controller block entity's tick. The modulo limits the work to every
     * tenth game tick, so the progress counters in the puzzle and encounter code advance once per
     * 10 ticks. Controllers without an instance id only run a key-site encounter; the rest look up
     * their instance in the overworld state and dispatch by kind, doing nothing once the instance
     * is gone.
     */
    public static void tickController(ServerLevel level, BlockPos pos, DungeonControllerBlockEntity controller) {
        if (level.getGameTime() % 10L != 0L) {
            return;
        }
        if (controller.instanceId().isEmpty()) {
            if (controller.kind() == DungeonControllerKind.ENCOUNTER
                    && controller.encounterId().isPresent()) {
                tickKeySiteEncounter(level, pos, controller);
            }
            return;
        }
        net.minecraft.server.level.ServerLevel overworld = level.getServer().overworld();
        if (overworld == null) {
            return;
        }
        DungeonState state = DungeonState.get(overworld);
        DungeonInstance instance = state.instance(controller.instanceId().get()).orElse(null);
        if (instance == null) {
            return;
        }
        if (controller.kind() == DungeonControllerKind.ENCOUNTER) {
            tickEncounter(level, pos, controller, instance);
        } else if (controller.kind() == DungeonControllerKind.PUZZLE) {
            tickPuzzle(level, pos, controller, instance);
        } else if (controller.kind() == DungeonControllerKind.BOSS) {
            tickBoss(level, pos, controller, instance, state, overworld.getGameTime());
        }
    }

    /**
     * Handles a button press for the kings_of_winter puzzle. The nearest PUZZLE controller within
     * 16 blocks (a 33-block cube scan) must be of that type and not yet cleared, and only
     * participants of its instance may press. The rune is read from the block under the button; a
     * button on any other block passes through.
     */
    private static InteractionResult pressKingsOfWinterButton(ServerPlayer player, BlockPos buttonPos) {
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != DUNGEON_LEVEL) {
            return InteractionResult.PASS;
        }
        DungeonControllerBlockEntity controller = nearestController(level, buttonPos,
                DungeonControllerKind.PUZZLE, 16).orElse(null);
        if (controller == null || !controller.puzzleType().equals("kings_of_winter")
                || controller.puzzleState().equals("cleared")) {
            return InteractionResult.PASS;
        }
        net.minecraft.server.level.ServerLevel overworld = level.getServer().overworld();
        DungeonInstance instance = overworld == null || controller.instanceId().isEmpty()
                ? null : DungeonState.get(overworld).instance(controller.instanceId().get()).orElse(null);
        if (instance == null || !instance.progress().participants().contains(player.getUUID())) {
            return InteractionResult.FAIL;
        }
        int rune = kingsRune(level, buttonPos.below());
        if (rune < 0) {
            return InteractionResult.PASS;
        }
        // The expected order of rune indices from kingsRune: bone block, chiseled stone bricks,
        // polished basalt, blue ice.
        int[] sequence = {0, 1, 3, 2};
        controller.startPuzzle();
        // The index is clamped to the last entry, so a progress value at or past the sequence
        // length cannot overrun the array. E.g. at progress 1 rune 1 (chiseled stone bricks) is
        // expected; a press over blue ice (rune 2) resets progress to zero.
        if (rune == sequence[Math.min(controller.puzzleProgress(), sequence.length - 1)]) {
            int progress = controller.puzzleProgress() + 1;
            controller.setPuzzleProgress(progress);
            // Pitch rises 0.12 per correct step: 0.92 after the first press, 1.28 after the
            // fourth.
            level.playSound(null, buttonPos, net.minecraft.sounds.SoundEvents.NOTE_BLOCK_CHIME.value(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.8F, 0.8F + progress * 0.12F);
            player.sendSystemMessage(Component.translatable(
                    "message.brivibex.dungeon.puzzle_kings_progress", progress, sequence.length), true);
            // The fourth correct press completes the puzzle at the controller's own position, not
            // at the button.
            if (progress == sequence.length) {
                completePuzzle(level, controller.getBlockPos(), controller, instance);
            }
        } else {
            // A wrong press restarts the sequence and summons strays.
            controller.setPuzzleProgress(0);
            player.sendSystemMessage(Component.translatable(
                    "message.brivibex.dungeon.puzzle_kings_failed"), true);
            // Dead or missing entities are pruned first, so the cap below counts only living
            // summons.
            controller.reconcileTracked(id -> {
                Entity entity = level.getEntity(id);
                return entity != null && entity.isAlive();
            });
            // At most two strays per wrong press, and never more than four tracked in total: with
            // 3 alive it spawns 1, with 4 or more none. The first appears 3 blocks east and the
            // second 3 west, both 1 up and 2 south of the controller.
            int spawnCount = Math.min(2, Math.max(0, 4 - controller.trackedEntities().size()));
            for (int index = 0; index < spawnCount; index++) {
                Entity stray = createEntity(level, Identifier.withDefaultNamespace("stray"),
                        controller.getBlockPos().offset(index == 0 ? 3 : -3, 1, 2));
                if (stray != null) {
                    // The tags bind the stray to this instance and to this controller's packed
                    // position.
                    stray.addTag("brivibex_instance_" + instance.id());
                    stray.addTag("brivibex_puzzle_" + controller.getBlockPos().asLong());
                    controller.trackEntity(stray.getUUID());
                }
            }
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Maps the supporting block to a rune index from 0 to 3, or -1 for anything else.
     */
    private static int kingsRune(ServerLevel level, BlockPos support) {
        if (level.getBlockState(support).is(Blocks.BONE_BLOCK)) return 0;
        if (level.getBlockState(support).is(Blocks.CHISELED_STONE_BRICKS)) return 1;
        if (level.getBlockState(support).is(Blocks.BLUE_ICE)) return 2;
        if (level.getBlockState(support).is(Blocks.POLISHED_BASALT)) return 3;
        return -1;
    }

    /**
     * Ticks a puzzle controller. It stops once cleared or when the instance is terminal, prunes
     * dead tracked entities, and does nothing without an eligible participant within 16 blocks. A
     * dormant puzzle starts when such a player arrives. The black_ice_gauntlet type is handed off,
     * frozen_weights is evaluated here, and other types need no per-tick work.
     */
    private static void tickPuzzle(
            ServerLevel level,
            BlockPos pos,
            DungeonControllerBlockEntity controller,
            DungeonInstance instance
    ) {
        if (controller.puzzleState().equals("cleared") || instance.lifecycle().terminal()) return;
        controller.reconcileTracked(id -> {
            Entity entity = level.getEntity(id);
            return entity != null && entity.isAlive();
        });
        List<ServerPlayer> nearby = eligibleNearby(level, pos, instance, 16);
        if (nearby.isEmpty()) return;
        if (controller.puzzleState().equals("dormant")) controller.startPuzzle();
        if (controller.puzzleType().equals("black_ice_gauntlet")) {
            tickBlackIceGauntlet(level, pos, controller, instance);
            return;
        }
        if (!controller.puzzleType().equals("frozen_weights")) return;
        int total = 0;
        // Scans a 21 × 9 × 21 box (x and z ±10, y from -3 to +5, 3,969 positions) for powered
        // blocks, weighting each by the block beneath it: packed ice 1, blue ice 2, chiseled
        // deepslate 3. Any other support adds nothing.
        for (BlockPos scan : BlockPos.betweenClosed(pos.offset(-10, -3, -10), pos.offset(10, 5, 10))) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(scan);
            // A block counts as pressed if it has a true POWERED property or a POWER level above
            // zero, which covers both on/off and level-based plate states.
            boolean powered = state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED)
                    && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED);
            powered |= state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWER)
                    && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWER) > 0;
            if (!powered) continue;
            net.minecraft.world.level.block.state.BlockState support = level.getBlockState(scan.below());
            if (support.is(Blocks.PACKED_ICE)) total++;
            else if (support.is(Blocks.BLUE_ICE)) total += 2;
            else if (support.is(Blocks.CHISELED_DEEPSLATE)) total += 3;
        }
        // Only an exact total of 4 completes, e.g. one blue ice plus two packed ice, or chiseled
        // deepslate plus packed ice; a total of 5 or more does not.
        if (total == 4) {
            completePuzzle(level, pos, controller, instance);
        } else if (total != controller.puzzleProgress()) {
            controller.setPuzzleProgress(total);
            if (total > 0) {
                // Copied to an effectively final local so the lambda can capture it.
                int displayedTotal = total;
                nearby.forEach(player -> player.sendSystemMessage(Component.translatable(
                        "message.brivibex.dungeon.puzzle_weights_total", displayedTotal, 4), true));
                // Each change adds 60 frozen ticks, capped at the amount needed to freeze fully.
                nearby.forEach(player -> player.setTicksFrozen(Math.min(
                        player.getTicksRequiredToFreeze(), player.getTicksFrozen() + 60)));
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        18, 4.0, 1.5, 4.0, 0.04);
            }
        }
    }

    /**
     * Runs the arrow gauntlet in the puzzle room that holds the controller. puzzleProgress is its
     * state: 0 idle, 1 just triggered, then it rises by one on each controller tick (every 10 game
     * ticks). A powered plate over blue ice near a barrier clears the puzzle at any time; a plate
     * over packed ice, or walking five blocks into the room, triggers it.
     */
    private static void tickBlackIceGauntlet(
            ServerLevel level, BlockPos pos, DungeonControllerBlockEntity controller, DungeonInstance instance) {
        DungeonRoomPlacement room = instance.rooms().stream()
                .filter(value -> value.role() == DungeonRoomRole.PUZZLE)
                .filter(value -> value.bounds().contains(pos.getX(), pos.getY(), pos.getZ()))
                .findFirst().orElse(null);
        if (room == null) return;
        // Old arrows are discarded before counting, so the cap below sees only arrows younger than
        // 60 ticks.
        int activeArrows = cleanupGauntletArrows(level, room.bounds(), instance.id());
        boolean triggerPressed = false;
        boolean disarmPressed = false;
        IntBox bounds = room.bounds();
        for (BlockPos scan : BlockPos.betweenClosed(
                new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()),
                new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ()))) {
            if (!poweredPlate(level, scan)) continue;
            if (level.getBlockState(scan.below()).is(Blocks.PACKED_ICE)) triggerPressed = true;
            // The disarm plate must sit within six blocks (squared distance 36) of at least one
            // barrier, so blue ice elsewhere in the room does nothing.
            if (level.getBlockState(scan.below()).is(Blocks.BLUE_ICE)
                    && controller.puzzleBarriers().stream()
                    .anyMatch(barrier -> barrier.distSqr(scan) <= 36.0)) disarmPressed = true;
        }
        triggerPressed |= crossedGauntletTrigger(level, room, controller, instance);
        // Disarming wins over triggering in the same pass and completes even from idle.
        if (disarmPressed) {
            completePuzzle(level, pos, controller, instance);
            return;
        }
        int progress = controller.puzzleProgress();
        // The first trigger only arms the gauntlet with a sound; volleys start later.
        if (progress == 0 && triggerPressed) {
            controller.setPuzzleProgress(1);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.DISPENSER_FAIL,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.65F);
            return;
        }
        if (progress <= 0) return;
        progress++;
        controller.setPuzzleProgress(progress);
        // Volleys fire at progress 5, 7, 9 and so on, i.e. 40 game ticks after arming and every 20
        // after that, numbered 0, 1, 2…; a volley is skipped while 18 or more live arrows remain.
        if (progress >= 5 && (progress - 5) % 2 == 0 && activeArrows < 18) {
            fireGauntletVolley(level, room, instance.id(), (progress - 5) / 2);
        }
    }

    /**
     * True for a block with POWERED set or a POWER level above zero; && binds tighter than ||, so
     * each property is read only when present.
     */
    private static boolean poweredPlate(ServerLevel level, BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        return state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED)
                && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED)
                || state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWER)
                && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWER) > 0;
    }

    /**
     * Detects players walking into the gauntlet. The room's long axis is Z when depth ≥ width. The
     * barriers' mean coordinate on that axis tells which end they guard (the maximum edge when
     * there are none). A participant within 32 blocks of the controller, inside the room and at
     * least five blocks in from the opposite end triggers. E.g. minZ 100, maxZ 140, barriers
     * averaging 138 → midpoint 120 → guarded end at maximum → z ≥ 105 triggers.
     */
    private static boolean crossedGauntletTrigger(
            ServerLevel level, DungeonRoomPlacement room, DungeonControllerBlockEntity controller, DungeonInstance instance) {
        IntBox bounds = room.bounds();
        boolean longAlongZ = bounds.depth() >= bounds.width();
        double barrierLong = controller.puzzleBarriers().stream()
                .mapToInt(pos -> longAlongZ ? pos.getZ() : pos.getX())
                .average()
                .orElse(longAlongZ ? bounds.maxZ() : bounds.maxX());
        double midpoint = longAlongZ
                ? (bounds.minZ() + bounds.maxZ()) * 0.5
                : (bounds.minX() + bounds.maxX()) * 0.5;
        boolean forwardAtMaximum = barrierLong >= midpoint;
        return eligibleNearby(level, controller.getBlockPos(), instance, 32).stream()
                .filter(player -> bounds.contains(player.blockPosition().getX(), player.blockPosition().getY(), player.blockPosition().getZ()))
                .mapToInt(player -> longAlongZ ? player.blockPosition().getZ() : player.blockPosition().getX())
                .anyMatch(coordinate -> forwardAtMaximum
                        ? coordinate >= (longAlongZ ? bounds.minZ() : bounds.minX()) + 5
                        : coordinate <= (longAlongZ ? bounds.maxZ() : bounds.maxX()) - 5);
    }

    /**
     * Fires three parallel arrows across the room's short axis at one lane on the long axis. Even
     * volleys start from the minimum side moving in the positive direction, odd ones from the
     * maximum side moving back. Lanes cycle through long minimum +6, +10, +14, +18 by volley mod
     * 4; e.g. volley 5 is odd and uses +10, so arrows fly at lanes +9, +10 and +11, each centred
     * on its block.
     */
    private static void fireGauntletVolley(ServerLevel level, DungeonRoomPlacement room, UUID instanceId, int volley) {
        IntBox bounds = room.bounds();
        boolean longAlongZ = bounds.depth() >= bounds.width();
        boolean fromMinimumSide = volley % 2 == 0;
        int longMinimum = longAlongZ ? bounds.minZ() : bounds.minX();
        int lane = longMinimum + 6 + Math.floorMod(volley, 4) * 4;
        // Arrows fly 2.55 blocks above the bounds' minimum Y.
        double y = bounds.minY() + 2.55;
        for (int offset = -1; offset <= 1; offset++) {
            double x;
            double z;
            double velocityX;
            double velocityZ;
            if (longAlongZ) {
                x = fromMinimumSide ? bounds.minX() + 2.05 : bounds.maxX() - 1.05;
                z = lane + offset + 0.5;
                // 1.35 blocks per tick across the room, with no vertical or long-axis component.
                velocityX = fromMinimumSide ? 1.35 : -1.35;
                velocityZ = 0.0;
            } else {
                x = lane + offset + 0.5;
                z = fromMinimumSide ? bounds.minZ() + 2.05 : bounds.maxZ() - 1.05;
                velocityX = 0.0;
                velocityZ = fromMinimumSide ? 1.35 : -1.35;
            }
            net.minecraft.world.entity.projectile.arrow.Arrow arrow =
                    new net.minecraft.world.entity.projectile.arrow.Arrow(level, x, y, z,
                            new ItemStack(Items.ARROW), new ItemStack(Items.BOW));
            arrow.setDeltaMovement(velocityX, 0.0, velocityZ);
            // Players can't collect these arrows.
            arrow.pickup = net.minecraft.world.entity.projectile.arrow.AbstractArrow.Pickup.DISALLOWED;
            // The tags let cleanupGauntletArrows find only this instance's gauntlet arrows.
            arrow.addTag("brivibex_instance_" + instanceId);
            arrow.addTag("brivibex_gauntlet_arrow");
            level.addFreshEntity(arrow);
        }
        // Sound at the room's centre, with pitch 0.9, 0.98 or 1.06 by volley mod 3.
        level.playSound(null, BlockPos.containing((bounds.minX() + bounds.maxX()) * 0.5,
                        y, (bounds.minZ() + bounds.maxZ()) * 0.5),
                net.minecraft.sounds.SoundEvents.DISPENSER_LAUNCH,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.9F, 0.9F + volley % 3 * 0.08F);
    }

    /**
     * Finds this instance's gauntlet arrows in the room box (its maximum edges extended by one to
     * cover the last block), discards those 60 ticks or older and returns how many remain. E.g. 20
     * tagged arrows, 5 of them aged 60 or more → returns 15.
     */
    private static int cleanupGauntletArrows(ServerLevel level, IntBox bounds, UUID instanceId) {
        String instanceTag = "brivibex_instance_" + instanceId;
        List<net.minecraft.world.entity.projectile.arrow.Arrow> arrows = level.getEntitiesOfClass(
                net.minecraft.world.entity.projectile.arrow.Arrow.class,
                new AABB(bounds.minX(), bounds.minY(), bounds.minZ(),
                        bounds.maxX() + 1, bounds.maxY() + 1, bounds.maxZ() + 1),
                arrow -> arrow.entityTags().contains(instanceTag)
                        && arrow.entityTags().contains("brivibex_gauntlet_arrow"));
        arrows.stream().filter(arrow -> arrow.tickCount >= 60).forEach(Entity::discard);
        return (int) arrows.stream().filter(arrow -> !arrow.isRemoved() && arrow.tickCount < 60).count();
    }

    /**
     * Clears a puzzle once; the cleared-state guard makes repeat calls no-ops. It removes the
     * controller's barriers that are still barrier blocks and gives each living participant inside
     * the plot who hasn't died the loot table of the first encounter in the dungeon type's pool
     * that exists in the catalog. Without a type or such an encounter, recipients get only the
     * message.
     */
    private static void completePuzzle(
            ServerLevel level,
            BlockPos pos,
            DungeonControllerBlockEntity controller,
            DungeonInstance instance
    ) {
        if (controller.puzzleState().equals("cleared")) return;
        // The controller is marked cleared first, so insideLockedPuzzle stops locking the room and
        // any later call returns at the guard.
        controller.completePuzzle();
        for (BlockPos barrier : controller.puzzleBarriers()) {
            // Positions that no longer hold a barrier block are left alone rather than being set
            // to air.
            if (level.getBlockState(barrier).is(BriviBexBlocks.DUNGEON_PUZZLE_BARRIER)) {
                level.removeBlock(barrier, false);
            }
        }
        DungeonTypeDefinition type = DungeonCatalog.type(instance.dungeonType()).orElse(null);
        Identifier rewardTable = type == null ? null : type.encounterPool().stream()
                .map(DungeonCatalog.snapshot().encounters()::get)
                .filter(Objects::nonNull)
                .map(DungeonEncounterDefinition::rewardTable)
                .findFirst().orElse(null);
        List<net.minecraft.server.level.ServerPlayer> recipients = onlineInside(level.getServer(), instance)
                .stream()
                .filter(net.minecraft.world.entity.LivingEntity::isAlive)
                .filter(participant -> instance.progress().participants().contains(participant.getUUID()))
                .filter(participant -> !instance.progress().deadParticipants().contains(participant.getUUID()))
                .toList();
        for (net.minecraft.server.level.ServerPlayer player : recipients) {
            if (rewardTable != null) grantLootTable(player, rewardTable, pos);
            player.sendSystemMessage(Component.translatable(
                    "message.brivibex.dungeon.puzzle_complete"), true);
        }
        level.playSound(null, pos, SoundEvents.VAULT_OPEN_SHUTTER,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                60, 5.0, 2.0, 5.0, 0.08);
    }

    /**
     * Sends the player from their current plot back to the gate; FAIL if they are not inside a
     * live or completed instance they joined. Departing a completed instance forfeits an unopened
     * boss reward.
     */
    public static InteractionResult exit(ServerPlayer player) {
        net.minecraft.server.level.ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            return InteractionResult.FAIL;
        }
        Optional<DungeonInstance> instance = instanceAtPosition(DungeonState.get(overworld), player.getUUID(),
                player.blockPosition());
        if (instance.isEmpty()) {
            return InteractionResult.FAIL;
        }
        markCompletedDeparture(overworld, instance.get(), player.getUUID());
        teleportToGate(player, overworld, instance.get());
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Starts an instance at any gate position with a caller-chosen seed, without keys; the gate id
     * is derived the same way configureGate derives it, and an owner without a house gets an empty
     * house id. Returns empty under the same conditions as beginGeneration.
     */
    public static Optional<DungeonInstance> createForAdmin(
            ServerPlayer owner,
            Identifier typeId,
            BlockPos gatePos,
            long seed
    ) {
        net.minecraft.server.level.ServerLevel overworld = owner.level().getServer().overworld();
        if (overworld == null) {
            return Optional.empty();
        }
        String houseId = HouseState.get(overworld).findHouseForPlayer(owner.getUUID())
                .map(house -> house.id()).orElse("");
        UUID gateId = stableGateId(overworld.getSeed(), gatePos);
        return beginGeneration(owner.level().getServer(), typeId, gateId, gatePos, houseId, seed, owner.getUUID());
    }

    /**
     * Builds a gate structure and configures its controller with a position-derived id and the
     * type's required key count. An unknown type throws IllegalArgumentException before anything
     * is placed; if no controller block entity is at pos afterwards, only the structure is placed.
     */
    public static void configureGate(ServerLevel level, BlockPos pos, Identifier typeId) {
        DungeonTypeDefinition type = DungeonCatalog.type(typeId)
                .orElseThrow(() -> new IllegalArgumentException("unknown dungeon type " + typeId));
        DungeonGateStructure.place(level, pos, typeId);
        if (level.getBlockEntity(pos) instanceof DungeonControllerBlockEntity gate) {
            gate.configureGate(stableGateId(level.getSeed(), pos), typeId, type.requiredKeys());
        }
    }

    /**
     * Starts generation once a gate has all its keys. The seed depends only on the world seed, the
     * gate's packed position and its id's low bits, so each activation of the same gate passes the
     * same seed. On success the gate is bound to the new instance and its portal opens while the
     * layout is still generating.
     */
    private static void activate(ServerPlayer player, DungeonControllerBlockEntity gate) {
        net.minecraft.server.level.ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null || gate.gateId().isEmpty() || gate.dungeonType().isEmpty()) {
            return;
        }
        String houseId = HouseState.get(overworld).findHouseForPlayer(player.getUUID())
                .map(house -> house.id()).orElse("");
        long seed = overworld.getSeed() ^ gate.getBlockPos().asLong() ^ gate.gateId().get().getLeastSignificantBits();
        Optional<DungeonInstance> created = beginGeneration(player.level().getServer(), gate.dungeonType().get(),
                gate.gateId().get(), gate.getBlockPos(), houseId, seed, player.getUUID());
        if (created.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.generation_failed"), true);
            return;
        }
        gate.bindInstance(created.get().id());
        DungeonGateStructure.setPortal(overworld, gate.getBlockPos(), gate.dungeonType().get(), true);
        player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.preparing"), true);
    }

    /**
     * Creates the instance record at once and runs layout generation on the common ForkJoin pool
     * through supplyAsync; finishPending collects the result on a later tick. Returns empty
     * without creating anything when the overworld is missing, the type is unknown, the catalog
     * failed validation, or the gate already has an active instance. The catalog snapshot is taken
     * on the calling thread and handed to the task.
     */
    private static Optional<DungeonInstance> beginGeneration(
            MinecraftServer server,
            Identifier typeId,
            UUID gateId,
            BlockPos gatePos,
            String houseId,
            long seed,
            UUID refundPlayer
    ) {
        net.minecraft.server.level.ServerLevel overworld = server.overworld();
        DungeonTypeDefinition type = DungeonCatalog.type(typeId).orElse(null);
        if (overworld == null || type == null || !DungeonCatalog.validationReport().valid()) {
            return Optional.empty();
        }
        DungeonState state = DungeonState.get(overworld);
        if (state.activeAtGate(gateId).isPresent()) return Optional.empty();
        DungeonInstance instance = state.create(typeId, gateId, gatePos, houseId, seed, overworld.getGameTime());
        DungeonCatalog.Snapshot catalog = DungeonCatalog.snapshot();
        CompletableFuture<DungeonGenerationResult> future = CompletableFuture.supplyAsync(
                () -> DungeonLayoutGenerator.generate(type, catalog.rooms(), seed));
        // Keyed by instance id, so beginCleanup can cancel the task and finishPending can match
        // the result; the refund player gets keys back if generation fails.
        PENDING.put(instance.id(), new PendingGeneration(future, refundPlayer));
        return Optional.of(instance);
    }

    /**
     * Moves a player into the gate's bound instance. Entry rules come from allowsGateEntry; on
     * success the player is recorded as a participant and revived, READY becomes ACTIVE, the state
     * is saved, and the player lands on a safe spot in the entrance room.
     */
    private static InteractionResult enter(ServerPlayer player, DungeonControllerBlockEntity gate) {
        net.minecraft.server.level.ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null || gate.instanceId().isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.inactive"), true);
            return InteractionResult.FAIL;
        }
        DungeonState state = DungeonState.get(overworld);
        DungeonInstance instance = state.instance(gate.instanceId().get()).orElse(null);
        boolean existingParticipant = instance != null
                && instance.progress().participants().contains(player.getUUID());
        if (instance == null || !allowsGateEntry(instance.lifecycle(), existingParticipant)) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.not_ready"), true);
            return InteractionResult.FAIL;
        }
        net.minecraft.server.level.ServerLevel dungeon = player.level().getServer().getLevel(DUNGEON_LEVEL);
        if (dungeon == null) {
            player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.dimension_missing"), true);
            return InteractionResult.FAIL;
        }
        DungeonProgress progress = instance.progress().withParticipant(player.getUUID()).withRevived(player.getUUID());
        DungeonLifecycle lifecycle = instance.lifecycle() == DungeonLifecycle.READY
                ? DungeonLifecycle.ACTIVE
                : instance.lifecycle();
        // Both updates use the same overworld time, and the state is written before the teleport.
        instance = instance.withProgress(progress, overworld.getGameTime()).withLifecycle(lifecycle, overworld.getGameTime());
        state.update(instance);
        BlockPos destination = findSafeEntrancePosition(dungeon, instance);
        player.teleportTo(dungeon, destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5,
                java.util.Set.of(), player.getYRot(), player.getXRot(), true);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Entry is allowed whenever the lifecycle permits it; while the boss is active,
     * only players already recorded as participants may re-enter.
     */
    static boolean allowsGateEntry(DungeonLifecycle lifecycle, boolean existingParticipant) {
        return lifecycle.allowsEntry()
                || lifecycle == DungeonLifecycle.BOSS_ACTIVE && existingParticipant;
    }

    /**
     * Searches outward from the entrance centre in square rings (Chebyshev radius 0, 1, 2…) up to
     * the larger room dimension, on the layer one above the room's minimum Y, staying strictly
     * inside the bounds so wall columns are skipped. The first cell with air for feet and head
     * over a solid block wins. Without an entrance room, the plot origin one block up is used.
     */
    private static BlockPos findSafeEntrancePosition(ServerLevel level, DungeonInstance instance) {
        DungeonRoomPlacement entrance = instance.rooms().stream()
                .filter(room -> room.role() == DungeonRoomRole.ENTRANCE)
                .findFirst().orElse(null);
        if (entrance == null) {
            return DungeonPlotAllocator.origin(instance.plotIndex()).above();
        }
        IntBox bounds = entrance.bounds();
        BlockPos center = preferredEntrancePosition(instance);
        int maximumRadius = Math.max(bounds.width(), bounds.depth());
        for (int radius = 0; radius <= maximumRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the ring's border cells; e.g. radius 1 tests 8 cells and radius 2
                    // tests 16.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    int x = center.getX() + dx;
                    int z = center.getZ() + dz;
                    if (x <= bounds.minX() || x >= bounds.maxX()
                            || z <= bounds.minZ() || z >= bounds.maxZ()) continue;
                    BlockPos candidate = new BlockPos(x, bounds.minY() + 1, z);
                    if (safeToStand(level, candidate)) return candidate;
                }
            }
        }
        // No safe cell was found: a two-block air gap is carved at the centre and floored with
        // deepslate bricks if the block below is air.
        level.setBlockAndUpdate(center, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(center.above(), Blocks.AIR.defaultBlockState());
        if (level.getBlockState(center.below()).isAir()) {
            level.setBlockAndUpdate(center.below(), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
        }
        return center;
    }

    /**
     * Integer midpoint of the entrance room, one above its minimum Y; e.g. X bounds 10 to 21 give
     * 15. Falls back to the plot origin one block up.
     */
    static BlockPos preferredEntrancePosition(DungeonInstance instance) {
        return instance.rooms().stream()
                .filter(room -> room.role() == DungeonRoomRole.ENTRANCE)
                .findFirst()
                .map(room -> new BlockPos(
                        (room.bounds().minX() + room.bounds().maxX()) / 2,
                        room.bounds().minY() + 1,
                        (room.bounds().minZ() + room.bounds().maxZ()) / 2))
                .orElse(DungeonPlotAllocator.origin(instance.plotIndex()).above());
    }

    /**
     * Feet and head blocks must be air and the block below must have a non-empty collision shape,
     * so fluids and flowers don't count as ground.
     */
    private static boolean safeToStand(ServerLevel level, BlockPos position) {
        return level.getBlockState(position).isAir()
                && level.getBlockState(position.above()).isAir()
                && !level.getBlockState(position.below()).getCollisionShape(level, position.below()).isEmpty();
    }

    /**
     * Server tick driver: collects finished generations, then spends the cleanup budget, then
     * advances reward trails, then walks every instance once. For each instance the checks run in
     * order (lifetime expiry, empty timeout, abandonment, completion linger, missing cleanup task,
     * end of cooldown), and the first match ends that instance's turn.
     */
    private static void tick(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return;
        }
        finishPending(server, overworld);
        processCleanup(server, overworld);
        tickRewardVisuals(server);
        long tick = overworld.getGameTime();
        DungeonState state = DungeonState.get(overworld);
        for (DungeonInstance instance : state.instances()) {
            // The lifetime counts from creation, so an instance still PREPARING after an hour is
            // cleaned up too.
            if (lifetimeCanExpire(instance.lifecycle())
                    && tick - instance.createdTick() >= MAXIMUM_LIFETIME_TICKS) {
                onlineInside(server, instance)
                        .forEach(player -> player.sendSystemMessage(
                                Component.translatable("message.brivibex.dungeon.time_expired"), true));
                beginCleanup(server, overworld, instance.withFailure("maximum lifetime exceeded", tick));
                continue;
            }
            // An empty ACTIVE instance is only marked failed here; this branch starts no cleanup
            // itself.
            if (instance.lifecycle() == DungeonLifecycle.ACTIVE
                    && onlineInside(server, instance).isEmpty()
                    && tick - instance.lastActiveTick() >= EMPTY_TIMEOUT_TICKS) {
                state.update(instance.withFailure("empty instance expired", tick));
                continue;
            }
            if (instance.lifecycle() == DungeonLifecycle.ABANDONED) {
                beginCleanup(server, overworld, instance);
                continue;
            }
            if (instance.lifecycle() == DungeonLifecycle.COMPLETED
                    && shouldCleanupCompleted(!onlineInside(server, instance).isEmpty(),
                    !instance.progress().personalRewards().isEmpty(),
                    tick, instance.lastActiveTick())) {
                beginCleanup(server, overworld, instance);
                continue;
            }
            // The CLEANUP map lives only in memory, so a CLEANING instance without a task gets one
            // rebuilt from its rooms.
            if (instance.lifecycle() == DungeonLifecycle.CLEANING && !CLEANUP.containsKey(instance.id())) {
                CLEANUP.put(instance.id(), new CleanupTask(instance.rooms()));
                continue;
            }
            // After its cooldown the instance record is removed from the state.
            if (instance.lifecycle() == DungeonLifecycle.COOLDOWN && tick >= instance.cooldownUntilTick()) {
                state.remove(instance.id());
            }
        }
    }

    /**
     * Variant that ignores unclaimed rewards: cleanup when nobody is inside or the ten-minute
     * linger has elapsed.
     */
    static boolean shouldCleanupCompleted(boolean playersInside, long tick, long lastActiveTick) {
        return !playersInside || tick - lastActiveTick >= COMPLETED_LINGER_TICKS;
    }

    /**
     * A completed instance is cleaned up when nobody is inside and no personal rewards are stored,
     * or once 12,000 ticks have passed since its last activity, whatever else holds. E.g.
     * lastActive 5,000 and tick 17,000 → 12,000 ≥ 12,000 → true even with players inside.
     */
    static boolean shouldCleanupCompleted(
            boolean playersInside, boolean unclaimedOfflineRewards, long tick, long lastActiveTick) {
        return (!playersInside && !unclaimedOfflineRewards)
                || tick - lastActiveTick >= COMPLETED_LINGER_TICKS;
    }

    /**
     * Only these four live states count toward the one-hour lifetime; COMPLETED and the states
     * after it don't.
     */
    static boolean lifetimeCanExpire(DungeonLifecycle lifecycle) {
        return lifecycle == DungeonLifecycle.PREPARING
                || lifecycle == DungeonLifecycle.READY
                || lifecycle == DungeonLifecycle.ACTIVE
                || lifecycle == DungeonLifecycle.BOSS_ACTIVE;
    }

    /**
     * Starts clearing an instance's plot. The order matters: a pending generation is removed and
     * cancelled so finishPending never places it, the portal closes, online players inside are
     * sent to the gate, and the lifecycle becomes CLEANING before the task is queued.
     */
    private static void beginCleanup(
            MinecraftServer server,
            net.minecraft.server.level.ServerLevel overworld,
            DungeonInstance instance
    ) {
        if (CLEANUP.containsKey(instance.id())) {
            return;
        }
        PendingGeneration pending = PENDING.remove(instance.id());
        if (pending != null) pending.future().cancel(true);
        DungeonGateStructure.setPortal(overworld, instance.gatePosition(), instance.dungeonType(), false);
        onlineInside(server, instance).forEach(player -> teleportToGate(player, overworld, instance));
        DungeonState.get(overworld).update(instance.withLifecycle(DungeonLifecycle.CLEANING, overworld.getGameTime()));
        CLEANUP.put(instance.id(), new CleanupTask(instance.rooms()));
    }

    /**
     * Spends at most 4,096 block writes per tick across cleanup tasks in map order. Instances that
     * have vanished from the state lose their task. When a task finishes, the latest instance
     * record enters cooldown for the type's gate cooldown (36,000 ticks, thirty minutes, if the
     * type is unknown), and the gate controller is reset to that deadline with its portal closed.
     */
    private static void processCleanup(MinecraftServer server, net.minecraft.server.level.ServerLevel overworld) {
        net.minecraft.server.level.ServerLevel dungeon = server.getLevel(DUNGEON_LEVEL);
        if (dungeon == null) {
            return;
        }
        DungeonState state = DungeonState.get(overworld);
        int budget = CLEANUP_BLOCKS_PER_TICK;
        // Iterates over a copy so finished or orphaned tasks can be removed from CLEANUP during
        // the loop.
        for (var entry : List.copyOf(CLEANUP.entrySet())) {
            DungeonInstance instance = state.instance(entry.getKey()).orElse(null);
            if (instance == null) {
                CLEANUP.remove(entry.getKey());
                continue;
            }
            int consumed = entry.getValue().clear(dungeon, budget);
            budget -= consumed;
            if (entry.getValue().done()) {
                CLEANUP.remove(entry.getKey());
                // Re-read in case the instance changed since the loop started; the earlier copy is
                // the fallback.
                DungeonInstance latest = state.instance(entry.getKey()).orElse(instance);
                long cooldown = DungeonCatalog.type(instance.dungeonType())
                        .map(DungeonTypeDefinition::gateCooldownTicks)
                        .orElse(20L * 60L * 30L);
                long until = overworld.getGameTime() + cooldown;
                state.update(latest.withCooldown(until, overworld.getGameTime()));
                // Loads the gate's chunk so the block entity lookup below can find the controller.
                overworld.getChunkAt(instance.gatePosition());
                if (overworld.getBlockEntity(instance.gatePosition()) instanceof DungeonControllerBlockEntity gate) {
                    DungeonGateStructure.setPortal(overworld, instance.gatePosition(), instance.dungeonType(), false);
                    gate.reset(until);
                }
            }
            // Once the budget is used up the remaining tasks wait; a task stopped mid-box keeps
            // its cursor for the next tick.
            if (budget <= 0) {
                break;
            }
        }
    }

    /**
     * Runs one encounter controller inside a dungeon. It stays dormant until an eligible
     * participant comes within the definition's activation range; starting records how many were
     * present, and that snapshot fixes every wave's size. Each pass spawns toward the wave target
     * within maximumAlive and moves on once everything is spawned and nothing tracked is alive;
     * clearing the last wave completes the encounter.
     */
    private static void tickEncounter(
            ServerLevel level,
            BlockPos pos,
            DungeonControllerBlockEntity controller,
            DungeonInstance instance
    ) {
        DungeonEncounterDefinition definition = controller.encounterId()
                .map(DungeonCatalog.snapshot().encounters()::get).orElse(null);
        if (definition == null || controller.encounterState().equals("cleared") || instance.lifecycle().terminal()) {
            return;
        }
        List<net.minecraft.server.level.ServerPlayer> nearby = eligibleNearby(
                level, pos, instance, definition.activationRange());
        if (controller.encounterState().equals("dormant")) {
            if (!nearby.isEmpty()) controller.startEncounter(nearby.size());
            return;
        }
        controller.reconcileTracked(id -> {
            Entity entity = level.getEntity(id);
            return entity != null && entity.isAlive();
        });
        if (controller.waveIndex() >= definition.waves().size()) {
            completeDungeonEncounter(level, pos, controller, definition, nearby);
            return;
        }
        DungeonEncounterDefinition.Wave wave = definition.waves().get(controller.waveIndex());
        // Wave size is each entry's base count plus its per-player count times the snapshot. E.g.
        // entries (2 + 1 per player) and (1 + 0) with 3 players give 5 + 1 = 6.
        int target = wave.entries().stream()
                .mapToInt(entry -> entry.baseCount() + entry.countPerPlayer() * controller.participantSnapshot())
                .sum();
        // Free slots under maximumAlive; e.g. maximumAlive 4 with 3 alive allows one spawn this
        // pass.
        int capacity = Math.max(0, definition.maximumAlive() - controller.trackedEntities().size());
        while (controller.waveSpawned() < target && capacity-- > 0) {
            Identifier entityId = entityForOrdinal(wave, controller.participantSnapshot(), controller.waveSpawned());
            // A null entity id (an ordinal past all entries) or a failed spawn stops spawning
            // until the next pass.
            if (entityId == null || !spawnTracked(level, pos, controller, instance, entityId)) break;
        }
        if (controller.waveSpawned() >= target && controller.trackedEntities().isEmpty()) {
            if (controller.waveIndex() + 1 >= definition.waves().size()) {
                completeDungeonEncounter(level, pos, controller, definition, nearby);
            } else {
                controller.nextWave();
            }
        }
    }

    /**
     * Marks the encounter cleared with Long.MAX_VALUE as its deadline, unlike the finite deadline
     * key sites use, and gives each supplied player the definition's loot table and a message.
     * Recipients are the eligible players who were nearby on the completing pass.
     */
    private static void completeDungeonEncounter(
            ServerLevel level,
            BlockPos pos,
            DungeonControllerBlockEntity controller,
            DungeonEncounterDefinition definition,
            List<net.minecraft.server.level.ServerPlayer> recipients
    ) {
        controller.completeEncounter(Long.MAX_VALUE);
        for (net.minecraft.server.level.ServerPlayer player : recipients) {
            grantLootTable(player, definition.rewardTable(), pos);
            player.sendSystemMessage(Component.translatable(
                    "message.brivibex.dungeon.encounter_reward"), true);
        }
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.TRIAL_SPAWNER_EJECT_ITEM,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Same wave flow as tickEncounter for controllers bound to no instance, with these
     * differences: any living player in range counts, spawns are tagged by site position, skeleton
     * weapons use the world seed, and a cleared encounter resets itself once its cooldown deadline
     * passes. Completion drops a key instead of loot.
     */
    private static void tickKeySiteEncounter(
            ServerLevel level, BlockPos pos, DungeonControllerBlockEntity controller) {
        DungeonEncounterDefinition definition = controller.encounterId()
                .map(DungeonCatalog.snapshot().encounters()::get).orElse(null);
        if (definition == null) return;
        if (controller.encounterState().equals("cleared")) {
            if (level.getGameTime() >= controller.cooldownUntilTick()) controller.resetEncounter();
            return;
        }
        // No participant filter here, since there is no instance to hold participants.
        List<net.minecraft.server.level.ServerPlayer> nearby = level.getEntitiesOfClass(
                net.minecraft.server.level.ServerPlayer.class,
                new net.minecraft.world.phys.AABB(pos).inflate(definition.activationRange()),
                net.minecraft.world.entity.LivingEntity::isAlive);
        if (controller.encounterState().equals("dormant")) {
            if (!nearby.isEmpty()) controller.startEncounter(nearby.size());
            return;
        }
        controller.reconcileTracked(id -> {
            Entity entity = level.getEntity(id);
            return entity != null && entity.isAlive();
        });
        if (controller.waveIndex() >= definition.waves().size()) {
            completeKeySiteEncounter(level, pos, controller);
            return;
        }
        DungeonEncounterDefinition.Wave wave = definition.waves().get(controller.waveIndex());
        int target = wave.entries().stream()
                .mapToInt(entry -> entry.baseCount()
                        + entry.countPerPlayer() * controller.participantSnapshot()).sum();
        int capacity = Math.max(0, definition.maximumAlive() - controller.trackedEntities().size());
        while (controller.waveSpawned() < target && capacity-- > 0) {
            Identifier entityId = entityForOrdinal(wave, controller.participantSnapshot(), controller.waveSpawned());
            Entity entity = entityId == null ? null : createEntity(level, entityId,
                    pos.offset(2 + level.getRandom().nextInt(5), 1, 2 + level.getRandom().nextInt(5)));
            if (entity == null) break;
            equipEncounterSkeleton(entity, level.getSeed(), pos, controller.waveIndex(), controller.waveSpawned());
            entity.addTag("brivibex_key_site_" + pos.asLong());
            controller.trackEntity(entity.getUUID());
        }
        if (controller.waveSpawned() >= target && controller.trackedEntities().isEmpty()) {
            if (controller.waveIndex() + 1 >= definition.waves().size()) {
                completeKeySiteEncounter(level, pos, controller);
            } else {
                controller.nextWave();
            }
        }
    }

    /**
     * Sets a 12,000-tick cooldown and pops one key of the controller's dungeon type upward from
     * just above the block; without a type only the cooldown is set.
     */
    private static void completeKeySiteEncounter(
            ServerLevel level, BlockPos pos, DungeonControllerBlockEntity controller) {
        controller.completeEncounter(level.getGameTime() + KEY_SITE_COOLDOWN_TICKS);
        Identifier dungeonType = controller.dungeonType().orElse(null);
        if (dungeonType == null) return;
        ItemStack key = DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, dungeonType, 1);
        net.minecraft.world.entity.item.ItemEntity reward = new net.minecraft.world.entity.item.ItemEntity(
                level, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, key);
        reward.setDeltaMovement(0.0, 0.25, 0.0);
        level.addFreshEntity(reward);
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.TRIAL_SPAWNER_EJECT_ITEM,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Runs in two phases. Before the fight, an ACTIVE instance with an eligible participant within
     * 14 blocks spawns the type's boss four blocks out on x and z, marks it persistent so it
     * doesn't despawn, records its UUID and becomes BOSS_ACTIVE. During the fight, once the
     * recorded boss can no longer be found in the level, rewards are rolled for every participant
     * who hasn't died and stored per player in progress and in the boss-room chest; then the gate
     * portal closes and the instance becomes COMPLETED.
     */
    private static void tickBoss(
            ServerLevel level,
            BlockPos pos,
            DungeonControllerBlockEntity controller,
            DungeonInstance instance,
            DungeonState state,
            long tick
    ) {
        // COMPLETED is excluded explicitly alongside any terminal lifecycle.
        if (instance.lifecycle() == DungeonLifecycle.COMPLETED || instance.lifecycle().terminal()) {
            return;
        }
        List<net.minecraft.server.level.ServerPlayer> nearby = eligibleNearby(level, pos, instance, 14);
        if (instance.lifecycle() != DungeonLifecycle.BOSS_ACTIVE) {
            if (nearby.isEmpty() || instance.lifecycle() != DungeonLifecycle.ACTIVE) {
                return;
            }
            DungeonTypeDefinition type = DungeonCatalog.type(instance.dungeonType()).orElse(null);
            if (type == null) return;
            Entity boss = createEntity(level, type.bossEntity(), pos.offset(4, 1, 4));
            if (boss == null) return;
            if (boss instanceof Mob mob) {
                mob.setPersistenceRequired();
            }
            DungeonProgress progress = instance.progress().withBoss(boss.getUUID());
            state.update(instance.withProgress(progress, tick).withLifecycle(DungeonLifecycle.BOSS_ACTIVE, tick));
            return;
        }
        UUID bossId = instance.progress().bossUuid().orElse(null);
        // Returns on every pass while the boss can be looked up; a missing boss id falls through
        // to completion.
        if (bossId != null && level.getEntity(bossId) != null) {
            return;
        }
        List<UUID> eligible = bossRewardEligible(instance.progress());
        // Eligibility is fixed at this moment and the boss id is cleared.
        DungeonProgress progress = instance.progress().withEligible(eligible).withBoss(null);
        DungeonBossRewardStructure.place(level, instance);
        BlockPos rewardChest = DungeonBossRewardStructure.bossRoom(instance)
                .map(DungeonBossRewardStructure::chestPosition)
                .orElse(null);
        DungeonTypeDefinition dungeonType = DungeonCatalog.type(instance.dungeonType()).orElse(null);
        if (rewardChest != null && dungeonType != null) {
            DungeonRewardChestBlockEntity chest = level.getBlockEntity(rewardChest)
                    instanceof DungeonRewardChestBlockEntity rewardBlockEntity
                    ? rewardBlockEntity : null;
            // Online players roll with their own luck and are the loot context entity; offline
            // eligible players roll with no entity and zero luck, so a reward is still stored for
            // them.
            for (UUID playerId : eligible) {
                net.minecraft.server.level.ServerPlayer recipient = level.getServer().getPlayerList().getPlayer(playerId);
                List<ItemStack> rewards = recipient == null
                        ? rollLootTable(level, dungeonType.rewardTable(), rewardChest, null, 0.0F)
                        : rollLootTable(recipient, dungeonType.rewardTable(), rewardChest);
                progress = progress.withPersonalReward(playerId, rewardChest, rewards);
                if (chest != null) chest.setInventory(playerId, rewards);
            }
        }
        ServerLevel overworld = level.getServer().overworld();
        if (overworld != null) DungeonGateStructure.setPortal(overworld, instance.gatePosition(), instance.dungeonType(), false);
        state.update(instance.withProgress(progress, tick).withLifecycle(DungeonLifecycle.COMPLETED, tick));
    }

    /**
     * Spawns one wave member 2 to 6 blocks out on x and z (nextInt(5) gives 0 to 4) and one up,
     * equips skeletons, tags it with the instance and the controller's packed position and tracks
     * its UUID. Returns false when the entity could not be created or added.
     */
    private static boolean spawnTracked(
            ServerLevel level,
            BlockPos pos,
            DungeonControllerBlockEntity controller,
            DungeonInstance instance,
            Identifier entityId
    ) {
        Entity entity = createEntity(
                level,
                entityId,
                pos.offset(2 + level.getRandom().nextInt(5), 1, 2 + level.getRandom().nextInt(5))
        );
        if (entity == null) return false;
        equipEncounterSkeleton(entity, instance.seed(), pos, controller.waveIndex(), controller.waveSpawned());
        entity.addTag("brivibex_instance_" + instance.id());
        entity.addTag("brivibex_encounter_" + pos.asLong());
        controller.trackEntity(entity.getUUID());
        return true;
    }

    /**
     * Only skeleton-type mobs are changed; reassessWeaponGoal makes the mob switch to melee or
     * ranged behaviour to match the weapon just set.
     */
    private static void equipEncounterSkeleton(
            Entity entity, long seed, BlockPos controllerPos, int wave, int ordinal) {
        if (entity instanceof net.minecraft.world.entity.monster.skeleton.AbstractSkeleton skeleton) {
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(
                    encounterSkeletonUsesAxe(seed, controllerPos, wave, ordinal)
                            ? Items.STONE_AXE : Items.BOW));
            skeleton.reassessWeaponGoal();
        }
    }

    /**
     * Deterministic weapon choice from seed, controller position, wave and ordinal: the inputs are
     * combined, scrambled by shift-xor-multiply rounds and reduced mod 5, and residues 0 and 1
     * pick the axe, about two skeletons in five. Adding 1 to wave and ordinal keeps a zero value
     * from cancelling its multiplier.
     */
    static boolean encounterSkeletonUsesAxe(long seed, BlockPos controllerPos, int wave, int ordinal) {
        long mixed = seed ^ controllerPos.asLong()
                ^ 0x9E3779B97F4A7C15L * (wave + 1L)
                ^ 0xBF58476D1CE4E5B9L * (ordinal + 1L);
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        mixed ^= mixed >>> 31;
        // floorMod keeps the residue between 0 and 4 even when the mixed value is negative.
        return Math.floorMod(mixed, 5L) < 2L;
    }

    /**
     * Participants who haven't died in the run, in participant order; offline players are
     * included.
     */
    static List<UUID> bossRewardEligible(DungeonProgress progress) {
        return progress.participants().stream()
                .filter(playerId -> !progress.deadParticipants().contains(playerId))
                .toList();
    }

    /**
     * Centres the entity on the block; returns null if the type could not create one or the level
     * refused to add it, and callers treat that as a failed spawn.
     */
    private static Entity createEntity(ServerLevel level, Identifier entityId, BlockPos pos) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(entityId);
        Entity entity = type.create(level, EntitySpawnReason.TRIGGERED);
        if (entity == null) {
            return null;
        }
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.addFreshEntity(entity) ? entity : null;
    }

    /**
     * The visual is queued before inserting, because Inventory.add can shrink the stack to empty;
     * whatever doesn't fit is dropped at the player.
     */
    private static void grantLootTable(ServerPlayer player, Identifier tableId, BlockPos origin) {
        for (ItemStack reward : rollLootTable(player, tableId, origin)) {
            queueRewardVisual(player, origin, reward);
            if (!player.getInventory().add(reward)) player.drop(reward, false);
        }
    }

    private static List<ItemStack> rollLootTable(ServerPlayer player, Identifier tableId, BlockPos origin) {
        return rollLootTable(player.level(), tableId, origin, player, player.getLuck());
    }

    /**
     * Rolls a loot table with the chest parameter set: origin at the block centre, the entity as
     * the optional THIS_ENTITY, and the given luck. The results are copied into a new list.
     */
    private static List<ItemStack> rollLootTable(
            ServerLevel level, Identifier tableId, BlockPos origin, Entity entity, float luck) {
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, tableId);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(origin));
        if (entity != null) builder.withOptionalParameter(LootContextParams.THIS_ENTITY, entity);
        LootParams params = builder.withLuck(luck).create(LootContextParamSets.CHEST);
        return table.getRandomItems(params).stream().map(ItemStack::copy).toList();
    }

    /**
     * Leaving a COMPLETED instance forfeits the player's reward: their chest inventory is cleared
     * and a claim is recorded at the boss chest on the freshest instance record. Other lifecycles,
     * and instances without a boss-room chest position, are left alone.
     */
    private static void markCompletedDeparture(
            ServerLevel overworld, DungeonInstance instance, UUID playerId) {
        if (instance.lifecycle() != DungeonLifecycle.COMPLETED) return;
        BlockPos chestPosition = DungeonBossRewardStructure.bossRoom(instance)
                .map(DungeonBossRewardStructure::chestPosition).orElse(null);
        if (chestPosition == null) return;
        ServerLevel dungeon = overworld.getServer().getLevel(DUNGEON_LEVEL);
        if (dungeon != null && dungeon.getBlockEntity(chestPosition)
                instanceof DungeonRewardChestBlockEntity chest) {
            chest.clearInventory(playerId);
        }
        DungeonState state = DungeonState.get(overworld);
        DungeonInstance current = state.instance(instance.id()).orElse(null);
        if (current != null) {
            state.update(current.withProgress(
                    current.progress().withClaim(playerId, chestPosition), overworld.getGameTime()));
        }
    }

    /**
     * Empty stacks are skipped; the trail starts 0.75 above the block centre.
     */
    private static void queueRewardVisual(ServerPlayer player, BlockPos origin, ItemStack reward) {
        if (reward.isEmpty()) return;
        Vec3 start = Vec3.atCenterOf(origin).add(0.0, 0.75, 0.0);
        REWARD_VISUALS.add(new RewardVisual(player.getUUID(), player.level().dimension(),
                start, ItemStackTemplate.fromNonEmptyStack(reward)));
    }

    /**
     * Advances each trail by one tick and sends one item particle at its next point only to its
     * player; a trail ends when the player is offline or in another dimension, or after 14 ticks.
     */
    private static void tickRewardVisuals(MinecraftServer server) {
        Iterator<RewardVisual> iterator = REWARD_VISUALS.iterator();
        while (iterator.hasNext()) {
            RewardVisual visual = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(visual.playerId);
            if (player == null || player.level().dimension() != visual.dimension) {
                iterator.remove();
                continue;
            }
            visual.age++;
            // The target follows the player every tick, 1.1 blocks above their feet.
            Vec3 target = player.position().add(0.0, 1.1, 0.0);
            Vec3 point = rewardVisualPosition(visual.start, target, visual.age, REWARD_VISUAL_TICKS);
            var particle = new net.minecraft.core.particles.ItemParticleOption(
                    net.minecraft.core.particles.ParticleTypes.ITEM, visual.item);
            player.level().sendParticles(player, particle, false, true,
                    point.x, point.y, point.z, 1, 0.03, 0.03, 0.03, 0.0);
            if (visual.age >= REWARD_VISUAL_TICKS) iterator.remove();
        }
    }

    /**
     * A straight path from start to target plus an upward arc of sin(π·p)·0.8, where p = age /
     * duration clamped to 0–1; e.g. age 7 of 14 → p 0.5 → the halfway point raised 0.8 blocks, and
     * age 14 lands exactly on the target.
     */
    static Vec3 rewardVisualPosition(Vec3 start, Vec3 target, int age, int duration) {
        double progress = Math.min(1.0, Math.max(0.0, age / (double) duration));
        return start.lerp(target, progress).add(0.0, Math.sin(Math.PI * progress) * 0.8, 0.0);
    }

    /**
     * Maps a spawn ordinal to an entry by walking the cumulative counts; e.g. counts 3 and 2 with
     * ordinal 4 → 4 ≥ 3, cursor 1 → second entry. Ordinals past the total return null.
     */
    private static Identifier entityForOrdinal(DungeonEncounterDefinition.Wave wave, int players, int ordinal) {
        int cursor = ordinal;
        for (DungeonEncounterDefinition.Entry entry : wave.entries()) {
            int count = entry.baseCount() + entry.countPerPlayer() * players;
            if (cursor < count) {
                return entry.entity();
            }
            cursor -= count;
        }
        return null;
    }

    /**
     * Participants not marked dead, inside a cube of the given radius around the block rather than
     * a sphere.
     */
    private static List<net.minecraft.server.level.ServerPlayer> eligibleNearby(
            ServerLevel level, BlockPos pos, DungeonInstance instance, int radius) {
        return level.getEntitiesOfClass(net.minecraft.server.level.ServerPlayer.class,
                new net.minecraft.world.phys.AABB(pos).inflate(radius),
                player -> instance.progress().participants().contains(player.getUUID())
                        && !instance.progress().deadParticipants().contains(player.getUUID()));
    }

    private static void unlockNearby(ServerLevel level, BlockPos pos, DungeonControllerKind kind, int radius) {
        for (BlockPos scan : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            if (level.getBlockEntity(scan) instanceof DungeonControllerBlockEntity target && target.kind() == kind) {
                target.setUnlocked(true);
            }
        }
    }

    /**
     * Records the death on the live or completed instance that owns the death position and lists
     * the player; with no match nothing changes.
     */
    private static void markDead(ServerPlayer player) {
        net.minecraft.server.level.ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) return;
        DungeonState state = DungeonState.get(overworld);
        instanceAtPosition(state, player.getUUID(), player.blockPosition())
                .ifPresent(instance -> state.update(instance.withProgress(
                        instance.progress().withDeath(player.getUUID()), overworld.getGameTime())));
    }

    /**
     * Collects finished generation futures. A finished entry is removed first and skipped if its
     * instance is gone. A RuntimeException from join, on failure or cancellation, becomes a
     * Failure result. Success offsets the rooms by the plot origin, places the templates and
     * stores the rooms; failure marks the instance failed and, if the activating player is online
     * and the type known, refunds the type's required key count as one key item.
     */
    private static void finishPending(MinecraftServer server, net.minecraft.server.level.ServerLevel overworld) {
        DungeonState state = DungeonState.get(overworld);
        for (var entry : List.copyOf(PENDING.entrySet())) {
            if (!entry.getValue().future.isDone()) {
                continue;
            }
            PENDING.remove(entry.getKey());
            DungeonInstance instance = state.instance(entry.getKey()).orElse(null);
            if (instance == null) {
                continue;
            }
            DungeonGenerationResult result;
            try {
                result = entry.getValue().future.join();
            } catch (RuntimeException exception) {
                result = new DungeonGenerationResult.Failure(instance.seed(), "exception", exception.getMessage(), 0, 0);
            }
            if (result instanceof DungeonGenerationResult.Success success) {
                BlockPos origin = DungeonPlotAllocator.origin(instance.plotIndex());
                // Layout rooms are relative to the plot; adding the origin gives dungeon-dimension
                // coordinates.
                List<DungeonRoomPlacement> rooms = success.layout().rooms().stream()
                        .map(room -> DungeonRoomPlacement.from(room, origin.getX(), origin.getY(), origin.getZ()))
                        .toList();
                net.minecraft.server.level.ServerLevel dungeon = server.getLevel(DUNGEON_LEVEL);
                if (dungeon == null) {
                    state.update(instance.withFailure("dungeon dimension unavailable", overworld.getGameTime()));
                    continue;
                }
                // Blocks are placed into the dungeon level before the instance records its rooms.
                DungeonTemplatePlacer.place(server, dungeon, instance, success.layout(), origin);
                state.update(instance.withRooms(rooms, overworld.getGameTime()));
            } else if (result instanceof DungeonGenerationResult.Failure failure) {
                state.update(instance.withFailure(failure.rule() + ": " + failure.message(), overworld.getGameTime()));
                net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(entry.getValue().refundPlayer);
                DungeonTypeDefinition type = DungeonCatalog.type(instance.dungeonType()).orElse(null);
                if (player != null && type != null) {
                    ItemStack refund = DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, instance.dungeonType(), type.requiredKeys());
                    if (!player.getInventory().add(refund)) {
                        player.drop(refund, false);
                    }
                    player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.keys_refunded"), true);
                }
            }
        }
    }

    /**
     * Only participants who are online, in the dungeon level and inside this plot; other players
     * in the plot are not counted.
     */
    private static List<ServerPlayer> onlineInside(MinecraftServer server, DungeonInstance instance) {
        net.minecraft.server.level.ServerLevel dungeon = server.getLevel(DUNGEON_LEVEL);
        if (dungeon == null) {
            return List.of();
        }
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : instance.progress().participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null && player.level() == dungeon
                    && positionInsidePlot(instance.plotIndex(), player.blockPosition())) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * First live or completed instance the player joined whose plot contains the position.
     */
    static Optional<DungeonInstance> instanceAtPosition(DungeonState state, UUID player, BlockPos position) {
        return state.instances().stream()
                .filter(instance -> instance.progress().participants().contains(player))
                .filter(instance -> instance.lifecycle() == DungeonLifecycle.READY
                        || instance.lifecycle() == DungeonLifecycle.ACTIVE
                        || instance.lifecycle() == DungeonLifecycle.BOSS_ACTIVE
                        || instance.lifecycle() == DungeonLifecycle.COMPLETED)
                .filter(instance -> positionInsidePlot(instance.plotIndex(), position))
                .findFirst();
    }

    /**
     * Finds the instance whose plot contains the position, regardless of
     * participants or lifecycle.
     */
    static Optional<DungeonInstance> instanceAtPlot(DungeonState state, BlockPos position) {
        return state.instances().stream()
                .filter(instance -> positionInsidePlot(instance.plotIndex(), position))
                .findFirst();
    }

    /**
     * Players who log in inside the dungeon dimension but not within a live or completed instance
     * they joined are moved out: to the gate of whatever instance owns that plot, or to the
     * overworld spawn if none does.
     */
    private static void recoverDungeonLogin(ServerPlayer player) {
        if (player.level().dimension() != DUNGEON_LEVEL) {
            return;
        }
        net.minecraft.server.level.ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            return;
        }
        DungeonState state = DungeonState.get(overworld);
        BlockPos position = player.blockPosition();
        if (instanceAtPosition(state, player.getUUID(), position).isPresent()) {
            return;
        }

        Optional<DungeonInstance> formerInstance = instanceAtPlot(state, position);
        if (formerInstance.isPresent()) {
            teleportToGate(player, overworld, formerInstance.get());
        } else {
            teleportToOverworldSpawn(player, overworld);
        }
        player.sendSystemMessage(Component.translatable("message.brivibex.dungeon.login_recovered"), true);
    }

    /**
     * A plot covers 1,024 × 1,024 blocks centred on its origin, half-open on each axis and
     * ignoring Y; e.g. origin x 2,048 covers x 1,536 to 2,559.
     */
    private static boolean positionInsidePlot(int plotIndex, BlockPos position) {
        BlockPos center = DungeonPlotAllocator.origin(plotIndex);
        int half = 512;
        return position.getX() >= center.getX() - half && position.getX() < center.getX() + half
                && position.getZ() >= center.getZ() - half && position.getZ() < center.getZ() + half;
    }

    /**
     * Lands one block up and 2.5 blocks south of the gate, keeping the player's facing.
     */
    private static void teleportToGate(ServerPlayer player, net.minecraft.server.level.ServerLevel overworld, DungeonInstance instance) {
        BlockPos gate = instance.gatePosition();
        player.teleportTo(overworld, gate.getX() + 0.5, gate.getY() + 1.0, gate.getZ() + 2.5,
                java.util.Set.of(), player.getYRot(), player.getXRot(), true);
    }

    private static void teleportToOverworldSpawn(ServerPlayer player, net.minecraft.server.level.ServerLevel overworld) {
        LevelData.RespawnData spawn = overworld.getRespawnData();
        BlockPos position = spawn.pos();
        player.teleportTo(overworld, position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                java.util.Set.of(), spawn.yaw(), spawn.pitch(), true);
    }

    /**
     * Scans a cube with side 2·radius+1 for the closest controller of the kind by squared
     * distance; a tie keeps the first one found in scan order. E.g. radius 8 checks 4,913
     * positions.
     */
    private static Optional<DungeonControllerBlockEntity> nearestController(
            ServerLevel level, BlockPos center, DungeonControllerKind kind, int radius) {
        DungeonControllerBlockEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            if (level.getBlockEntity(pos) instanceof DungeonControllerBlockEntity controller && controller.kind() == kind) {
                double distance = pos.distSqr(center);
                if (distance < best) {
                    best = distance;
                    nearest = controller;
                }
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * Name-based UUID of "seed:packedPosition", so the same gate position in the same world always
     * gets the same id.
     */
    public static UUID stableGateId(long worldSeed, BlockPos position) {
        return UUID.nameUUIDFromBytes((worldSeed + ":" + position.asLong()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True only for a non-null config whose respawn dimension is the dungeon dimension.
     */
    public static boolean isDungeonRespawn(ServerPlayer.RespawnConfig config) {
        return config != null && config.respawnData().dimension().equals(DUNGEON_LEVEL);
    }

    /**
     * A generation in flight and the player who gets the keys back if it fails.
     */
    private record PendingGeneration(CompletableFuture<DungeonGenerationResult> future, UUID refundPlayer) {
    }

    /**
     * One reward trail; age is its only mutable field and is advanced by tickRewardVisuals.
     */
    private static final class RewardVisual {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final Vec3 start;
        private final ItemStackTemplate item;
        private int age;

        private RewardVisual(UUID playerId, ResourceKey<Level> dimension, Vec3 start, ItemStackTemplate item) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.start = start;
            this.item = item;
        }
    }

    /**
     * A 9 × 3 chest menu; chestPosition lets rewardChestRemoved find and close menus open on a
     * removed chest.
     */
    private static final class PersonalRewardMenu extends ChestMenu {
        private final BlockPos chestPosition;

        private PersonalRewardMenu(
                int syncId, Inventory inventory, PersonalRewardContainer container, BlockPos chestPosition) {
            super(MenuType.GENERIC_9x3, syncId, inventory, container, 3);
            this.chestPosition = chestPosition.immutable();
        }
    }

    /**
     * A 27-slot per-player view of a reward chest; each change pushes a copy of its contents to
     * onChange, which writes through to the chest and the instance progress.
     */
    private static final class PersonalRewardContainer extends SimpleContainer {
        private final ServerLevel level;
        private final BlockPos chestPosition;
        private final DungeonRewardChestBlockEntity chest;
        private final UUID playerId;
        private final java.util.function.Consumer<List<ItemStack>> onChange;

        private PersonalRewardContainer(
                ServerLevel level,
                BlockPos chestPosition,
                DungeonRewardChestBlockEntity chest,
                UUID playerId,
                List<ItemStack> rewards,
                java.util.function.Consumer<List<ItemStack>> onChange
        ) {
            super(paddedRewards(rewards));
            this.level = level;
            this.chestPosition = chestPosition.immutable();
            this.chest = chest;
            this.playerId = playerId;
            this.onChange = onChange;
        }

        @Override
        public boolean stillValid(Player player) {
            // Valid only for the owning player, in the same level, while the same block entity and
            // reward chest block remain, and within eight blocks (squared distance 64) of the
            // chest centre.
            return player.level() == level
                    && level.getBlockEntity(chestPosition) == chest
                    && level.getBlockState(chestPosition).is(BriviBexBlocks.DUNGEON_REWARD_CHEST)
                    && player.getUUID().equals(playerId)
                    && player.distanceToSqr(
                            chestPosition.getX() + 0.5,
                            chestPosition.getY() + 0.5,
                            chestPosition.getZ() + 0.5) <= 64.0;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Copies are passed so that later edits to the slots can't alter the stored reward.
            if (onChange != null) onChange.accept(getItems().stream().map(ItemStack::copy).toList());
        }

        /**
         * Pads to 27 slots with EMPTY and copies in up to the first 27 rewards; any past the 27th
         * are not shown.
         */
        private static ItemStack[] paddedRewards(List<ItemStack> rewards) {
            ItemStack[] contents = new ItemStack[27];
            Arrays.fill(contents, ItemStack.EMPTY);
            for (int index = 0; index < Math.min(contents.length, rewards.size()); index++) {
                contents[index] = rewards.get(index).copy();
            }
            return contents;
        }
    }

    /**
     * Clears one instance's region to air in resumable steps; x, y and z form a cursor kept
     * between ticks, with x advancing fastest, then z, then y.
     */
    private static final class CleanupTask {
        private final List<IntBox> boxes;
        private int boxIndex;
        private int x;
        private int y;
        private int z;
        private boolean initialized;

        /**
         * The region is a single box bounding all rooms; with no rooms there are no boxes, so the
         * task is done at once.
         */
        private CleanupTask(List<DungeonRoomPlacement> rooms) {
            this.boxes = rooms.isEmpty() ? List.of()
                    : List.of(DungeonBoundary.around(rooms.stream().map(DungeonRoomPlacement::bounds).toList()));
        }

        private int clear(net.minecraft.server.level.ServerLevel dungeon, int budget) {
            int changed = 0;
            while (changed < budget && boxIndex < boxes.size()) {
                IntBox box = boxes.get(boxIndex);
                // On first visiting a box, the cursor starts at its minimum corner and every
                // non-player entity inside is discarded once.
                if (!initialized) {
                    x = box.minX();
                    y = box.minY();
                    z = box.minZ();
                    initialized = true;
                    dungeon.getEntities((Entity) null,
                                    new net.minecraft.world.phys.AABB(
                                            box.minX(), box.minY(), box.minZ(),
                                            box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1),
                                    entity -> !(entity instanceof ServerPlayer))
                            .forEach(Entity::discard);
                }
                // Flag 2 sends the change to clients without notifying neighbours.
                dungeon.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                changed++;
                // E.g. a 3 × 2 × 3 box takes 18 writes: 3 x-steps per row, 3 rows per layer, 2
                // layers.
                x++;
                if (x > box.maxX()) {
                    x = box.minX();
                    z++;
                }
                if (z > box.maxZ()) {
                    z = box.minZ();
                    y++;
                }
                if (y > box.maxY()) {
                    boxIndex++;
                    initialized = false;
                }
            }
            return changed;
        }

        /**
         * Finished once the box index has passed the last box.
         */
        private boolean done() {
            return boxIndex >= boxes.size();
        }
    }
}
