// Stand-in for the host API; not the real library.
package net.minecraftforge.fml.loading;

import java.util.Set;

/** The mods found while launching. */
public class LoadingModList {
    private final Set<String> modIds;

    LoadingModList(Set<String> modIds) { this.modIds = modIds; }

    /** The mod's file (here its id), or null when the mod is absent. */
    public Object getModFileById(String modId) { return modIds.contains(modId) ? modId : null; }

    public Set<String> getModIds() { return modIds; }
}
