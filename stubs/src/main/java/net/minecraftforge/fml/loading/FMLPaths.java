// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;
    public Path get() { return null; }
}
