// Stand-in for the host API; not the real library.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, source -> true); }

    @Override public String getName() { return ""; }
    @Override public void parse(StringReader reader, CommandContext<S> context) { }
}
