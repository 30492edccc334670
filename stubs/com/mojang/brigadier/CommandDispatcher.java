// Stand-in for Brigadier (stubs/): Brigadier is not served here, so this small command tree does its work.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the registered command trees and parses typed input (words split on spaces) against them. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Runs {@code input} (without the leading slash) for {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().isEmpty() ? new String[0] : input.trim().split(" +");
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        for (String word : words) {
            CommandNode<S> next = null;
            CommandSyntaxException argError = null;
            // Children are tried in the order they were added and the first one that fits wins,
            // whereas Brigadier prefers a literal whose name matches the word.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getArgumentType() == null) {
                    if (child.getName().equals(word)) { next = child; break; }
                } else {
                    try {
                        args.put(child.getName(), child.getArgumentType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        argError = e;
                    }
                }
            }
            if (next == null) {
                if (argError != null) throw argError;
                throw new CommandSyntaxException(node == root
                        ? "Unknown command: " + word : "Incorrect argument for command: " + word);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
