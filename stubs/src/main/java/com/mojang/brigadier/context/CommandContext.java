// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.context;


public class CommandContext<S> {
    public S getSource() { return null; }
}
