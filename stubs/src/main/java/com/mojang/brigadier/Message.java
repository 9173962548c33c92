// Stand-in for the host API; not the real library.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
