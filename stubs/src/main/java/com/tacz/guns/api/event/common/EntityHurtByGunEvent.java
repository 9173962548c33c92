// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.event.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** An entity hurt by a gun's bullet; Post is posted after the damage was dealt. */
public abstract class EntityHurtByGunEvent extends Event {
    private final Entity bullet, hurtEntity;
    private final LivingEntity attacker;
    private final ResourceLocation gunId;
    private final float amount;
    private final boolean headShot;
    private final LogicalSide side;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker, ResourceLocation gunId,
                                   float amount, boolean headShot, LogicalSide side) {
        this.bullet = bullet; this.hurtEntity = hurtEntity; this.attacker = attacker; this.gunId = gunId;
        this.amount = amount; this.headShot = headShot; this.side = side;
    }

    public Entity getBullet() { return bullet; }
    public Entity getHurtEntity() { return hurtEntity; }
    public LivingEntity getAttacker() { return attacker; }
    public ResourceLocation getGunId() { return gunId; }
    public float getAmount() { return amount; }
    public boolean isHeadShot() { return headShot; }
    public LogicalSide getLogicalSide() { return side; }

    /**
     * Only Post exists in this stub; TaCZ also has a cancelable Pre event, posted before the
     * damage is dealt.
     */
    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity bullet, Entity hurtEntity, LivingEntity attacker, ResourceLocation gunId,
                    float amount, boolean headShot, LogicalSide side) {
            super(bullet, hurtEntity, attacker, gunId, amount, headShot, side);
        }
    }
}
