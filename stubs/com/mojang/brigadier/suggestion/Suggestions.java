package com.mojang.brigadier.suggestion;

import java.util.List;

// Stands in for Brigadier's Suggestions: the completions offered, in order.
public record Suggestions(List<String> list) {
}
