// Stand-in for the host API; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The command tree: register literal roots, parse a line against it, run the command found. */
public class CommandDispatcher<S> {
    // Texts as the game shows them.
    static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    static final String INCORRECT_ARGUMENT = "Incorrect argument for command";
    static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    /** Runs the parsed command, or throws the error that stopped parsing (unknown command, bad argument). */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw reader.error(parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT);
        }
        // Brigadier's execute also follows redirects and forks and passes each result to a result
        // consumer, while this stub only runs the context's own command once.
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw reader.error(UNKNOWN_COMMAND);
        return command.run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, input));
    }

    // Tries each usable child at the reader; keeps the attempt that read the most cleanly.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(context.getSource())) continue;
            CommandContext<S> childContext = context.copy();
            StringReader childReader = new StringReader(reader);
            try {
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() != ' ') throw childReader.error(EXPECTED_SEPARATOR);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            childContext.withNode(child);
            ParseResults<S> result;
            // Brigadier needs just one more character here after a node that redirects, and two
            // otherwise, while this stub has no redirects and always needs two.
            if (childReader.canRead(2)) {
                childReader.skip();
                result = parseNodes(child, childReader, childContext);
            } else {
                result = new ParseResults<>(childContext, childReader, Map.of());
            }
            if (best == null || isBetter(result, best)) best = result;
        }
        return best != null ? best : new ParseResults<>(context, reader, errors);
    }

    // A literal matching the next word is the only candidate; otherwise every argument child is.
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        CommandNode<S> literal = node.getChild(reader.peekToken());
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) arguments.add(child);
        }
        return arguments;
    }

    private boolean isBetter(ParseResults<S> a, ParseResults<S> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) return !a.getReader().canRead();
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }
}
