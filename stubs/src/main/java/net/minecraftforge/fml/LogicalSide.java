// Stand-in for the host API; not the real library.
package net.minecraftforge.fml;


public enum LogicalSide {
    CLIENT, SERVER;
}
