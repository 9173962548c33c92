// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public class ForgeCapabilities {
    public static Capability<IItemHandler> ITEM_HANDLER;
}
