// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The fire key (the attack key, left mouse): a gun in AUTO fires every client tick it is held, any other mode once per press. */
public class ShootKey {
    @SubscribeEvent
    public static void autoShoot(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || !canShoot(minecraft) || !minecraft.f_91066_.keyAttack.m_90857_()) return;
        ItemStack stack = minecraft.f_91074_.m_21205_();
        if (IGun.getIGunOrNull(stack).getFireMode(stack) == FireMode.AUTO) {
            IClientPlayerGunOperator.fromLocalPlayer(minecraft.f_91074_).shoot();
        }
    }

    @SubscribeEvent
    public static void semiShoot(InputEvent.MouseButton.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.getAction() != InputConstants.PRESS || !canShoot(minecraft)
                || !minecraft.f_91066_.keyAttack.m_90830_(event.getButton())) return;
        ItemStack stack = minecraft.f_91074_.m_21205_();
        if (IGun.getIGunOrNull(stack).getFireMode(stack) != FireMode.AUTO) {
            IClientPlayerGunOperator.fromLocalPlayer(minecraft.f_91074_).shoot();
        }
    }

    /** In game (no screen open) with a gun in the main hand. */
    private static boolean canShoot(Minecraft minecraft) {
        return minecraft != null && minecraft.f_91074_ != null && minecraft.f_91080_ == null
                && IGun.getIGunOrNull(minecraft.f_91074_.m_21205_()) != null;
    }
}
