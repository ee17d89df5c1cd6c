/*
 * Adds two operator-only subcommands under /brivibex that check the overworld's generated biomes
 * against the biome MapBiomeService expects at the same block. The player form teleports the
 * caller through a list of sample points, then puts them back with their original rotation; the
 * server form samples a fixed list in the overworld without moving anyone. Both clamp each point,
 * load its chunk, compare biome keys, send one pass or fail line per point and a summary. The
 * result is 1 only when every point matched, otherwise 0.
 */
package com.brivibex.command;

import com.brivibex.world.MapBiomeService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class BiomeSyncTestCommand {
    /**
     * Every sample is taken at this block height; only X and Z vary between points.
     */
    private static final int TEST_Y = 80;

    private BiomeSyncTestCommand() {
    }

    public static void register() {
        // Registration is deferred to Fabric's command callback, which supplies the dispatcher
        // whenever commands are rebuilt.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both subcommands carry the same requires check, so players without operator status do
        // not see them at all.
        dispatcher.register(Commands.literal("brivibex")
                .then(Commands.literal("biometest")
                        .requires(BiomeSyncTestCommand::canUseAdminCommands)
                        .executes(BiomeSyncTestCommand::runBiomeSyncTest))
                .then(Commands.literal("biometest_server")
                        .requires(BiomeSyncTestCommand::canUseAdminCommands)
                        .executes(BiomeSyncTestCommand::runServerBiomeSyncTest)));
    }

    private static boolean canUseAdminCommands(CommandSourceStack source) {
        // Non-player sources pass unconditionally; a player must be on the operator list, checked
        // through their game profile.
        if (!source.isPlayer()) {
            return true;
        }
        ServerPlayer player = source.getPlayer();
        return player != null && source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
    }

    private static int runBiomeSyncTest(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        final ServerPlayer player;
        try {
            // Fails with a player-only message when the command comes from a non-player source,
            // since teleporting needs an entity.
            player = source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.translatable("command.brivibex.biometest.player_only"));
            return 0;
        }
        if (!(player.level() instanceof ServerLevel world)) {
            source.sendFailure(Component.translatable("command.brivibex.biometest.no_server_world"));
            return 0;
        }
        if (world.dimension() != Level.OVERWORLD) {
            source.sendFailure(Component.translatable("command.brivibex.biometest.overworld_only"));
            return 0;
        }

        // Position and rotation are saved first so the player can be returned after the teleports,
        // which move them far away.
        BlockPos originalPos = player.blockPosition();
        float originalYaw = player.getYRot();
        float originalPitch = player.getXRot();

        List<BlockPos> points = new ArrayList<>();
        // The first point is the player's own X and Z, so the test always includes the area around
        // them; the other seven points are fixed.
        points.add(new BlockPos(originalPos.getX(), TEST_Y, originalPos.getZ()));
        points.add(new BlockPos(350_000, TEST_Y, 120_000));
        points.add(new BlockPos(-420_000, TEST_Y, -160_000));
        points.add(new BlockPos(1_100_000, TEST_Y, -900_000));
        points.add(new BlockPos(-1_200_000, TEST_Y, 1_300_000));
        points.add(new BlockPos(2_100_000, TEST_Y, 0));
        points.add(new BlockPos(-2_000_000, TEST_Y, -1_500_000));
        points.add(new BlockPos(2_250_000, TEST_Y, -2_300_000));

        int passed = 0;
        source.sendSuccess(() -> Component.translatable(
                "command.brivibex.biometest.running",
                points.size()
        ), false);
        for (int i = 0; i < points.size(); i++) {
            BlockPos requested = points.get(i);
            BlockPos sample = clampToWorld(requested);
            // Point 0 is where the player already stands, so teleporting is skipped for it; each
            // teleport keeps the player's current Y and aims at the block center.
            if (i > 0) {
                player.teleportTo(sample.getX() + 0.5D, player.getY(), sample.getZ() + 0.5D);
            }
            // Block coordinates are turned into chunk coordinates by an arithmetic shift, which
            // rounds toward negative infinity: 350000 >> 4 is 21875 and -1 >> 4 is -1. Fetching
            // the chunk first makes sure it is loaded before its biome is read.
            world.getChunk(sample.getX() >> 4, sample.getZ() >> 4);
            Holder<Biome> actual = world.getBiome(sample);
            ResourceKey<Biome> expected = MapBiomeService.expectedBiomeAtBlock(sample.getX(), sample.getZ());
            // The holder matches when its registry key equals the expected key; a holder without a
            // key is listed as "unknown".
            boolean ok = actual.is(expected);
            if (ok) {
                passed++;
            }
            String actualBiomeId = actual.unwrapKey()
                    .map(k -> k.identifier().toString())
                    .orElse("unknown");
            Component line = Component.translatable(
                    ok ? "command.brivibex.biometest.line_pass" : "command.brivibex.biometest.line_fail",
                    sample.getX(),
                    sample.getZ(),
                    expected.identifier(),
                    actualBiomeId
            );
            // The component is built outside the lambda, and the loop variable is effectively
            // final, so each message keeps its own text.
            source.sendSuccess(() -> line, false);
        }

        // Restores the saved block position (centered in X and Z) and the original yaw and pitch
        // after all samples, whether they passed or not.
        player.teleportTo(originalPos.getX() + 0.5D, originalPos.getY(), originalPos.getZ() + 0.5D);
        player.setYRot(originalYaw);
        player.setXRot(originalPitch);

        int failed = points.size() - passed;
        // A copy is needed because passed is changed in the loop and the lambda may only capture
        // effectively final locals.
        int passedFinal = passed;
        source.sendSuccess(() -> Component.translatable(
                "command.brivibex.biometest.complete",
                passedFinal,
                failed
        ), false);
        // Returns 1 only on a full pass, so command blocks and chained commands can act on the
        // outcome.
        return failed == 0 ? 1 : 0;
    }

    private static int runServerBiomeSyncTest(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel world = source.getServer().overworld();
        // Guards against a server without an overworld, in which case no test is run.
        if (world == null) {
            source.sendFailure(Component.translatable("message.brivibex.common.overworld_unavailable"));
            return 0;
        }

        // Same points as the player test, except the first is the world origin instead of a
        // player's position.
        List<BlockPos> points = List.of(
                new BlockPos(0, TEST_Y, 0),
                new BlockPos(350_000, TEST_Y, 120_000),
                new BlockPos(-420_000, TEST_Y, -160_000),
                new BlockPos(1_100_000, TEST_Y, -900_000),
                new BlockPos(-1_200_000, TEST_Y, 1_300_000),
                new BlockPos(2_100_000, TEST_Y, 0),
                new BlockPos(-2_000_000, TEST_Y, -1_500_000),
                new BlockPos(2_250_000, TEST_Y, -2_300_000)
        );

        int passed = 0;
        source.sendSuccess(() -> Component.translatable(
                "command.brivibex.biometest.server_running",
                points.size()
        ), false);
        for (BlockPos requested : points) {
            BlockPos sample = clampToWorld(requested);
            world.getChunk(sample.getX() >> 4, sample.getZ() >> 4);
            Holder<Biome> actual = world.getBiome(sample);
            ResourceKey<Biome> expected = MapBiomeService.expectedBiomeAtBlock(sample.getX(), sample.getZ());
            boolean ok = actual.is(expected);
            if (ok) {
                passed++;
            }
            String actualBiomeId = actual.unwrapKey()
                    .map(k -> k.identifier().toString())
                    .orElse("unknown");
            Component line = Component.translatable(
                    ok ? "command.brivibex.biometest.line_pass" : "command.brivibex.biometest.line_fail",
                    sample.getX(),
                    sample.getZ(),
                    expected.identifier(),
                    actualBiomeId
            );
            source.sendSuccess(() -> line, false);
        }

        int failed = points.size() - passed;
        int passedFinal = passed;
        source.sendSuccess(() -> Component.translatable(
                "command.brivibex.biometest.server_complete",
                passedFinal,
                failed
        ), false);
        return failed == 0 ? 1 : 0;
    }

    /**
     * Clamps X and Z into the range -2,400,000 to 2,399,999 and leaves Y unchanged; all listed
     * points already lie inside it, while X 2,500,000 would become 2,399,999.
     */
    private static BlockPos clampToWorld(BlockPos pos) {
        int x = Math.max(-2_400_000, Math.min(2_399_999, pos.getX()));
        int z = Math.max(-2_400_000, Math.min(2_399_999, pos.getZ()));
        return new BlockPos(x, pos.getY(), z);
    }
}
