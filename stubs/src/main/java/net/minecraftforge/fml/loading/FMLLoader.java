// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml.loading;


public class FMLLoader {
    public static LoadingModList getLoadingModList() { return null; }
}
