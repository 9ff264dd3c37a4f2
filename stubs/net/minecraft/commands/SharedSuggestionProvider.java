package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.Identifier;

// Stands in for the game's SharedSuggestionProvider: completes ids.
public interface SharedSuggestionProvider {

    // The ids whose full form or path starts with what was typed.
    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        for (Identifier id : ids) {
            if (id.toString().startsWith(typed) || id.path().startsWith(typed)) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
