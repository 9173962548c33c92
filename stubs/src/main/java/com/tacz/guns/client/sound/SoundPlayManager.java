// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.client.sound;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.world.entity.LivingEntity;

public class SoundPlayManager {
    public static void playShootSound(LivingEntity p0, GunDisplayInstance p1, GunData p2) { }
    public static void playSilenceSound(LivingEntity p0, GunDisplayInstance p1, GunData p2) { }
}
