// Stand-in for the host API (compile surface); not the real library.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    public UUID getId() { return null; }
    public String getName() { return null; }
}
