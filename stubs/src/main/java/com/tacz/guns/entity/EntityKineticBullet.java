// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.entity;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.util.TacHitResult;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A gun's bullet (entity tacz:bullet): flies straight with a little gravity for its life, hurts
 * the first entity it meets (headshots multiply the damage) or tells the block it hits, then is gone.
 */
public class EntityKineticBullet extends Projectile {
    public static final ResourceLocation ID = new ResourceLocation("tacz", "bullet");
    public static final EntityType<EntityKineticBullet> TYPE =
            ForgeRegistries.ENTITY_TYPES.register(ID, new EntityType<>(ID, EntityKineticBullet::new, 0.125F, 0.125F, 0.0625F));

    private ResourceLocation gunId;
    private float damage, gravity, headShotMultiplier = 1.0F;
    private int life = 200;
    private boolean explosion, igniteEntity, igniteBlock; // side effects of special rounds; no test gun fires one
    private Vec3 stepStart = Vec3.ZERO, stepEnd = Vec3.ZERO;

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) { super(type, level); }

    /** A bullet of the gun leaving the shooter's eyes (launch it with doBulletSpread). */
    public EntityKineticBullet(Level level, LivingEntity shooter, ResourceLocation gunId, BulletData bullet) {
        this(TYPE, level);
        setOwner(shooter);
        setPos(shooter.m_146892_().m_82546_(new Vec3(0, m_20206_() / 2, 0)));
        this.gunId = gunId;
        this.damage = bullet.getDamage();
        this.gravity = bullet.getGravity();
        this.life = bullet.getLifeTicks();
        this.headShotMultiplier = bullet.getHeadShotMultiplier();
    }

    public ResourceLocation getGunId() { return gunId; }
    public float getDamage() { return damage; }

    @Override public void tick() {
        super.tick();
        if (f_19797_ > life) {
            m_146870_();
            return;
        }
        stepStart = m_20182_();
        stepEnd = stepStart.m_82549_(m_20184_());
        moveAndHit();
        if (!m_213877_()) m_20256_(m_20184_().m_82520_(0, -gravity, 0));
    }

    /** The bullet's own hit on an entity in flight; the bullet stops there. */
    @Override protected void m_5790_(EntityHitResult hit) { // onHitEntity
        Entity target = hit.m_82443_();
        // where the path enters the entity's own box (the pick box is wider)
        Vec3 at = target.m_20191_().clip(stepStart, stepEnd).orElse(hit.m_82450_());
        onHitEntity(new TacHitResult(new EntityResult(target, at, isHeadshot(target, at))), stepStart, stepEnd);
        m_146870_();
    }

    @Override protected void m_8060_(BlockHitResult hit) { // onHitBlock
        onHitBlock(hit, stepStart, stepEnd);
        m_146870_();
    }

    /** Hurts the entity hit (bullets ignore the hurt cooldown), then posts the kill event on a kill, else the hurt event. */
    protected void onHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec) {
        Entity target = result.m_82443_();
        Entity owner = m_19749_();
        LivingEntity attacker = owner instanceof LivingEntity living ? living : null;
        float amount = damage * (result.isHeadshot() ? headShotMultiplier : 1.0F);
        if (igniteEntity) target.m_20254_(5);
        target.f_19802_ = 0;
        if (target.m_6469_(new DamageSource("bullet", this, owner), amount)) {
            if (target instanceof LivingEntity killed && !killed.m_6084_()) {
                MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(this, killed, attacker, gunId, result.isHeadshot(), side()));
            } else {
                MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(this, target, attacker, gunId, amount, result.isHeadshot(), side()));
            }
        }
    }

    /** Posts AmmoHitBlockEvent; unless cancelled, the block reacts to the hit. */
    protected void onHitBlock(BlockHitResult result, Vec3 startVec, Vec3 endVec) {
        BlockState state = level.m_8055_(result.m_82425_());
        if (!MinecraftForge.EVENT_BUS.post(new AmmoHitBlockEvent(level, result, state, this))) {
            state.m_60669_(level, state, result, this);
        }
    }

    /** Inside the type's configured head box, or else within 0.25 of the eye height. */
    private static boolean isHeadshot(Entity target, Vec3 hit) {
        Vec3 local = hit.m_82546_(target.m_20182_());
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        AABB head = type == null ? null : HeadShotAABBConfigRead.getAABB(type);
        return head != null ? head.m_82390_(local) : Math.abs(local.f_82480_ - target.m_20192_()) < 0.25;
    }

    private LogicalSide side() { return level.m_5776_() ? LogicalSide.CLIENT : LogicalSide.SERVER; }

    /** An entity a bullet hits, where, and whether in the head. */
    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitPos;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitPos, boolean headshot) { this.entity = entity; this.hitPos = hitPos; this.headshot = headshot; }
        public Entity getEntity() { return entity; }
        public Vec3 getHitPos() { return hitPos; }
        public boolean isHeadshot() { return headshot; }
    }
}
