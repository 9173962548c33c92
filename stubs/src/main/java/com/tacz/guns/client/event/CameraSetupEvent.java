// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.event;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Camera recoil: each shot of the local player queues its gun's kick (initialCameraRecoil); the
 * next frame's camera setup turns the player's view up (and a little right) by the queued kick
 * (applyCameraRecoil). The kick applied so far is kept for the host to read.
 */
public class CameraSetupEvent {
    private static float pendingPitch, pendingYaw;
    private static float appliedPitch, appliedYaw;

    @SubscribeEvent
    public static void initialCameraRecoil(GunFireEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.getLogicalSide() != LogicalSide.CLIENT || minecraft == null || event.getShooter() != minecraft.f_91074_) return;
        ItemStack stack = event.getGunItemStack();
        IGun gun = IGun.getIGunOrNull(stack);
        GunData gunData = gun == null ? null : TimelessAPI.getClientGunIndex(gun.getGunId(stack)).map(ClientGunIndex::getGunData).orElse(null);
        if (gunData == null) return;
        pendingPitch += gunData.getRecoilPitch();
        pendingYaw += gunData.getRecoilYaw();
    }

    @SubscribeEvent
    public static void applyCameraRecoil(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft == null ? null : minecraft.f_91074_;
        if (player == null || pendingPitch == 0 && pendingYaw == 0) return;
        player.m_146926_(player.m_146909_() - pendingPitch);
        player.m_146922_(player.m_146908_() + pendingYaw);
        event.setPitch(event.getPitch() - pendingPitch);
        event.setYaw(event.getYaw() + pendingYaw);
        appliedPitch += pendingPitch;
        appliedYaw += pendingYaw;
        pendingPitch = pendingYaw = 0;
    }

    /** Host control: the upward kick (degrees) applied to the view so far. */
    public static float getAppliedPitch() { return appliedPitch; }
    /** Host control: the sideways kick (degrees) applied to the view so far. */
    public static float getAppliedYaw() { return appliedYaw; }
}
