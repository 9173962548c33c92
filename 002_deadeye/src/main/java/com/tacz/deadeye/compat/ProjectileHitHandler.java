/*
 * Turns Dead Eye interceptions into TaCZ impacts on the server. applyDamage handles a living
 * target. It judges head or body from the hit point, wraps the result in a TacHitResult, and
 * passes ProjectileTargets.applyGuaranteedDamage a callback that runs the bullet's own entity-hit
 * routine. applyTargetBlockScore does the same for a standing TaCZ target block, and for kinetic
 * bullets it posts AmmoHitBlockEvent first. Both paths then clear the bullet's explosion and
 * ignition flags through the EntityKineticBulletInvoker mixin.
 */
package com.tacz.deadeye.compat;

import com.tacz.deadeye.mixin.EntityKineticBulletInvoker;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Applies TaCZ's normal entity/block impact code for Dead Eye projectile hits.
 */
public final class ProjectileHitHandler {
    private ProjectileHitHandler() {
    }

    public static void applyDamage(Projectile projectile, LivingEntity target, ProjectileTargets.ProjectileTarget interception) {
        // Only TaCZ kinetic bullets are handled here; any other projectile returns without
        // touching the target.
        if (!(projectile instanceof EntityKineticBullet bullet)) return;
        Vec3 hit = interception.point();
        // The headshot is judged once, before the callback is built, so the same flag reaches
        // TaCZ's hit code whenever the guaranteed-damage helper runs it.
        boolean head = isHeadshot(target, hit);
        TacHitResult result = new TacHitResult(new EntityKineticBullet.EntityResult(target, hit, head));
        EntityKineticBulletInvoker invoker = (EntityKineticBulletInvoker) bullet;
        ProjectileTargets.applyGuaranteedDamage(bullet, interception,
                () -> invoker.taczDeadEye$invokeOnHitEntity(result, bullet.m_20182_(), hit));
        suppressSideEffects(invoker);
    }

    public static void applyTargetBlockScore(ServerPlayer shooter, Projectile projectile, BlockPos pos, Vec3 hitPoint) {
        BlockState state = shooter.m_284548_().m_8055_(pos);
        // Returns early for blocks that are not a TargetBlock and for target blocks whose STAND
        // property is false. In that case nothing is scored and no flags are changed.
        if (!(state.m_60734_() instanceof TargetBlock) || !state.m_61143_(TargetBlock.STAND)) return;
        BlockHitResult blockHit = new BlockHitResult(hitPoint, state.m_61143_(TargetBlock.FACING).m_122424_(), pos, false);
        ProjectileTargets.applyGuaranteedDamage(projectile, () -> {
            if (projectile instanceof EntityKineticBullet bullet) {
                AmmoHitBlockEvent event = new AmmoHitBlockEvent(shooter.m_284548_(), blockHit, state, bullet);
                // Forge's post returns true when a listener cancels the event, so the block only
                // reacts through m_60669_ when the event is left uncancelled.
                if (!MinecraftForge.EVENT_BUS.post(event)) {
                    state.m_60669_(shooter.m_284548_(), state, blockHit, projectile);
                }
            } else {
                state.m_60669_(shooter.m_284548_(), state, blockHit, projectile);
                // Non-TaCZ projectiles skip the event and are also recorded through
                // PlayerDeadEyeHooks.recordNonKillHit.
                PlayerDeadEyeHooks.recordNonKillHit(shooter);
            }
        });
        if (projectile instanceof EntityKineticBullet bullet) suppressSideEffects((EntityKineticBulletInvoker) bullet);
    }

    private static void suppressSideEffects(EntityKineticBulletInvoker invoker) {
        // Disables explosion and ignition once the hit has been applied.
        invoker.taczDeadEye$setExplosion(false);
        invoker.taczDeadEye$setIgniteEntity(false);
        invoker.taczDeadEye$setIgniteBlock(false);
    }

    private static boolean isHeadshot(LivingEntity target, Vec3 hit) {
        Vec3 local = hit.m_82546_(target.m_20182_());
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (id != null) {
            AABB head = HeadShotAABBConfigRead.getAABB(id);
            if (head != null) return head.m_82390_(local);
        }
        // This fallback applies when the entity type has no registry key or no configured head
        // box. The f_82480_ component of local must lie strictly within 0.25 of target.m_20192_().
        // For example, if that returns 1.62, values between 1.37 and 1.87 count as a head hit.
        return local.f_82480_ > target.m_20192_() - 0.25D && local.f_82480_ < target.m_20192_() + 0.25D;
    }
}
