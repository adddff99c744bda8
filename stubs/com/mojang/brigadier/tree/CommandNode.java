// Stand-in for Brigadier's CommandNode (root, literal or argument in one class): only what the stand-in dispatcher needs.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() { return name; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public SuggestionProvider<S> getSuggestions() { return suggestions; }
    public List<CommandNode<S>> getChildren() { return children; }
    public boolean canUse(S source) { return requirement.test(source); }

    public CommandNode<S> getChild(String childName) {
        for (CommandNode<S> child : children) if (child.name.equals(childName)) return child;
        return null;
    }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = getChild(node.name);
        if (existing == null) children.add(node);
        else {
            if (node.command != null) existing.command = node.command;
            node.children.forEach(existing::addChild);
        }
    }

    public CommandContext<S> parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (isLiteral()) {
            String rest = reader.getRemaining();
            if (rest.startsWith(name) && (rest.length() == name.length() || rest.charAt(name.length()) == ' ')) {
                reader.setCursor(start + name.length());
                return context;
            }
            // A literal that does not match returns null here, while Brigadier's literal node
            // throws a syntax error.
            return null;
        }
        Object value = type.parse(reader);
        // Brigadier makes this separator check in its dispatcher after each argument parses; here
        // the argument node makes it itself.
        if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
        return context.withArgument(name, value);
    }
}
