/*
 * Tracks, per shooter UUID, a set of target UUIDs whose lethal damage was held back. begin opens a
 * window, and deferLethalDamage adds targets only while that window is open. finish closes the
 * window and can apply the held damage. The state is one static map shared by every caller, and
 * cancel, finish or clear empties it.
 */
package com.tacz.deadeye.compat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Collects, per shooter, the marked targets whose lethal damage was held back,
 * so that {@link #finish} can apply it afterwards.
 */
public final class LethalDamageDeferral
{
    private static final Map<UUID, PendingLethalTargets> PENDING_BY_PLAYER = new HashMap<>();

    private LethalDamageDeferral()
    {
    }

    public static void begin(ServerPlayer player)
    {
        // Calling begin again for the same player replaces any open window and drops the targets
        // collected so far.
        PENDING_BY_PLAYER.put(player.m_20148_(), new PendingLethalTargets());
    }

    public static boolean isActive(UUID shooterId)
    {
        return PENDING_BY_PLAYER.containsKey(shooterId);
    }

    public static void deferLethalDamage(UUID shooterId, LivingEntity target)
    {
        PendingLethalTargets pending = PENDING_BY_PLAYER.get(shooterId);
        if (pending != null)
        {
            pending.lethalTargets.add(target.m_20148_());
        }
    }

    public static void finish(ServerPlayer player, boolean applyLethalShots)
    {
        // The window is removed before the checks, so finish ends it even when applyLethalShots is
        // false or no target was recorded.
        PendingLethalTargets pending = PENDING_BY_PLAYER.remove(player.m_20148_());
        if (!applyLethalShots || pending == null || pending.lethalTargets.isEmpty())
        {
            return;
        }

        for (UUID targetId : pending.lethalTargets)
        {
            Entity entity = player.m_284548_().m_8791_(targetId);
            if (entity instanceof LivingEntity target && target.m_6084_())
            {
                // f_19802_ is set to 0 before m_6469_ is called with Float.MAX_VALUE. Targets that
                // no longer resolve to a LivingEntity, or that fail m_6084_, are skipped.
                target.f_19802_ = 0;
                target.m_6469_(player.m_269291_().m_269075_(player), Float.MAX_VALUE);
            }
        }
    }

    public static void cancel(UUID shooterId)
    {
        PENDING_BY_PLAYER.remove(shooterId);
    }

    public static void clear()
    {
        PENDING_BY_PLAYER.clear();
    }

    private static final class PendingLethalTargets
    {
        private final Set<UUID> lethalTargets = new HashSet<>();
    }
}
