/*
 * Provides client-side helpers for gun target blocks. A target counts as active when it is the
 * TARGET block with STAND set, and a hit counts as valid only on the face matching FACING. The
 * helpers can scan loaded chunks around a point for active targets, aim a line of sight at a
 * random spot on a target's face, and replay a local shot's animation, sound and fire event
 * without firing. finishQuickDraw then clears the player's draw and lock state.
 */
package com.tacz.deadeye.client;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.statemachine.AnimationStateMachine;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public final class TargetBlockUtil {
    private TargetBlockUtil() {
    }

    @Nullable
    public static ResourceLocation gunId(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? null : gun.getGunId(stack);
    }

    public static boolean isValidTargetBlock(ClientLevel level, BlockHitResult hit) {
        BlockState state = level.m_8055_(hit.m_82425_());
        // The hit is accepted only when m_122424_ of the struck face equals the block's FACING, so
        // hits landing on any other side are rejected.
        return isActiveTargetBlock(level, hit.m_82425_()) && hit.m_82434_().m_122424_() == state.m_61143_(TargetBlock.FACING);
    }

    public static boolean isActiveTargetBlock(ClientLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60713_(ModBlocks.TARGET.get()) && state.m_61143_(TargetBlock.STAND);
    }

    public static void collectActiveTargets(ClientLevel level, BlockPos origin, int radius, List<BlockPos> out) {
        // Block coordinates shift right by 4 to give chunk coordinates, and the subtraction is
        // done before the shift. Example: x = 100 with radius 20 covers chunks 80>>4 = 5 through
        // 120>>4 = 7. The arithmetic shift floors negative values, so -1 maps to chunk -1.
        int minChunkX = origin.m_123341_() - radius >> 4;
        int maxChunkX = origin.m_123341_() + radius >> 4;
        int minChunkZ = origin.m_123343_() - radius >> 4;
        int maxChunkZ = origin.m_123343_() + radius >> 4;
        // The radius is squared in double so the comparison needs no square root and cannot
        // overflow an int.
        double maxDistanceSquared = (double) radius * radius;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Chunks for which m_7232_ is false are skipped, so targets outside them are never
                // reported.
                if (!level.m_7232_(chunkX, chunkZ)) {
                    continue;
                }
                LevelChunk chunk = level.m_6325_(chunkX, chunkZ);
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (!(blockEntity instanceof TargetBlockEntity)) {
                        continue;
                    }
                    BlockPos pos = blockEntity.m_58899_();
                    // The square region of chunks is trimmed to a sphere, and each block entity's
                    // state is checked again, since a target entity may stand in a lowered state.
                    if (pos.m_123331_(origin) <= maxDistanceSquared && isActiveTargetBlock(level, pos)) {
                        out.add(pos.m_7949_());
                    }
                }
            }
        }
    }

    // Picks a random point on the target's face above the given position and checks the line of sight to it.
    @Nullable
    public static BlockHitResult visibleTargetHit(ClientLevel level, LocalPlayer player, BlockPos pos,
                                                  RandomSource random) {
        BlockPos head = pos.m_7494_();
        BlockState state = level.m_8055_(head);
        if (!state.m_60713_(ModBlocks.TARGET.get()) || !state.m_61143_(TargetBlock.STAND)) {
            return null;
        }
        // Keeps the point away from the face's edges: slide lies in [0.22, 0.78) and height in
        // [0.16, 0.84). For example, random values of 0.5 give the exact centre.
        double slide = 0.22D + random.m_188500_() * 0.56D;
        double height = 0.16D + random.m_188500_() * 0.68D;
        // When FACING lies on the X axis, the face spans Z, so x is fixed at the block's middle
        // and slide varies z; otherwise the reverse applies.
        boolean axisZ = state.m_61143_(TargetBlock.FACING).m_122434_() == Direction.Axis.X;
        Vec3 targetPoint = new Vec3(head.m_123341_() + (axisZ ? 0.5D : slide),
                head.m_123342_() + height, head.m_123343_() + (axisZ ? slide : 0.5D));
        Vec3 eyes = player.m_146892_();
        Vec3 direction = targetPoint.m_82546_(eyes);
        // A zero-length direction cannot be normalised, so the eyes sitting on the point itself
        // counts as no hit.
        if (direction.m_82556_() < 1.0E-8D) {
            return null;
        }
        // Extends the ray half a block past the chosen point so the clip does not stop short of
        // the target.
        Vec3 farEnd = targetPoint.m_82549_(direction.m_82541_().m_82490_(0.5D));
        BlockHitResult result = level.m_45547_(new ClipContext(eyes, farEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The first block the ray meets must itself be a valid target face. Anything in the way
        // yields null, and the result may be a different target than the one at pos.
        return result.m_6662_() == HitResult.Type.BLOCK && isValidTargetBlock(level, result) ? result : null;
    }

    public static void playLocalShotFeedback(LocalPlayer player) {
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }
        GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElse(null);
        GunData gunData = TimelessAPI.getClientGunIndex(gun.getGunId(stack))
                .map(ClientGunIndex::getGunData)
                .orElse(null);
        // Both the display and the gun data are needed for the sounds, so missing either skips the
        // animation, sound and event alike.
        if (display == null || gunData == null) {
            return;
        }

        AnimationStateMachine stateMachine = display.getAnimationStateMachine();
        if (stateMachine != null) {
            stateMachine.trigger("shoot");
        }

        boolean silenced = false;
        AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
        if (cache != null) {
            // The silence cache entry is read as a Pair, and the shot counts as silenced only when
            // its right value is exactly Boolean.TRUE; a missing entry or null plays the normal
            // sound.
            Pair<?, ?> silence = (Pair<?, ?>) cache.getCache(SilenceModifier.ID);
            silenced = silence != null && Boolean.TRUE.equals(silence.right());
        }
        if (silenced) {
            SoundPlayManager.playSilenceSound(player, display, gunData);
        } else {
            SoundPlayManager.playShootSound(player, display, gunData);
        }
        // Posting the client-side fire event lets other listeners react as they would to a real
        // shot.
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, stack, LogicalSide.CLIENT));
    }

    public static void finishQuickDraw(LocalPlayer player) {
        LocalPlayerDataHolder data = IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder();
        // Backdates the draw by a minute, so any check needing less than 60 s since the draw
        // passes at once.
        data.clientDrawTimestamp = System.currentTimeMillis() - 60_000L;
        data.clientStateLock = false;
        data.lockedCondition = null;
        data.lockTimestamp = -1L;
    }

}
