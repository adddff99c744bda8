// Stand-in for Brigadier's CommandDispatcher: literals and arguments, requirements, execution and suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(input, 0), new CommandContext<>(source, Map.of()));
        if (parsed.error != null) throw parsed.error;
        if (parsed.node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        return parsed.node.getCommand().run(parsed.context);
    }

    /**
     * Takes raw input and a source, where the real dispatcher takes parse results. It offers only
     * the children of the node reached before the last space.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Parsed<S> parsed = parse(root, new StringReader(input.substring(0, start), 0), new CommandContext<>(source, Map.of()));
        List<String> found = new ArrayList<>();
        if (parsed.error == null) for (CommandNode<S> child : parsed.node.getChildren()) {
            if (!child.canUse(source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child.isLiteral() && child.getName().startsWith(builder.getRemaining())) found.add(child.getName());
            else if (!child.isLiteral() && child.getSuggestions() != null) {
                try {
                    found.addAll(child.getSuggestions().getSuggestions(parsed.context, builder).join().getList());
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    private record Parsed<S>(CommandNode<S> node, CommandContext<S> context, CommandSyntaxException error) {}

    /**
     * Returns the first literal child's result, else the argument attempt whose error got
     * furthest. Real Brigadier gathers the candidate parses and ranks them.
     */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        if (!reader.canRead()) return new Parsed<>(node, context, null);
        Parsed<S> failed = null;
        for (CommandNode<S> child : node.getChildren().stream().sorted(Comparator.comparing(c -> !c.isLiteral())).toList()) {
            if (!child.canUse(context.getSource())) continue;
            StringReader childReader = reader.copy();
            Parsed<S> result;
            try {
                CommandContext<S> next = child.parse(childReader, context);
                if (next == null) continue;
                // Skips whatever character follows without checking that it is a space; real
                // Brigadier reports a missing separator as an error.
                if (childReader.canRead()) childReader.skip();
                result = parse(child, childReader, next);
            } catch (CommandSyntaxException e) {
                result = new Parsed<>(child, context, e);
            }
            if (result.error == null || child.isLiteral()) return result;
            if (failed == null || result.error.getCursor() > failed.error.getCursor()) failed = result;
        }
        return failed != null ? failed : new Parsed<>(node, context, reader.error("Unknown or incomplete command"));
    }
}
