// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import it.unimi.dsi.fastutil.Pair;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

/**
 * The local player's shot, as the fire key makes it: after the client's own draw check the shot
 * goes to the server (here: straight to the server player's operator, aimed with this player's
 * pitch and yaw); a successful shot plays the gun's animation and sound and posts the client
 * GunFireEvent (which kicks the camera).
 */
public class LocalPlayerShoot {
    private final LocalPlayerDataHolder data;
    private final LocalPlayer player;

    public LocalPlayerShoot(LocalPlayerDataHolder data, LocalPlayer player) {
        this.data = data;
        this.player = player;
    }

    public ShootResult shoot() {
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        GunData gunData = gun == null ? null : TimelessAPI.getClientGunIndex(gun.getGunId(stack)).map(ClientGunIndex::getGunData).orElse(null);
        if (gunData == null) return ShootResult.NOT_DRAW;
        if (System.currentTimeMillis() - data.clientDrawTimestamp < gunData.getDrawTime() * 1000) return ShootResult.IS_DRAWING;
        IGunOperator server = IGunOperator.fromLivingEntity(player.getServerPlayer());
        long timestamp = System.currentTimeMillis() - server.getDataHolder().baseTimestamp;
        ShootResult[] shot = new ShootResult[1];
        Level.runOnSide(false, () -> shot[0] = server.shoot(player::m_146909_, player::m_146908_, timestamp));
        ShootResult result = shot[0];
        if (result == ShootResult.SUCCESS) {
            GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElseThrow();
            display.getAnimationStateMachine().trigger("shoot");
            AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
            Pair<Integer, Boolean> silence = cache == null ? null : cache.getCache(SilenceModifier.ID);
            if (silence != null && silence.right()) {
                SoundPlayManager.playSilenceSound(player, display, gunData);
            } else {
                SoundPlayManager.playShootSound(player, display, gunData);
            }
            MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, stack, LogicalSide.CLIENT));
        }
        return result;
    }
}
