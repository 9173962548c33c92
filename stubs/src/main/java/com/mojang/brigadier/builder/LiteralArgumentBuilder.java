// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.builder;


public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
}
