// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.world.phys.EntityResult;
import com.atsuishio.superbwarfare.world.phys.ExtendedEntityRayTraceResult;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A gun's bullet (entity superbwarfare:projectile): flies straight for its life and hurts the first
 * entity it meets (1.5x in the head, 0.75x in the legs; guns ignore the hurt cooldown); a round
 * with an explosion radius also hurts the living things that near the hit. Then it is gone.
 */
public class ProjectileEntity extends Projectile {
    public static final ResourceLocation ID = new ResourceLocation("superbwarfare", "projectile");
    public static final EntityType<ProjectileEntity> TYPE =
            ForgeRegistries.ENTITY_TYPES.register(ID, new EntityType<>(ID, ProjectileEntity::new, 0.25F, 0.25F, 0.125F));
    /** Blocks per tick. */
    public static final float SPEED = 4.0F;
    private static final int LIFE_TICKS = 100;

    private float damage, explosionDamage, explosionRadius;

    public ProjectileEntity(EntityType<? extends ProjectileEntity> type, Level level) { super(type, level); }

    public ProjectileEntity(Level level, Entity shooter, float damage) {
        this(TYPE, level);
        setOwner(shooter);
        this.damage = damage;
    }

    public void setDamage(float damage) { this.damage = damage; }
    public void setExplosionDamage(float damage) { this.explosionDamage = damage; }
    public void setExplosionRadius(float radius) { this.explosionRadius = radius; }

    @Override public void tick() {
        super.tick();
        if (f_19797_ > LIFE_TICKS) m_146870_();
        else moveAndHit();
    }

    @Override protected void m_5790_(EntityHitResult hit) { // onHitEntity
        EntityResult result = hit instanceof ExtendedEntityRayTraceResult extended ? extended.getResult()
                : new EntityResult(hit.m_82443_(), hit.m_82450_(), isHead(hit.m_82443_(), hit.m_82450_()), isLeg(hit.m_82443_(), hit.m_82450_()));
        Entity target = result.getEntity();
        float amount = damage * (result.isHeadshot() ? 1.5F : result.isLegshot() ? 0.75F : 1.0F);
        target.f_19802_ = 0;
        target.m_6469_(new DamageSource("superbwarfare:gunfire", this, m_19749_()), amount);
        if (explosionRadius > 0) {
            AABB blast = new AABB(result.getHitPos(), result.getHitPos()).m_82400_(explosionRadius);
            for (LivingEntity near : level.m_6443_(LivingEntity.class, blast, living -> living != target)) {
                near.m_6469_(new DamageSource("superbwarfare:explosion", this, m_19749_()), explosionDamage);
            }
        }
        m_146870_();
    }

    private static boolean isHead(Entity target, Vec3 at) { return Math.abs(at.f_82480_ - target.m_20186_() - target.m_20192_()) < 0.25; }

    private static boolean isLeg(Entity target, Vec3 at) { return at.f_82480_ - target.m_20186_() < target.m_20206_() * 0.3; }
}
