// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A firework rocket. Shot from a crossbow it flies straight; otherwise it speeds up upward. It explodes
 * on hitting something or at the end of its flight: with explosions in its "Fireworks" tag it deals
 * 5 + 2 per explosion to what it hit, and less to living entities within 5 blocks in sight.
 */
public class FireworkRocketEntity extends Projectile {
    private ItemStack item = new ItemStack(Items.FIREWORK_ROCKET);
    private boolean shotAtAngle;
    private int life, lifetime = 20;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z, boolean shotAtAngle) {
        this(EntityType.FIREWORK_ROCKET, level);
        setOwner(shooter);
        setPos(x, y, z);
        item = stack.copy();
        this.shotAtAngle = shotAtAngle;
        int flight = stack.m_41782_() ? stack.m_41783_().m_128469_("Fireworks").getByte("Flight") : 0;
        lifetime = 10 * (1 + flight) + random.m_188503_(6) + random.m_188503_(7);
        m_20256_(new Vec3(random.triangle(0, 0.002297), 0.05, random.triangle(0, 0.002297)));
    }

    public ItemStack m_7846_() { return item; } // getItem
    public boolean isShotAtAngle() { return shotAtAngle; }

    @Override public void tick() {
        super.tick();
        if (!shotAtAngle) m_20256_(m_20184_().multiply(1.15, 1.0, 1.15).m_82520_(0, 0.04, 0));
        moveAndHit();
        if (!m_213877_() && ++life > lifetime) explode(null);
    }

    @Override protected void m_5790_(EntityHitResult hit) { explode(hit.m_82443_()); } // onHitEntity
    @Override protected void m_8060_(BlockHitResult hit) { super.m_8060_(hit); explode(null); } // onHitBlock

    private void explode(Entity directHit) {
        int explosions = 0;
        if (item.m_41782_() && item.m_41783_().m_128425_("Fireworks", Tag.TAG_COMPOUND)) {
            CompoundTag fireworks = item.m_41783_().m_128469_("Fireworks");
            explosions = fireworks.m_128437_("Explosions", Tag.TAG_COMPOUND).size();
        }
        float damage = explosions == 0 ? 0 : 5.0F + explosions * 2.0F;
        if (damage > 0 && !level.f_46443_) {
            // Minecraft's rocket gives the entity it strikes no separate full hit. Only an entity
            // it is attached to takes the full damage, and the others get the distance-scaled
            // share.
            if (directHit != null) directHit.m_6469_(m_269291_().m_268994_(this, m_19749_()), damage);
            Vec3 center = m_20182_();
            for (LivingEntity living : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(5.0), e -> e != directHit)) {
                double dist = Math.sqrt(living.m_20182_().m_82557_(center));
                if (dist > 5.0) continue;
                // Only mid-height is tested for sight. Minecraft also tries the entity's feet and
                // hurts it if either point is visible.
                Vec3 target = new Vec3(living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.5, living.m_20189_());
                boolean seen = level.m_45547_(new ClipContext(center, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
                if (seen) living.m_6469_(m_269291_().m_268994_(this, m_19749_()), damage * (float) Math.sqrt((5.0 - dist) / 5.0));
            }
        }
        m_146870_();
    }
}
