// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.client.gameplay;

import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    public static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer p0) { return null; }
    LocalPlayerDataHolder getDataHolder();
}
