// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** A thrown trident: 8 damage (+ enchantment bonus) on the first entity, then it drops away. */
public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem = new ItemStack(Items.TRIDENT);
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }
    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(EntityType.TRIDENT, level, shooter);
        tridentItem = stack.copy();
    }

    public ItemStack getTridentItem() { return tridentItem; }

    @Override protected boolean canHitEntity(Entity target) { return !dealtDamage && super.canHitEntity(target); }

    @Override protected void m_5790_(EntityHitResult hit) { // onHitEntity
        Entity target = hit.m_82443_();
        float damage = 8.0F;
        if (target instanceof LivingEntity living) damage += EnchantmentHelper.m_44833_(tridentItem, living.m_6336_());
        Entity owner = m_19749_();
        dealtDamage = true;
        target.m_6469_(m_269291_().m_269525_(this, owner == null ? this : owner), damage);
        // Unlike Minecraft, no Channeling lightning follows, and nothing brings a Loyalty trident
        // back.
        m_20256_(m_20184_().multiply(-0.01, -0.1, -0.01));
    }
}
