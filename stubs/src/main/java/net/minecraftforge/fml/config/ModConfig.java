// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml.config;


public class ModConfig {
    public enum Type {
        CLIENT, SERVER;
    }
}
