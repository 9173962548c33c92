package com.tacz.deadeye.compat;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModBlocks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/** Integrates DeadEye hit tracking with confirmed TaCZ gun damage events. */
public final class DeadEyeHitListener {
    private DeadEyeHitListener() {
    }

    @SubscribeEvent
    /** Records a DeadEye hit for every TaCZ gun hit on a living entity. */
    public static void onGunHurt(EntityHurtByGunEvent.Post event) {
        // Every gun hit on a living entity is recorded with the flag false, whether or not a
        // volley fired it.
        if (event.getLogicalSide() == LogicalSide.SERVER
                && event.getHurtEntity() instanceof LivingEntity
                && event.getAttacker() instanceof ServerPlayer player) {
            PlayerDeadEyeHooks.recordHit(player, false);
        }
    }

    @SubscribeEvent
    /** Records a DeadEye hit for a TaCZ gun kill, flagged when the bullet was not fired by a volley. */
    public static void onGunKill(EntityKillByGunEvent event) {
        if (event.getLogicalSide() == LogicalSide.SERVER && event.getKilledEntity() != null
                && event.getAttacker() instanceof ServerPlayer player) {
            // The flag is true only when the killing bullet was not a Dead Eye projectile.
            PlayerDeadEyeHooks.recordHit(player, !ProjectileTargets.isDeadEyeProjectile(event.getBullet()));
        }
    }

    /**
     * LOWEST priority with receiveCanceled false means this runs after other listeners and is
     * skipped once any of them cancels.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    /** Records a DeadEye hit for directly-hit TaCZ training targets. */
    public static void onAmmoHitTarget(AmmoHitBlockEvent event) {
        // Counts only a standing TARGET block hit on the face matching its FACING, by a projectile
        // whose owner is a server player.
        if (!event.getLevel().m_5776_()
                && event.getState().m_60713_(ModBlocks.TARGET.get())
                && event.getState().m_61143_(TargetBlock.STAND)
                // The hit face must match the target's facing.
                && event.getHitResult().m_82434_().m_122424_()
                        .equals(event.getState().m_61143_(TargetBlock.FACING))
                && event.getAmmo().m_19749_() instanceof ServerPlayer player) {
            PlayerDeadEyeHooks.recordHit(player, !ProjectileTargets.isDeadEyeProjectile(event.getAmmo()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    /** Records a DeadEye hit once when a non-TaCZ volley projectile hits a target's front face. */
    public static void onDeadEyeProjectileTarget(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // TaCZ bullets are left to onAmmoHitTarget. The persistent flag stops one projectile from
        // being counted twice.
        if (projectile.m_9236_().f_46443_ || projectile instanceof EntityKineticBullet
                || !ProjectileTargets.isDeadEyeProjectile(projectile)
                || projectile.getPersistentData().m_128471_("tacz_deadeye_target_counted")
                || !(projectile.m_19749_() instanceof ServerPlayer player)
                || event.getRayTraceResult().m_6662_() != HitResult.Type.BLOCK
                || !(event.getRayTraceResult() instanceof BlockHitResult blockHit)) {
            return;
        }
        BlockState state = projectile.m_9236_().m_8055_(blockHit.m_82425_());
        if (state.m_60713_(ModBlocks.TARGET.get()) && state.m_61143_(TargetBlock.STAND)
                && blockHit.m_82434_().m_122424_().equals(state.m_61143_(TargetBlock.FACING))) {
            // The flag is set before recording, so later impact events for this projectile return
            // early.
            projectile.getPersistentData().m_128379_("tacz_deadeye_target_counted", true);
            PlayerDeadEyeHooks.recordHit(player, false);
        }
    }
}
