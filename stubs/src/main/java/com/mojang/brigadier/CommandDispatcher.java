// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class CommandDispatcher<S> {
    public Object register(LiteralArgumentBuilder<S> p0) { return null; }
}
