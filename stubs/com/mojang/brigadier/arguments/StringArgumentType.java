package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

// Stands in for Brigadier's StringArgumentType: an unquoted word or the rest of the input.
public final class StringArgumentType {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    // Where the argument starting at start ends, or -1 when it is empty.
    public int read(String input, int start) {
        int end = start;
        while (end < input.length() && (greedy || isAllowedInUnquotedString(input.charAt(end)))) {
            end++;
        }
        return end > start ? end : -1;
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
