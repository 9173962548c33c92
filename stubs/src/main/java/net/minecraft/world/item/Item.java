// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item kind. Using one (right click) goes through use(); letting go of a held use through releaseUsing. */
public class Item {
    private final int maxStackSize;

    public Item() { this(64); }
    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }
    /** Right click with the item in hand (Mojang: use). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** How long the item can be held in use, in ticks (0 = not usable). */
    public int getUseDuration(ItemStack stack) { return 0; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) { } // releaseUsing

    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return id != null ? id.m_135815_() : getClass().getSimpleName();
    }
}
