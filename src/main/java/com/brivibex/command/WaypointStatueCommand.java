/*
 * Registers `/brivibex placestatue <waypoint>` for gamemaster-level sources. It looks up the named
 * waypoint in WaypointCatalog, builds the statue structure at that waypoint's position in the
 * overworld facing north, and then records the placement in WaypointStatuePlacementState. An
 * unknown name fails and lists every valid name. No world change is made on that path.
 */
package com.brivibex.command;

import com.brivibex.waypoint.WaypointCatalog;
import com.brivibex.world.WaypointStatuePlacementState;
import com.brivibex.world.WaypointStatueWorldgenService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class WaypointStatueCommand {
	private WaypointStatueCommand() {
	}

	/**
	 * Suggests every catalog name. StringArgumentType.string accepts quoted text, so a name
	 * containing spaces must be typed in quotes.
	 */
	private static final SuggestionProvider<CommandSourceStack> WAYPOINT_SUGGESTIONS = (context, builder) -> {
		for (String name : WaypointCatalog.waypointNames()) {
			builder.suggest(name);
		}
		return builder.buildFuture();
	};

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				register(dispatcher)
		);
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
				Commands.literal("brivibex")
						.then(Commands.literal("placestatue")
								.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
								.then(Commands.argument("waypoint", StringArgumentType.string())
										.suggests(WAYPOINT_SUGGESTIONS)
										.executes(WaypointStatueCommand::placeStatueAtWaypoint)
								)
						)
		);
	}

	private static int placeStatueAtWaypoint(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();
		String waypointName = StringArgumentType.getString(context, "waypoint");
		Optional<WaypointCatalog.Waypoint> waypoint = WaypointCatalog.findByName(waypointName);
		if (waypoint.isEmpty()) {
			source.sendFailure(Component.translatable(
					"command.brivibex.waypoint.unknown",
					waypointName,
					String.join(", ", WaypointCatalog.waypointNames())
			));
			// Returns before touching the world, so an unknown name leaves everything unchanged.
			return 0;
		}

		// Statues are always placed in the overworld, whatever dimension the sender is in.
		ServerLevel world = source.getServer().overworld();
		if (world == null) {
			source.sendFailure(Component.translatable("message.brivibex.common.overworld_unavailable"));
			return 0;
		}

		BlockPos basePos = waypoint.get().position();
		// The structure is always built facing north, and only after that is the placement
		// recorded.
		WaypointStatueWorldgenService.placeWaypointStructureAt(world, basePos, Direction.NORTH);
		// The placement is stored under the catalog's name, not the typed argument.
		WaypointStatuePlacementState.get(world).setPlacement(waypoint.get().name(), basePos);
		String targetName = waypoint.get().name();
		source.sendSuccess(
				() -> Component.translatable("command.brivibex.waypoint.placed", targetName, basePos.toShortString()),
				true
		);
		return 1;
	}
}
