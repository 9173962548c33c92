// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/** A trident: hold at least 10 ticks, release to throw it (it leaves the inventory unless creative). */
public class TridentItem extends Item {
    public TridentItem() { super(1); }

    @Override public int getUseDuration(ItemStack stack) { return 72000; }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (EnchantmentHelper.m_44932_(player.m_21120_(hand)) > 0) return InteractionResult.FAIL; // riptide needs water; none here
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) { // releaseUsing
        if (!(user instanceof Player player) || getUseDuration(stack) - timeLeft < 10) return;
        if (EnchantmentHelper.m_44932_(stack) > 0) return;
        if (!level.f_46443_) {
            ThrownTrident trident = new ThrownTrident(level, player, stack);
            trident.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.5F, 1.0F);
            level.addFreshEntity(trident);
            if (!player.m_150110_().f_35937_) player.m_150109_().removeItem(stack);
        }
    }
}
