// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.sound;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/** Plays gun sounds on the client's sound manager. */
public class SoundPlayManager {
    /**
     * Both methods ignore shooter and gunData, playing an unpositioned sound; TaCZ plays it from
     * the shooter.
     */
    public static void playShootSound(LivingEntity shooter, GunDisplayInstance display, GunData gunData) { play(display.getShootSound()); }

    public static void playSilenceSound(LivingEntity shooter, GunDisplayInstance display, GunData gunData) { play(display.getSilenceSound()); }

    private static void play(ResourceLocation sound) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvent.m_262824_(sound), SoundSource.AMBIENT, 1.0F, 1.0F, false));
        }
    }
}
