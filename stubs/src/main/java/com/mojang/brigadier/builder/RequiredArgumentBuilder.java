// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.builder;


public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
}
