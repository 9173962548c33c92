// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A crossbow: hold 25 ticks and release to load ("Charged", "ChargedProjectiles" in the tag);
 * use when charged shoots (arrows or firework rockets).
 */
public class CrossbowItem extends ProjectileWeaponItem {
    private static final int CHARGE_TICKS = 25;

    public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }
    @Override public Predicate<ItemStack> getSupportedHeldProjectiles() { return ARROW_OR_FIREWORK; }
    /**
     * Quick Charge is ignored in this stub. Minecraft cuts the charge time by 5 ticks per level,
     * so level 1 needs 20 ticks and gives a use duration of 23.
     */
    @Override public int getUseDuration(ItemStack stack) { return CHARGE_TICKS + 3; }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_40932_(stack)) {
            m_40887_(level, player, hand, stack, m_40871_(stack, Items.FIREWORK_ROCKET) ? 1.6F : 3.15F, 1.0F);
            m_40884_(stack, false);
            return InteractionResult.CONSUME;
        }
        if (player.m_6298_(stack).m_41619_()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) { // releaseUsing: load when fully drawn
        float power = (getUseDuration(stack) - timeLeft) / (float) CHARGE_TICKS;
        if (power >= 1.0F && !m_40932_(stack) && tryLoad(user, stack)) m_40884_(stack, true);
    }

    private static boolean tryLoad(LivingEntity user, ItemStack crossbow) {
        boolean creative = user instanceof Player p && p.m_150110_().f_35937_;
        ItemStack ammo = user.m_6298_(crossbow);
        if (ammo.m_41619_()) {
            if (!creative) return false;
            ammo = new ItemStack(Items.ARROW);
        }
        ItemStack loaded = creative ? ammo.copyWithCount(1) : ammo.split(1);
        if (ammo.m_41619_() && user instanceof Player p) p.m_150109_().removeItem(ammo);
        // One projectile is loaded even with Multishot, where Minecraft loads three, the extra
        // ones as copies. So the -10 and +10 degree shots in performShooting only fire if the tag
        // already holds more entries.
        ListTag list = crossbow.getOrCreateTag().m_128437_("ChargedProjectiles", Tag.TAG_COMPOUND);
        list.add(loaded.save(new CompoundTag()));
        crossbow.getOrCreateTag().m_128365_("ChargedProjectiles", list);
        return true;
    }

    public static boolean m_40932_(ItemStack stack) { // isCharged
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged");
    }
    public static void m_40884_(ItemStack stack, boolean charged) { stack.getOrCreateTag().m_128379_("Charged", charged); } // setCharged
    public static boolean m_40871_(ItemStack stack, Item item) { // containsChargedProjectile
        return chargedProjectiles(stack).stream().anyMatch(s -> s.is(item));
    }
    private static List<ItemStack> chargedProjectiles(ItemStack stack) {
        List<ItemStack> out = new ArrayList<>();
        if (stack.m_41783_() == null) return out;
        ListTag list = stack.m_41783_().m_128437_("ChargedProjectiles", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) out.add(ItemStack.of(list.m_128728_(i)));
        return out;
    }

    /** Shoots every charged projectile (the 2nd and 3rd at -10 and +10 degrees) and empties the crossbow. */
    public static void m_40887_(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow, float velocity, float inaccuracy) { // performShooting
        List<ItemStack> ammo = chargedProjectiles(crossbow);
        float[] angles = {0.0F, -10.0F, 10.0F};
        for (int i = 0; i < ammo.size() && i < 3; i++) {
            if (!ammo.get(i).m_41619_()) shoot(level, shooter, ammo.get(i), velocity, inaccuracy, angles[i]);
        }
        crossbow.getOrCreateTag().m_128473_("ChargedProjectiles");
    }

    private static void shoot(Level level, LivingEntity shooter, ItemStack ammo, float velocity, float inaccuracy, float angle) {
        if (level.f_46443_) return;
        Projectile projectile;
        if (ammo.is(Items.FIREWORK_ROCKET)) {
            projectile = new FireworkRocketEntity(level, ammo, shooter, shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.15, shooter.m_20189_(), true);
        } else {
            AbstractArrow arrow = ((ArrowItem) (ammo.m_41720_() instanceof ArrowItem ? ammo.m_41720_() : Items.ARROW)).createArrow(level, ammo, shooter);
            arrow.setCritArrow(true);
            projectile = arrow;
        }
        // Rotate the look vector about the shooter's up vector by the side angle.
        Vec3 up = Entity.calculateViewVector(shooter.m_146909_() - 90.0F, shooter.m_146908_());
        Vec3 look = shooter.m_20252_(1.0F);
        Vector3f dir = new Vector3f((float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_)
                .rotate(new Quaternionf().setAngleAxis(angle * (float) Math.PI / 180F, (float) up.f_82479_, (float) up.f_82480_, (float) up.f_82481_));
        // The crossbow loses no durability here, while Minecraft takes 1 per arrow and 3 per
        // firework rocket.
        projectile.m_6686_(dir.x(), dir.y(), dir.z(), velocity, inaccuracy);
        level.addFreshEntity(projectile);
    }
}
