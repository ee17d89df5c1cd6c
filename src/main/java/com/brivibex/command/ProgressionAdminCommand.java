/*
 * Registers the admin-only `/brivibex class addlevel` and `/brivibex class setlevel` commands,
 * which change one player's level in a named class. Both executors read the player, class id and
 * number arguments and call the progression state kept on the overworld. They pass the returned
 * Result to report, which sends either the failure message or a success message and turns it into
 * the command's return value. The typed class id is only suggested from ClassDefinition and is not
 * checked here, so an unknown id comes back as a failed Result. Console and command blocks may
 * always run the commands; players must be server operators.
 */
package com.brivibex.command;

import com.brivibex.progression.ClassDefinition;
import com.brivibex.progression.PlayerProgression;
import com.brivibex.progression.ProgressionState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class ProgressionAdminCommand {
	/**
	 * Suggests each ClassDefinition id with its translated name as a tooltip. These are only
	 * hints, because StringArgumentType.word accepts any single word.
	 */
	private static final SuggestionProvider<CommandSourceStack> CLASS_SUGGESTIONS = (context, builder) -> {
		for (ClassDefinition definition : ClassDefinition.values()) {
			builder.suggest(definition.id(), Component.translatable(definition.translationKey()));
		}

		return builder.buildFuture();
	};

	private ProgressionAdminCommand() {
	}

	public static void register() {
		// Registration runs inside Fabric's callback, so the tree is added each time a command
		// dispatcher is built.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The "brivibex" root is also registered by WaypointStatueCommand, and Brigadier merges
		// children under a literal of the same name. The requires check on "class" hides the whole
		// subtree from sources that fail it. addlevel needs at least 1 level; setlevel accepts 0
		// or more.
		dispatcher.register(Commands.literal("brivibex")
				.then(Commands.literal("class")
						.requires(ProgressionAdminCommand::canUseAdminCommands)
						.then(Commands.literal("addlevel")
								.then(Commands.argument("player", EntityArgument.player())
										.then(Commands.argument("classId", StringArgumentType.word())
												.suggests(CLASS_SUGGESTIONS)
												.then(Commands.argument("levels", IntegerArgumentType.integer(1))
														.executes(ProgressionAdminCommand::addLevels)))))
						.then(Commands.literal("setlevel")
								.then(Commands.argument("player", EntityArgument.player())
										.then(Commands.argument("classId", StringArgumentType.word())
												.suggests(CLASS_SUGGESTIONS)
												.then(Commands.argument("level", IntegerArgumentType.integer(0))
														.executes(ProgressionAdminCommand::setLevel)))))));
	}

	private static int addLevels(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer target = EntityArgument.getPlayer(context, "player");
		String classId = StringArgumentType.getString(context, "classId");
		int levels = IntegerArgumentType.getInteger(context, "levels");
		PlayerProgression.Result result = state(context).addClassLevels(target.getUUID(), classId, levels);
		// The format arguments are levels, name, classId, while setlevel passes name, classId,
		// level, so each translation string must use its own order.
		return report(context.getSource(), result, Component.translatable(
				"command.brivibex.class.added_levels",
				levels,
				target.getGameProfile().name(),
				classId
		));
	}

	private static int setLevel(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer target = EntityArgument.getPlayer(context, "player");
		String classId = StringArgumentType.getString(context, "classId");
		int level = IntegerArgumentType.getInteger(context, "level");
		PlayerProgression.Result result = state(context).setClassLevel(target.getUUID(), classId, level);
		return report(context.getSource(), result, Component.translatable(
				"command.brivibex.class.set_level",
				target.getGameProfile().name(),
				classId,
				level
		));
	}

	private static ProgressionState state(CommandContext<CommandSourceStack> context) {
		// Progression is always read from the overworld's state, whatever dimension the sender is
		// in.
		return ProgressionState.get(context.getSource().getServer().overworld());
	}

	/**
	 * Returns 1 on success and 0 on failure. Passing true also echoes the success to other
	 * operators.
	 */
	private static int report(CommandSourceStack source, PlayerProgression.Result result, Component successMessage) {
		if (!result.ok()) {
			source.sendFailure(result.message().component());
			return 0;
		}

		source.sendSuccess(() -> successMessage, true);
		return 1;
	}

	private static boolean canUseAdminCommands(CommandSourceStack source) {
		// Non-player sources, such as the console or command blocks, always pass.
		if (!source.isPlayer()) {
			return true;
		}

		ServerPlayer player = source.getPlayer();
		// Operator status is looked up in the server's player list from the player's profile; a
		// missing player is denied.
		return player != null && source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
	}
}
