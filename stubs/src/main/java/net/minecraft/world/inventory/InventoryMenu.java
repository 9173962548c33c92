// Stand-in for the host API; not the real library.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own inventory view (always open). */
public class InventoryMenu extends AbstractContainerMenu {
    public final Inventory inventory;

    public InventoryMenu(Inventory inventory) { this.inventory = inventory; }
}
