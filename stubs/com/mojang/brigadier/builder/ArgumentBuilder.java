package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

// Stands in for Brigadier's literal and argument builders: one node of the command tree.
public class ArgumentBuilder<S> {

    public final String name;
    // Null for a literal.
    public final StringArgumentType type;
    public final List<ArgumentBuilder<S>> children = new ArrayList<>();
    public Command<S> command;
    public SuggestionProvider<S> suggestions;

    public ArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> suggests(SuggestionProvider<S> provider) {
        this.suggestions = provider;
        return this;
    }

    // Where this node ends when it starts at start, or -1 when it doesn't match there.
    public int match(String input, int start) {
        if (type != null) {
            return type.read(input, start);
        }
        int end = start + name.length();
        return input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ') ? end : -1;
    }
}
