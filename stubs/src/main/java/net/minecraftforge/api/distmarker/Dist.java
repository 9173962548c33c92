// Stand-in for the host API; not the real library.
package net.minecraftforge.api.distmarker;


public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
