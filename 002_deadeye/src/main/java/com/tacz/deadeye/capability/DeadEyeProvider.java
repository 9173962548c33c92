/*
 * Attaches one DeadEyeData to a player through the Forge capability system, and NBT save and load
 * are passed straight to that data. Static helpers fetch a player's data in three ways: as a
 * LazyOptional, by throwing when it is absent, or by running a consumer only when it is present.
 * invalidate makes the shared LazyOptional stop resolving.
 */
package com.tacz.deadeye.capability;

import com.tacz.deadeye.DeadEyeMod;

import java.util.NoSuchElementException;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Serializable provider that exposes a player's Dead Eye data. */
public final class DeadEyeProvider implements ICapabilitySerializable<CompoundTag> {
    public static final ResourceLocation ID = new ResourceLocation(DeadEyeMod.MOD_ID, "dead_eye");
    private final DeadEyeData data = new DeadEyeData();
    private final LazyOptional<DeadEyeData> lazyData = LazyOptional.of(() -> data);

    public static LazyOptional<DeadEyeData> get(Player player) {
        // Returns an empty LazyOptional when the player has no Dead Eye capability attached.
        return player.getCapability(DeadEyeCapability.INSTANCE);
    }

    /** Returns the player's data, throwing if the capability is not attached. */
    public static DeadEyeData getOrThrow(Player player) {
        return get(player)
            .orElseThrow(
                () -> new NoSuchElementException(
                    "Dead Eye capability is not attached to player " + player.m_6302_()
                )
            );
    }

    public static void ifPresent(Player player, NonNullConsumer<DeadEyeData> consumer) {
        get(player).ifPresent(consumer);
    }

    public void invalidate() {
        lazyData.invalidate();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // The data's own deserializeNBT also resets the active flags and timers.
        data.deserializeNBT(tag);
    }

    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> capability, @Nullable Direction direction) {
        // lazyData is returned only when the requested capability is DeadEyeCapability.INSTANCE,
        // otherwise the result is empty. The direction is ignored.
        return DeadEyeCapability.INSTANCE.orEmpty(capability, lazyData);
    }
}
