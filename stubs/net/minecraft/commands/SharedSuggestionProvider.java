// Stand-in for Minecraft's SharedSuggestionProvider: only what this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String prefix = builder.getRemainingLowerCase();
        // Only prefix matches count in this stub; Minecraft also matches the typed text after any
        // underscore inside a value.
        for (String value : values) if (value.toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(value);
        return builder.buildFuture();
    }
}
