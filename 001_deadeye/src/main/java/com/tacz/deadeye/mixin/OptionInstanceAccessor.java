/*
 * Mixin accessor that, via a cast, writes an OptionInstance's stored value field directly.
 */
package com.tacz.deadeye.mixin;

import net.minecraft.client.OptionInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(OptionInstance.class)
public interface OptionInstanceAccessor<T> {
    @Accessor("value")
    void taczDeadEye$setValue(T value);
}
