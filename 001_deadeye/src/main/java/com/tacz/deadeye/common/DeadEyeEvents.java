/*
 * Forge handlers for the Dead Eye data kept on each player. They copy the data across clones,
 * cancel volleys and resync on login, respawn and dimension change, and drain the meter each
 * server tick while Dead Eye is active. Gun hits, gun kills, standing target blocks and damage
 * from other Dead Eye projectiles all funnel into recordHit, which adds a hit, may refill meter
 * and core, syncs and announces tier upgrades. Every sync sends the data and then clears its dirty
 * flag.
 */
package com.tacz.deadeye.common;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.network.DeadEyeNetwork;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModBlocks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

public final class DeadEyeEvents {
    private DeadEyeEvents() {
    }

    @SubscribeEvent
    public static void attachPlayerCapability(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) {
            return;
        }
        DeadEyeDataProvider provider = new DeadEyeDataProvider();
        event.addCapability(DeadEyeDataProvider.ID, provider);
        event.addListener(provider::invalidate);
    }

    @SubscribeEvent
    public static void copyPlayerCapability(PlayerEvent.Clone event) {
        // The original player's capabilities are invalidated by this point, so they are revived
        // for the copy and invalidated again in finally, even if copying throws.
        event.getOriginal().reviveCaps();
        try {
            DeadEyeDataProvider.get(event.getOriginal()).ifPresent(oldData -> DeadEyeDataProvider.get(event.getEntity()).ifPresent(newData -> newData.copyPersistentFrom(oldData)));
        } finally {
            event.getOriginal().invalidateCaps();
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A volley left over from an earlier session is cancelled before both the Dead Eye and
            // Eagle Eye states are sent to the new client.
            DeadEyeVolleyManager.cancel(player, "player_logged_in");
            sync(player);
            EagleEyeManager.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DeadEyeVolleyManager.cancel(player, "player_respawned");
            sync(player);
            EagleEyeManager.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A dimension change switches Dead Eye and Eagle Eye off and zeroes Eagle Eye's
            // remaining and cooldown ticks before both states are resent.
            DeadEyeDataProvider.ifPresent(player, data -> {
                data.setActive(false);
                data.setEagleEyeActive(false);
                data.setEagleEyeRemainingTicks(0);
                data.setEagleEyeCooldownTicks(0);
                DeadEyeVolleyManager.cancel(player, "dimension_changed");
                sync(player, data);
                EagleEyeManager.sendState(player, data, false);
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the active flag is cleared here; nothing is sent to the departing player.
            DeadEyeDataProvider.ifPresent(player, data -> data.setActive(false));
            DeadEyeVolleyManager.cancel(player, "player_logged_out");
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filters to the END phase on the logical server, so each server player is processed once
        // per tick.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        DeadEyeDataProvider.ifPresent(player, data -> tickMeter(player, data));
    }

    private static void tickMeter(ServerPlayer player, DeadEyeData data) {
        if (data.isActive()) {
            // Leaving the valid state ends Dead Eye at once, cancels any volley and syncs without
            // waiting for the interval.
            if (!canRemainActive(player)) {
                data.setActive(false);
                DeadEyeVolleyManager.cancel(player, "invalid_player_or_weapon_state");
                sync(player, data);
                return;
            }
            // Infinite mode neither counts usage nor drains, but it still sends dirty changes on
            // the sync interval.
            if (data.isDeadEyeInfinite()) {
                if (data.isDirty() && player.f_19797_ % DeadEyeConstants.SYNC_INTERVAL_TICKS == 0) {
                    sync(player, data);
                }
                return;
            }
            // Reading the drain level before and after addUsageTick detects the tick on which
            // usage moves into a higher level, which triggers the message below.
            int previousDrainLevel = data.getDrainLevel();
            data.addUsageTick();
            int drainLevel = data.getDrainLevel();
            float levelDrain = DeadEyeConstants.drainPerTick(drainLevel);
            // The meter drains first; once empty, the core takes the full drain
            if (data.getMeter() > 0.0F) {
                // While meter remains, the level drain comes from the meter and the core loses a
                // flat 0.01; at drain level 1 that is 0.5 meter per tick.
                data.addMeter(-levelDrain);
                data.addCore(-DeadEyeConstants.CORE_USE_DRAIN_PER_TICK);
            } else {
                data.addCore(-levelDrain);
            }
            if (drainLevel > previousDrainLevel) {
                player.m_5661_(Component.m_237113_("Dead Eye Drain Level " + drainLevel + "!"), true);
            }
            // Dead Eye ends only when both meter and core are at or below zero, and that final
            // state is synced immediately.
            if (data.getMeter() <= 0.0F && data.getCore() <= 0.0F) {
                data.setActive(false);
                DeadEyeVolleyManager.cancel(player, "meter_empty");
                sync(player, data);
                return;
            }
        }
        // This is also reached for inactive players, so dirty changes made elsewhere are flushed
        // whenever f_19797_ is a multiple of 5.
        if (data.isDirty() && player.f_19797_ % DeadEyeConstants.SYNC_INTERVAL_TICKS == 0) {
            sync(player, data);
        }
    }

    private static boolean canRemainActive(ServerPlayer player) {
        // Dead Eye may stay on only while both player checks pass and the item from m_21205_
        // passes isSupportedWeapon.
        return player.m_6084_() && !player.m_5833_() && DeadEyeVolleyManager.isSupportedWeapon(player.m_21205_());
    }

    @SubscribeEvent
    public static void onGunHurt(EntityHurtByGunEvent.Post event) {
        // Any gun damage dealt to a living entity by a server player counts as a hit, with no
        // recharge.
        if (event.getLogicalSide() != LogicalSide.SERVER || !(event.getHurtEntity() instanceof LivingEntity) || !(event.getAttacker() instanceof ServerPlayer player)) {
            return;
        }
        recordHit(player, false);
    }

    @SubscribeEvent
    public static void onGunKill(EntityKillByGunEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER || event.getKilledEntity() == null || !(event.getAttacker() instanceof ServerPlayer player)) {
            return;
        }
        // A kill refills the meter only when the bullet was not a Dead Eye projectile, so Dead Eye
        // shots never refund it; recordHit also skips the refill while Dead Eye is active.
        recordHit(player, !DeadEyeShotContext.isDeadEyeProjectile(event.getBullet()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onAmmoHitTarget(AmmoHitBlockEvent event) {
        // Lowest priority with receiveCanceled false means this runs last and skips cancelled
        // hits. Only a standing target block counts, and only when the hit face, after m_122424_,
        // equals the block's FACING.
        if (event.getLevel().m_5776_() || !event.getState().m_60713_(ModBlocks.TARGET.get()) || !event.getState().m_61143_(TargetBlock.STAND) || !event.getHitResult().m_82434_().m_122424_().equals(event.getState().m_61143_(TargetBlock.FACING)) || !(event.getAmmo().m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        recordHit(player, !DeadEyeShotContext.isDeadEyeProjectile(event.getAmmo()));
    }

    @SubscribeEvent
    public static void onDeadEyeProjectileDamage(LivingDamageEvent event) {
        Entity direct = event.getSource().m_7640_();
        // Credits Dead Eye projectiles that are not EntityKineticBullet, since those bullets are
        // handled by the gun events above; zero damage and client-side events are ignored.
        if (event.getEntity().m_9236_().f_46443_
                || event.getAmount() <= 0.0F
                || direct instanceof EntityKineticBullet
                || !DeadEyeShotContext.isDeadEyeProjectile(direct)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        recordHit(player, false);
    }

    // Cancels a projectile's own hit once its guaranteed damage has already been dealt
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void suppressConsumedProjectileDamage(LivingAttackEvent event) {
        Entity direct = event.getSource().m_7640_();
        // Highest priority makes the cancel land before other listeners, and the
        // isApplyingGuaranteedDamage check lets the guaranteed damage call itself through.
        if (direct instanceof Projectile
                && DeadEyeShotContext.hasGuaranteedDamageApplied(direct)
                && !DeadEyeShotContext.isApplyingGuaranteedDamage(direct)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onDeadEyeProjectileTarget(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Applies the same target-face rule as onAmmoHitTarget to non-bullet Dead Eye projectiles;
        // the persistent tag, written before recordHit, stops a second impact from counting again.
        if (projectile.m_9236_().f_46443_
                || projectile instanceof EntityKineticBullet
                || !DeadEyeShotContext.isDeadEyeProjectile(projectile)
                || projectile.getPersistentData().m_128471_("tacz_deadeye_target_counted")
                || !(projectile.m_19749_() instanceof ServerPlayer player)
                || event.getRayTraceResult().m_6662_() != HitResult.Type.BLOCK
                || !(event.getRayTraceResult() instanceof BlockHitResult hit)) {
            return;
        }
        BlockState state = projectile.m_9236_().m_8055_(hit.m_82425_());
        if (!state.m_60713_(ModBlocks.TARGET.get())
                || !state.m_61143_(TargetBlock.STAND)
                || !hit.m_82434_().m_122424_().equals(state.m_61143_(TargetBlock.FACING))) {
            return;
        }
        projectile.getPersistentData().m_128379_("tacz_deadeye_target_counted", true);
        recordHit(player, false);
    }

    private static void recordHit(ServerPlayer player, boolean restoreMeter) {
        DeadEyeDataProvider.ifPresent(player, data -> {
            com.tacz.deadeye.compat.DeadEyeTier previousTier = data.getUnlockedTier();
            // Reading the tier before and after addHit means the upgrade message and packet go out
            // only on the hit that unlocks a higher tier.
            data.addHit();
            if (restoreMeter && !data.isActive()) {
                // The recharge uses the core value before the reward is added: core 62 gives 7 *
                // 0.72 = 5.04 meter, and then the core rises by 10.
                float recharge = DeadEyeConstants.KILL_REWARD * DeadEyeConstants.rechargeMultiplier(data.getCore());
                data.addMeter(recharge);
                data.addCore(DeadEyeConstants.CORE_KILL_REWARD);
            }
            com.tacz.deadeye.compat.DeadEyeTier newTier = data.getUnlockedTier();
            sync(player, data);
            if (newTier.getNumber() > previousTier.getNumber()) {
                int tier = newTier.getNumber();
                player.m_5661_(Component.m_237113_("Dead Eye Upgraded to Tier " + tier + "!"), true);
                DeadEyeNetwork.sendLevelUp(player, tier);
            }
        });
    }

    /**
     * Package-level entry for guaranteed target hits; it counts a hit and never refills the meter.
     */
    static void recordGuaranteedTargetHit(ServerPlayer player) {
        recordHit(player, false);
    }

    private static void sync(ServerPlayer player) {
        DeadEyeDataProvider.ifPresent(player, data -> sync(player, data));
    }

    private static void sync(ServerPlayer player, DeadEyeData data) {
        // Sending before clearDirty keeps tickMeter from resending the same state on its next
        // interval.
        DeadEyeNetwork.sendSync(player, data);
        data.clearDirty();
    }
}
