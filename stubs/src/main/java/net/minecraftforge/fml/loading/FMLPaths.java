// Stand-in for the host API; not the real library.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Folders of the game: the game folder is the system property fml.gameDir (default "run"). */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        return Path.of(System.getProperty("fml.gameDir", "run")).toAbsolutePath().resolve(relative);
    }
}
