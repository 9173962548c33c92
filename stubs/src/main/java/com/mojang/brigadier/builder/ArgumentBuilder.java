// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public T executes(Command<S> p0) { return null; }
    public T requires(Predicate<S> p0) { return null; }
    public T then(ArgumentBuilder<S, ?> p0) { return null; }
}
