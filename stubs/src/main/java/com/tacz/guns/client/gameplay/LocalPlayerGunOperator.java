// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The client gun operator of the local player; at the start of each client tick it notes when a new gun was taken in hand. */
public final class LocalPlayerGunOperator implements IClientPlayerGunOperator {
    private static LocalPlayerGunOperator current;
    private final LocalPlayer player;
    private final LocalPlayerDataHolder data = new LocalPlayerDataHolder();
    private final LocalPlayerShoot shoot;
    private ItemStack held = ItemStack.f_41583_;

    private LocalPlayerGunOperator(LocalPlayer player) {
        this.player = player;
        this.shoot = new LocalPlayerShoot(data, player);
    }

    public static LocalPlayerGunOperator of(LocalPlayer player) {
        if (current == null || current.player != player) current = new LocalPlayerGunOperator(player);
        return current;
    }

    public LocalPlayerDataHolder getDataHolder() { return data; }
    public ShootResult shoot() { return shoot.shoot(); }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.START || minecraft == null || minecraft.f_91074_ == null) return;
        LocalPlayerGunOperator operator = of(minecraft.f_91074_);
        ItemStack stack = minecraft.f_91074_.m_21205_();
        if (stack != operator.held) {
            operator.held = stack;
            if (IGun.getIGunOrNull(stack) != null) operator.data.clientDrawTimestamp = System.currentTimeMillis();
        }
    }
}
