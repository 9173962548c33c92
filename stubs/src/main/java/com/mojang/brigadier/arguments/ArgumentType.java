// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.arguments;


public interface ArgumentType<T> {
}
