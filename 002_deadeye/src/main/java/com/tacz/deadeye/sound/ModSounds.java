/*
 * Declares the mod's sound events through one Forge DeferredRegister under the tacz_deadeye
 * namespace. Each event is built lazily from an id equal to its registry name. The two ambience
 * helpers map a numeric index to one of five numbered variants, clamping out-of-range indices
 * instead of failing.
 */
package com.tacz.deadeye.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Must stay declared above every register(...) field, because static initializers run in
     * textual order and register uses this instance. Entries resolve only after this register is
     * attached to the mod event bus and registration fires.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tacz_deadeye");

    public static final RegistryObject<SoundEvent> HIT = register("hit");
    public static final RegistryObject<SoundEvent> AMBIENCE = register("ambience");
    public static final RegistryObject<SoundEvent> QD_CHARGE = register("qd_charge");
    public static final RegistryObject<SoundEvent> END = register("end");
    public static final RegistryObject<SoundEvent> AMBIENCE2 = register("ambience2");

    public static final RegistryObject<SoundEvent> MORGAN_START = register("morgan_start");
    public static final RegistryObject<SoundEvent> MORGAN_AMBIENCE_1 = register("morgan_ambience_1");
    public static final RegistryObject<SoundEvent> MORGAN_AMBIENCE_2 = register("morgan_ambience_2");
    public static final RegistryObject<SoundEvent> MORGAN_AMBIENCE_3 = register("morgan_ambience_3");
    public static final RegistryObject<SoundEvent> MORGAN_AMBIENCE_4 = register("morgan_ambience_4");
    public static final RegistryObject<SoundEvent> MORGAN_AMBIENCE_5 = register("morgan_ambience_5");
    public static final RegistryObject<SoundEvent> MARSTON_START = register("marston_start");
    public static final RegistryObject<SoundEvent> MARSTON_END = register("marston_end");
    public static final RegistryObject<SoundEvent> MARSTON_HIT = register("marston_hit");
    public static final RegistryObject<SoundEvent> MARSTON_AMBIENCE_1 = register("marston_ambience_1");
    public static final RegistryObject<SoundEvent> MARSTON_AMBIENCE_2 = register("marston_ambience_2");
    public static final RegistryObject<SoundEvent> MARSTON_AMBIENCE_3 = register("marston_ambience_3");
    public static final RegistryObject<SoundEvent> MARSTON_AMBIENCE_4 = register("marston_ambience_4");
    public static final RegistryObject<SoundEvent> MARSTON_AMBIENCE_5 = register("marston_ambience_5");

    private ModSounds() {
    }

    /**
     * The index is clamped to 1..5 before the switch: 0 or -3 give MORGAN_AMBIENCE_1, and 7 gives
     * MORGAN_AMBIENCE_5. Case 1 falls through to default.
     */
    public static RegistryObject<SoundEvent> morganAmbience(int index) {
        return switch (Math.max(1, Math.min(5, index))) {
            case 2 -> MORGAN_AMBIENCE_2;
            case 3 -> MORGAN_AMBIENCE_3;
            case 4 -> MORGAN_AMBIENCE_4;
            case 5 -> MORGAN_AMBIENCE_5;
            default -> MORGAN_AMBIENCE_1;
        };
    }

    /**
     * Same clamping as morganAmbience; for example, 3 gives MARSTON_AMBIENCE_3 and 9 gives
     * MARSTON_AMBIENCE_5.
     */
    public static RegistryObject<SoundEvent> marstonAmbience(int index) {
        return switch (Math.max(1, Math.min(5, index))) {
            case 2 -> MARSTON_AMBIENCE_2;
            case 3 -> MARSTON_AMBIENCE_3;
            case 4 -> MARSTON_AMBIENCE_4;
            case 5 -> MARSTON_AMBIENCE_5;
            default -> MARSTON_AMBIENCE_1;
        };
    }

    private static RegistryObject<SoundEvent> register(String name) {
        // Uses the same namespace and path as the registry entry, so the event's id matches its
        // registry name.
        ResourceLocation id = new ResourceLocation("tacz_deadeye", name);
        // The supplier runs at registration time, so no SoundEvent is created when this class
        // loads.
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
