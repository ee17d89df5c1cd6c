// Stand-in for the host's CommandNode: one node of the command tree (the root, a literal word or a
// typed argument) with its children, its permission check, its action and its suggestions.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    /** null for the root and for literal nodes. */
    private final ArgumentType<?> type;
    private final boolean literal;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement;
    private Command<S> command;
    private final SuggestionProvider<S> suggestions;

    public CommandNode(String name, boolean literal, ArgumentType<?> type, Command<S> command,
                          Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.literal = literal;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public static <S> CommandNode<S> root() {
        return new CommandNode<>("", false, null, null, source -> true, null);
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /**
     * Adds a child; a child with the same name is merged into the one already there: its children
     * are merged in turn and its action, when it has one, replaces the old action.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandChild : node.children.values()) {
            existing.addChild(grandChild);
        }
    }

    /**
     * Children worth trying at the reader's position: the literal named by the next word if there
     * is one, else every argument child.
     */
    public List<CommandNode<S>> getRelevantNodes(StringReader reader) {
        int start = reader.getCursor();
        String word = reader.readToken();
        reader.setCursor(start);
        CommandNode<S> literalChild = children.get(word);
        if (literalChild != null && literalChild.literal) {
            return List.of(literalChild);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : children.values()) {
            if (!child.literal) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /** Reads this node's word or value; an argument's value goes into arguments under its name. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (literal) {
            if (!reader.readToken().equals(name)) {
                reader.setCursor(start);
                throw reader.error("Expected '" + name + "'");
            }
            return;
        }
        arguments.put(name, type.parse(reader));
    }
}
