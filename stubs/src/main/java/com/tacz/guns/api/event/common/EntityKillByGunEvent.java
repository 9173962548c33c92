// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.event.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** A living entity killed by a gun's bullet. */
public class EntityKillByGunEvent extends Event {
    private final Entity bullet;
    private final LivingEntity killedEntity, attacker;
    private final ResourceLocation gunId;
    private final boolean headShot;
    private final LogicalSide side;

    public EntityKillByGunEvent(Entity bullet, LivingEntity killedEntity, LivingEntity attacker, ResourceLocation gunId,
                                boolean headShot, LogicalSide side) {
        this.bullet = bullet; this.killedEntity = killedEntity; this.attacker = attacker; this.gunId = gunId;
        this.headShot = headShot; this.side = side;
    }

    public Entity getBullet() { return bullet; }
    public LivingEntity getKilledEntity() { return killedEntity; }
    public LivingEntity getAttacker() { return attacker; }
    public ResourceLocation getGunId() { return gunId; }
    public boolean isHeadShot() { return headShot; }
    public LogicalSide getLogicalSide() { return side; }
}
