// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/** A bow: hold to draw, release to shoot an arrow; power grows over 20 ticks. */
public class BowItem extends ProjectileWeaponItem {
    public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }
    @Override public int getUseDuration(ItemStack stack) { return 72000; }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.m_150110_().f_35937_ && player.m_6298_(player.m_21120_(hand)).m_41619_()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override public void m_5551_(ItemStack bow, Level level, LivingEntity user, int timeLeft) { // releaseUsing
        if (!(user instanceof Player player)) return;
        // Minecraft's Infinity spares only plain arrows, not tipped or spectral ones, but here it
        // spares any ammo.
        boolean infinite = player.m_150110_().f_35937_ || EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow) > 0;
        ItemStack ammo = player.m_6298_(bow);
        int drawn = getUseDuration(bow) - timeLeft;
        if (drawn < 0 || ammo.m_41619_() && !infinite) return;
        if (ammo.m_41619_()) ammo = new ItemStack(Items.ARROW);
        float power = getPowerForTime(drawn);
        if (power < 0.1) return;
        if (!level.f_46443_) {
            ArrowItem arrowItem = (ArrowItem) (ammo.m_41720_() instanceof ArrowItem ? ammo.m_41720_() : Items.ARROW);
            AbstractArrow arrow = arrowItem.createArrow(level, ammo, player);
            // Unlike Minecraft, no Power, Punch or Flame bonus is applied, and the bow takes no
            // durability damage.
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);
            if (power == 1.0F) arrow.setCritArrow(true);
            level.addFreshEntity(arrow);
        }
        if (!infinite) {
            ammo.shrink(1);
            if (ammo.m_41619_()) player.m_150109_().removeItem(ammo);
        }
    }

    /** Draw power 0..1 after the given ticks of drawing. */
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }
}
