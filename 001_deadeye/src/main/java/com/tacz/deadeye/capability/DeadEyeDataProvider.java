/*
 * Attaches one DeadEyeData object per provider to a player and exposes it through
 * DeadEyeCapability.INSTANCE, saving and loading it as a CompoundTag by delegating straight to the
 * data object. Static helpers look the capability up on a given player. invalidate() ends the
 * shared LazyOptional so holders of it no longer resolve to this data.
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

public final class DeadEyeDataProvider implements ICapabilitySerializable<CompoundTag> {
    public static final ResourceLocation ID = new ResourceLocation(DeadEyeMod.MOD_ID, "dead_eye");

    private final DeadEyeData data = new DeadEyeData();
    /**
     * Lazily hands out the same data object, so every lookup on this provider shares one instance.
     */
    private final LazyOptional<DeadEyeData> optional = LazyOptional.of(() -> data);

    public static LazyOptional<DeadEyeData> get(Player player) {
        return player.getCapability(DeadEyeCapability.INSTANCE);
    }

    public static DeadEyeData getOrThrow(Player player) {
        // Throws NoSuchElementException when the capability is absent, for example when it was
        // never attached or has been invalidated.
        return get(player).orElseThrow(() -> new NoSuchElementException("Dead Eye capability is not attached to player " + player.m_6302_()));
    }

    public static void ifPresent(Player player, NonNullConsumer<DeadEyeData> consumer) {
        get(player).ifPresent(consumer);
    }

    public void invalidate() {
        optional.invalidate();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> capability, @Nullable Direction side) {
        // Returns the shared optional only when DeadEyeCapability.INSTANCE is requested, whatever
        // the side; any other capability gets an empty optional.
        return DeadEyeCapability.INSTANCE.orEmpty(capability, optional);
    }
}
