// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.api.distmarker;


public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
