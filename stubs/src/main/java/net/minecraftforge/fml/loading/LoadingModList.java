// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml.loading;


public class LoadingModList {
    public Object getModFileById(String p0) { return null; }
}
