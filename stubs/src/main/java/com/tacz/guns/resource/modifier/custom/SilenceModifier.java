// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.modifier.custom;

public final class SilenceModifier {
    /** Key of the silencer entry in a gun's attachment cache. */
    public static final String ID = "silence";
}
