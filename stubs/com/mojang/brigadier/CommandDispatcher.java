package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stands in for Brigadier's CommandDispatcher: holds the command tree, parses input
// against it (nodes separated by one space) and runs or completes it.
public class CommandDispatcher<S> {

    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        int pos = 0;
        while (pos <= input.length()) {
            ArgumentBuilder<S> next = find(node, input, pos);
            if (next == null) {
                throw error("Unknown or incomplete command", input, pos);
            }
            int end = next.match(input, pos);
            if (end < input.length() && input.charAt(end) != ' ') {
                throw error("Expected whitespace to end one argument, but found trailing data", input, end);
            }
            if (next.type != null) {
                // Keeps the raw text, where Brigadier keeps the value its argument type parsed.
                arguments.put(next.name, input.substring(pos, end));
            }
            node = next;
            pos = end + 1;
        }
        if (node.command == null) {
            throw error("Unknown or incomplete command", input, input.length());
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    // The completions for the last, partly typed node of the input.
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        int pos = 0;
        // Walk down the nodes that are complete, each followed by a space.
        while (true) {
            ArgumentBuilder<S> next = find(node, input, pos);
            int end = next == null ? -1 : next.match(input, pos);
            if (end < 0 || end == input.length() || input.charAt(end) != ' ') {
                break;
            }
            node = next;
            pos = end + 1;
        }
        String remaining = input.substring(pos);
        List<String> result = new ArrayList<>();
        for (ArgumentBuilder<S> child : node.children) {
            if (child.type == null && child.name.startsWith(remaining)) {
                result.add(child.name);
            } else if (child.suggestions != null) {
                // The provider's context holds no arguments, unlike Brigadier, where it holds
                // those parsed so far.
                result.addAll(child.suggestions.getSuggestions(new CommandContext<>(source, Map.of()),
                        new SuggestionsBuilder(remaining)).join().list());
            }
        }
        return result;
    }

    /**
     * The first matching child in registration order wins; Brigadier prefers a matching literal,
     * else tries every argument child and keeps the best parse.
     */
    private ArgumentBuilder<S> find(ArgumentBuilder<S> node, String input, int pos) {
        for (ArgumentBuilder<S> child : node.children) {
            if (child.match(input, pos) >= 0) {
                return child;
            }
        }
        return null;
    }

    private static CommandSyntaxException error(String message, String input, int pos) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + input.substring(0, pos) + "<--[HERE]");
    }
}
