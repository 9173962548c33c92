/*
 * Connects the Dead Eye ability to Forge player and damage events. Capability data is attached to
 * each Player and survives death through a backup kept in persisted NBT. The clone or respawn
 * handler restores it, and NetworkHandler pushes it to the client. A per-player tick drains meter
 * and core while the mode is active and regenerates passively otherwise; login, respawn, dimension
 * change and logout cancel the mode. Damage handlers credit hits, cap damage on held targets while
 * LethalDamageDeferral has a window open, and cancel repeat attacks from projectiles that already
 * dealt guaranteed damage.
 */
package com.tacz.deadeye.compat;

import java.util.UUID;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tacz_deadeye")
public final class PlayerDeadEyeHooks
{
    /**
     * Key under the persisted player tag. snapshotBeforeDeath writes it, and the clone and respawn
     * handlers read and remove it.
     */
    private static final String DEATH_BACKUP_KEY = "tacz_deadeye_death_backup";

    private PlayerDeadEyeHooks()
    {
    }

    @SubscribeEvent
    public static void attachPlayerCapability(AttachCapabilitiesEvent<Entity> event)
    {
        // Only Player entities receive the capability; every other entity returns here.
        if (!(event.getObject() instanceof Player))
        {
            return;
        }

        DeadEyeProvider provider = new DeadEyeProvider();
        event.addCapability(DeadEyeProvider.ID, provider);
        // Registers provider::invalidate so the provider is invalidated together with the entity's
        // capabilities.
        event.addListener(provider::invalidate);
    }

    @SubscribeEvent
    public static void copyPlayerCapability(PlayerEvent.Clone event)
    {
        // The original's capabilities are revived so its data can be read, and the finally block
        // invalidates them again even if copying throws.
        event.getOriginal().reviveCaps();

        try
        {
            DeadEyeProvider.get(event.getEntity()).ifPresent(newData -> {
                // Only a death clone looks for the backup. Other clones, or deaths with no backup,
                // copy persistent fields from the original.
                CompoundTag deathBackup = event.isWasDeath() ? readDeathBackup(event.getOriginal()) : null;

                if (deathBackup != null)
                {
                    newData.deserializeNBT(deathBackup);
                    // The backup is removed from both entities so the respawn handler finds
                    // nothing and does not apply it a second time.
                    clearDeathBackup(event.getOriginal());
                    clearDeathBackup(event.getEntity());
                }
                else
                {
                    DeadEyeProvider.get(event.getOriginal()).ifPresent(newData::copyPersistentFrom);
                }
            });
        }
        finally
        {
            event.getOriginal().invalidateCaps();
        }

        // Profiles are restored only for server players, after the capability data has been
        // copied.
        if (event.getEntity() instanceof ServerPlayer player)
        {
            PlayerProfiles.restoreOrCreate(player);
        }
    }

    /**
     * HIGHEST priority takes the snapshot before lower-priority death handlers run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void snapshotBeforeDeath(LivingDeathEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player))
        {
            return;
        }

        DeadEyeProvider.ifPresent(player, data -> {
            // The profile is saved first, then the serialized data is stored under
            // DEATH_BACKUP_KEY, and the persisted tag is put back into player data.
            PlayerProfiles.savePlayerNow(player, data);
            CompoundTag playerData = player.getPersistentData();
            CompoundTag persisted = playerData.m_128469_(Player.PERSISTED_NBT_TAG);
            persisted.m_128365_(DEATH_BACKUP_KEY, data.serializeNBT());
            playerData.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            // Order: restore the profile, cancel any running mode, reset state for players the
            // whitelist rejects, and only then send both syncs, so the client gets the final
            // state.
            PlayerProfiles.restoreOrCreate(player);
            DeadEyeUtil.cancel(player, "player_logged_in");
            if (!WhitelistData.get(player.m_20194_()).isAllowed(player))
            {
                // Players not allowed by WhitelistData lose the active mode and all Eagle Eye
                // state, including the timers.
                DeadEyeProvider.ifPresent(player, data -> {
                    data.setActive(false);
                    data.setEagleEyeActive(false);
                    data.setEagleEyeRemainingTicks(0);
                    data.setEagleEyeCooldownTicks(0);
                });
            }
            syncState(player);
            EagleEyeController.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            DeadEyeProvider.ifPresent(player, data -> {
                // A backup still present at respawn overrides the current data before the profile
                // is restored. When the clone handler has already applied it, nothing is found
                // here.
                CompoundTag deathBackup = readDeathBackup(player);
                if (deathBackup != null)
                {
                    data.deserializeNBT(deathBackup);
                    clearDeathBackup(player);
                }
            });
            PlayerProfiles.restoreOrCreate(player);
            DeadEyeUtil.cancel(player, "player_respawned");
            syncState(player);
            EagleEyeController.sync(player);
        }
    }

    private static CompoundTag readDeathBackup(Player player)
    {
        CompoundTag playerData = player.getPersistentData();
        CompoundTag persisted = playerData.m_128469_(Player.PERSISTED_NBT_TAG);
        // Returns null when the key is missing or not a compound, and callers treat that as no
        // backup.
        return persisted.m_128425_(DEATH_BACKUP_KEY, Tag.TAG_COMPOUND)
                ? persisted.m_128469_(DEATH_BACKUP_KEY).m_6426_()
                : null;
    }

    private static void clearDeathBackup(Player player)
    {
        CompoundTag playerData = player.getPersistentData();
        CompoundTag persisted = playerData.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128473_(DEATH_BACKUP_KEY);
        // The persisted tag is put back after the key is removed, as snapshotBeforeDeath does.
        playerData.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            DeadEyeProvider.ifPresent(player, data -> {
                // A dimension change clears active and Eagle Eye state, including the cooldown,
                // and sends both states at once instead of waiting for the throttled tick sync.
                data.setActive(false);
                data.setEagleEyeActive(false);
                data.setEagleEyeRemainingTicks(0);
                data.setEagleEyeCooldownTicks(0);
                DeadEyeUtil.cancel(player, "dimension_changed");
                syncToClient(player, data);
                EagleEyeController.sendState(player, data, false);
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            DeadEyeProvider.ifPresent(player, data -> {
                // The profile is saved before setActive(false), so it reflects the state at
                // logout. Per-player entries in the helper registries are dropped afterward.
                PlayerProfiles.savePlayerNow(player, data);
                data.setActive(false);
            });
            DeadEyeUtil.cancel(player, "player_logged_out");
            ProjectileTargets.clear(player);
            VolleyManager.forget(player.m_20148_());
            NpcInteraction.playerLeft(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Runs once per server tick at END. ProjectileTracker steers projectiles at START of the
        // same tick.
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END)
        {
            return;
        }

        ProjectileTargets.cleanup();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null)
        {
            CitadelTickBridge.update(server);
            PlayerProfiles.tick(server);
            NpcInteraction.tick(server);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event)
    {
        // Profiles are flushed before reset so pending saves are written. The static registries
        // are then emptied, because they would otherwise carry over to a later server started in
        // the same process.
        PlayerProfiles.flush(event.getServer());
        PlayerProfiles.reset();
        CitadelTickBridge.stop(event.getServer());
        ProjectileTargets.clearAll();
        LethalDamageDeferral.clear();
        VolleyManager.clearAll();
        QuickDraw.clearAll();
        NpcInteraction.reset();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Only END-phase, server-side ticks for ServerPlayer instances run the drain logic.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
        {
            return;
        }

        if (!(event.player instanceof ServerPlayer player))
        {
            return;
        }

        DeadEyeProvider.ifPresent(player, data -> tickDeadEye(player, data));
    }

    private static void tickDeadEye(ServerPlayer player, DeadEyeData data)
    {
        if (data.isActive())
        {
            // Passive regeneration is reset on every active tick and for players the whitelist
            // rejects. Only an inactive, allowed player ticks it.
            data.resetPassiveRegeneration();
            // If the player leaves a usable state (see isDeadEyeUsable), the mode ends and the
            // client is synced at once.
            if (!isDeadEyeUsable(player))
            {
                data.setActive(false);
                DeadEyeUtil.cancel(player, "invalid_player_or_weapon_state");
                syncToClient(player, data);
                return;
            }

            // Infinite mode skips all drain and ends the tick after the throttled sync.
            if (data.isDeadEyeInfinite())
            {
                if (data.isDirty() && player.f_19797_ % DeadEyeConstants.SYNC_INTERVAL_TICKS == 0)
                {
                    syncToClient(player, data);
                }
                return;
            }

            // The drain level is compared before and after addUsageTick, so the message appears
            // only on the tick the level rises.
            int previousDrainLevel = data.getDrainLevel();
            data.addUsageTick();
            int drainLevel = data.getDrainLevel();
            float drain = data.getDrainPerTick(drainLevel);

            // The meter pays first: while it is above zero, it takes the full drain and the core
            // loses only CORE_USE_DRAIN_PER_TICK. After that, the core takes the full drain. For
            // example, with drain 0.5 and meter 0.2, this tick still charges the meter 0.5 and the
            // core only the constant.
            if (data.getMeter() > 0.0F)
            {
                data.addMeter(-drain);
                data.addCore(-DeadEyeConstants.CORE_USE_DRAIN_PER_TICK);
            }
            else
            {
                data.addCore(-drain);
            }

            if (drainLevel > previousDrainLevel)
            {
                player.m_5661_(Component.m_237113_("Dead Eye Drain Level " + drainLevel + "!"), true);
            }

            // The mode ends only when both meter and core are at or below zero.
            if (data.getMeter() <= 0.0F && data.getCore() <= 0.0F)
            {
                data.setActive(false);
                DeadEyeUtil.cancel(player, "meter_empty");
                syncToClient(player, data);
                return;
            }
        }
        else if (WhitelistData.get(player.m_20194_()).isAllowed(player))
        {
            data.tickPassiveRegeneration();
        }
        else
        {
            data.resetPassiveRegeneration();
        }

        // Dirty data is sent only on ticks where f_19797_ is a multiple of SYNC_INTERVAL_TICKS.
        // Paths that deactivate the mode sync immediately instead.
        if (data.isDirty() && player.f_19797_ % DeadEyeConstants.SYNC_INTERVAL_TICKS == 0)
        {
            syncToClient(player, data);
        }
    }

    private static boolean isDeadEyeUsable(ServerPlayer player)
    {
        // All four checks must pass: m_6084_, not m_5833_, allowed by the whitelist, and using a
        // supported weapon.
        return player.m_6084_()
                && !player.m_5833_()
                && WhitelistData.get(player.m_20194_()).isAllowed(player)
                && DeadEyeUtil.isUsingSupportedWeapon(player);
    }

    @SubscribeEvent
    public static void onDeadEyeProjectileDamage(LivingDamageEvent event)
    {
        Entity immediateSource = event.getSource().m_7640_();

        // Client-side levels and zero or negative amounts are skipped before any attribution.
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F)
        {
            return;
        }
        // TaCZ projectiles are not credited by this handler.
        if (OptionalIntegrations.isTaCZProjectile(immediateSource))
        {
            return;
        }

        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker))
        {
            return;
        }

        // A hit counts as Dead Eye when the direct source is a marked projectile, or when the
        // attacker is executing while holding a Superb gun. Such hits never grant the kill refill.
        boolean deadEyeHit = ProjectileTargets.isDeadEyeProjectile(immediateSource)
                || (ProjectileTargets.isExecuting(attacker) && OptionalIntegrations.isSuperbGun(attacker.m_21205_()));
        if (deadEyeHit)
        {
            recordHit(attacker, false);
        }
        else if (OptionalIntegrations.isSuperbProjectile(immediateSource))
        {
            // Other Superb projectiles grant the refill when the amount is at least the victim's
            // m_21223_ value. For example, 8 against 6 qualifies and 5 against 6 does not.
            recordHit(attacker, event.getAmount() >= event.getEntity().m_21223_());
        }
    }

    /**
     * LOWEST priority sees the amount after other handlers have adjusted it, and canceled events
     * are not received.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void holdMarkedTargetAtOneHealth(LivingDamageEvent event)
    {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || event.getAmount() <= 0.0F)
        {
            return;
        }

        // Acts only when the victim is held for a shooter whose LethalDamageDeferral window is
        // open.
        UUID shooterId = ProjectileTargets.lethalHoldShooter(victim);
        if (shooterId == null || !LethalDamageDeferral.isActive(shooterId))
        {
            return;
        }

        // Example: m_21233_ 20, m_21223_ 5 and an incoming 10 give guaranteedHp 1 and a budget of
        // 4. The amount becomes 4 and the victim is deferred for finish. If m_21233_ is 0.5, the
        // floor is 0.5 instead of 1.
        float guaranteedHp = Math.min(1.0F, victim.m_21233_());
        if (victim.m_21223_() < guaranteedHp)
        {
            // A value below the floor is raised to it first, so the budget is computed from at
            // least the floor.
            victim.m_21153_(guaranteedHp);
        }

        float nonLethalBudget = Math.max(0.0F, victim.m_21223_() - guaranteedHp);
        if (event.getAmount() > nonLethalBudget)
        {
            event.setAmount(nonLethalBudget);
            LethalDamageDeferral.deferLethalDamage(shooterId, victim);
        }
    }

    /**
     * HIGHEST priority cancels before other handlers act. Attacks from a projectile whose
     * guaranteed damage is already applied are dropped, except while ProjectileTargets reports
     * that damage is being applied.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void suppressConsumedProjectileDamage(LivingAttackEvent event)
    {
        Entity immediateSource = event.getSource().m_7640_();
        if (!(immediateSource instanceof Projectile)
                || !ProjectileTargets.hasGuaranteedDamageApplied(immediateSource)
                || ProjectileTargets.isApplyingGuaranteedDamage(immediateSource))
        {
            return;
        }

        event.setCanceled(true);
    }

    static void recordHit(ServerPlayer player, boolean grantKillRefill)
    {
        // Hits from players the whitelist rejects are not recorded.
        if (!WhitelistData.get(player.m_20194_()).isAllowed(player))
        {
            return;
        }

        DeadEyeProvider.ifPresent(player, data -> {
            DeadEyeTier before = data.getUnlockedTier();
            data.addHit();
            // The kill refill applies only while the mode is inactive, and the meter gain is
            // scaled by rechargeMultiplier of the current core.
            if (grantKillRefill && !data.isActive())
            {
                data.addMeter(data.getKillMeterRefill() * DeadEyeConstants.rechargeMultiplier(data.getCore()));
                data.addCore(data.getKillCoreRefill());
            }
            DeadEyeTier after = data.getUnlockedTier();
            syncToClient(player, data);

            // The tier is read before and after the hit, so the message and sendLevelUp fire once,
            // on the hit that raised it.
            if (after.getNumber() > before.getNumber())
            {
                int level = after.getNumber();
                player.m_5661_(Component.m_237113_("Dead Eye Upgraded to Tier " + level + "!"), true);
                NetworkHandler.sendLevelUp(player, level);
            }
        });
    }

    static void recordNonKillHit(ServerPlayer player)
    {
        recordHit(player, false);
    }

    private static void syncState(ServerPlayer player)
    {
        DeadEyeProvider.ifPresent(player, data -> syncToClient(player, data));
    }

    private static void syncToClient(ServerPlayer player, DeadEyeData data)
    {
        NetworkHandler.sendSync(player, data);
        // The dirty flag is cleared after sending, so the throttled tick check does not resend
        // unchanged data.
        data.clearDirty();
    }
}
