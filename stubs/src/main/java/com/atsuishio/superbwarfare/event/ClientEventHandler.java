// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.event;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.init.ModKeyMappings;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The gun on the client. While the fire key is held (holdFire) the held gun fires at its fire rate
 * (each gun stack keeps its own): the shot goes to the server (here straight to the server
 * player's gun), the gun sounds, the player is pushed back and the kick starts (recoilForce up,
 * recoilHorizon to the side); the next frames turn the view by it (recoilY: the climb so far) while
 * the gun model springs back (the fire timers, firePosZ). Registered as an instance.
 */
public class ClientEventHandler {
    /** Degrees the view climbs per shot. */
    private static final double RECOIL = 2.0;
    public static boolean holdFire;
    public static double fireRecoilTime;
    public static double firePosTimer;
    public static double fireRotTimer;
    public static double firePosZ;
    public static double recoilHorizon;
    public static double recoilY;
    public static double recoilForce;
    public static double lerpShake;
    private ItemStack lastShotGun = ItemStack.f_41583_;
    private long lastShotMillis;

    @SubscribeEvent
    public void onMouseButton(InputEvent.MouseButton.Post event) {
        if (ModKeyMappings.FIRE.m_90830_(event.getButton())) holdFire = event.getAction() != InputConstants.RELEASE;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || !holdFire || minecraft.f_91074_ == null || minecraft.f_91080_ != null
                || !(minecraft.f_91074_.m_21205_().m_41720_() instanceof GunItem gun)) return;
        long now = System.currentTimeMillis();
        if (minecraft.f_91074_.m_21205_() == lastShotGun && now - lastShotMillis < 60_000.0 / gun.rpm) return;
        lastShotGun = minecraft.f_91074_.m_21205_();
        lastShotMillis = now;
        handleClientShoot();
    }

    public void handleClientShoot() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof GunItem gun) || !GunData.from(stack).canShoot(player)) return;
        Level.runOnSide(false, () -> GunData.from(stack).shoot(player.getServerPlayer(), gun.spread, false, null));
        playGunClientSounds(player);
        player.m_20256_(player.m_20184_().m_82546_(player.m_20252_(1.0F).m_82490_(0.05)));
        fireRecoilTime = 1.0;
        firePosTimer = 1.0;
        fireRotTimer = 1.0;
        firePosZ = 0.1;
        recoilForce = RECOIL;
        recoilHorizon = recoilHorizon > 0 ? -1.0 : 1.0;
        lerpShake = 0.2;
    }

    @SubscribeEvent
    public void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) handleWeaponFire(event, player);
    }

    /** Half the kick per frame: the view (and the entity) turns up by the recoil, to the side by the shake. */
    public void handleWeaponFire(ViewportEvent.ComputeCameraAngles event, LivingEntity entity) {
        if (fireRecoilTime <= 0) return;
        double step = Math.min(0.5, fireRecoilTime);
        float pitch = (float) (recoilForce * step), yaw = (float) (recoilHorizon * lerpShake * step);
        entity.m_146926_(entity.m_146909_() - pitch);
        entity.m_146922_(entity.m_146908_() + yaw);
        event.setPitch(event.getPitch() - pitch);
        event.setYaw(event.getYaw() + yaw);
        recoilY += pitch;
        fireRecoilTime -= step;
        firePosTimer = fireRecoilTime;
        fireRotTimer = fireRecoilTime;
        firePosZ = 0.1 * firePosTimer;
    }

    /** The held gun's shot as its shooter hears it. */
    public static void playGunClientSounds(Player player) {
        ResourceLocation gun = ForgeRegistries.ITEMS.getKey(player.m_21205_().m_41720_());
        if (!(player.m_21205_().m_41720_() instanceof GunItem) || gun == null) return;
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation(gun.m_135827_(), gun.m_135815_() + "_fire_1p"));
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, SoundSource.AMBIENT, 1.0F, 1.0F, false));
    }
}
