// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.client.gameplay;

import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.client.gameplay.LocalPlayerGunOperator;
import net.minecraft.client.player.LocalPlayer;

/** The local player's gun controls on the client. */
public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) { return LocalPlayerGunOperator.of(player); }

    LocalPlayerDataHolder getDataHolder();

    /** The fire key's shot (see LocalPlayerShoot). */
    ShootResult shoot();
}
