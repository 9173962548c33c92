// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml;


public enum LogicalSide {
    CLIENT, SERVER;
}
