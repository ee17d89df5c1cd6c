// Stand-in for the host's CommandDispatcher: holds the registered command tree, parses a line
// against it (literals, typed arguments, permission checks through requires) and runs the action
// of the node where the line ends. It also gathers completions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = CommandNode.root();

    /** Adds a command; a top-level word registered before is merged with the new branches. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        for (CommandNode<S> child : root.getChildren()) {
            if (child.getName().equals(node.getName())) {
                return child;
            }
        }
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(input, source);
        return context.getCommand().run(context);
    }

    /** Parses a whole line; it must end at a node that has an action. */
    public CommandContext<S> parse(String input, S source) throws CommandSyntaxException {
        Reached<S> reached = parseFrom(root, new StringReader(input), source, new HashMap<>(), true);
        return new CommandContext<>(source, reached.arguments(), reached.node().getCommand());
    }

    private record Reached<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    /**
     * Tries each usable relevant child in turn and follows the first one whose rest of the line
     * parses; when none does, the error found furthest into the line is thrown.
     */
    private Reached<S> parseFrom(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                 boolean needCommand) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (needCommand && node.getCommand() == null) {
                throw reader.error(node == root ? "Empty command" : "Incomplete command");
            }
            return new Reached<>(node, arguments);
        }
        int start = reader.getCursor();
        CommandSyntaxException furthest = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw reader.error("Expected a space after '" + child.getName() + "'");
                    }
                    reader.skip();
                }
                return parseFrom(child, reader, source, childArguments, needCommand);
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) {
                    furthest = e;
                }
                reader.setCursor(start);
            }
        }
        if (furthest != null) {
            throw furthest;
        }
        throw reader.error("Unknown command");
    }
}
