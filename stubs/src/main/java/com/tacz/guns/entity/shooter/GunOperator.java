// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * The gun operator of one living entity. Each player tick it draws the gun taken in hand and
 * finishes a bolt whose time is up; shoot() checks bolt, draw time, fire interval and ammo, posts
 * GunShootEvent, then has the gun fire.
 */
public final class GunOperator implements IGunOperator {
    private static final Map<LivingEntity, GunOperator> OPERATORS = new WeakHashMap<>();
    private final LivingEntity shooter;
    private final ShooterDataHolder data = new ShooterDataHolder();
    private AttachmentCacheProperty cacheProperty;

    private GunOperator(LivingEntity shooter) { this.shooter = shooter; }

    public static GunOperator of(LivingEntity entity) { return OPERATORS.computeIfAbsent(entity, GunOperator::new); }

    public ShooterDataHolder getDataHolder() { return data; }
    public AttachmentCacheProperty getCacheProperty() { return cacheProperty; }
    /** Creative players shoot and load without ammo items. */
    public boolean needCheckAmmo() { return !(shooter instanceof Player player && player.m_7500_()); }

    public void draw(Supplier<ItemStack> gun) {
        data.currentGunItem = gun;
        data.drawTimestamp = System.currentTimeMillis();
        data.isBolting = false;
        data.shootTimestamp = Long.MIN_VALUE / 2; // a newly drawn gun has no shot to cool down from
        cacheProperty = new AttachmentCacheProperty(gun.get());
    }

    /** Starts working the bolt of a manual-action gun with an empty barrel and a loaded magazine. */
    public void bolt() {
        ItemStack stack = drawn();
        GunData gunData = gunData(stack);
        if (gunData == null || data.isBolting || gunData.getBolt() != Bolt.MANUAL_ACTION) return;
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun.hasBulletInBarrel(stack) || gun.getCurrentAmmoCount(stack) <= 0) return;
        data.isBolting = true;
        data.boltTimestamp = System.currentTimeMillis();
    }

    /** timestamp: the shot's time in the shooter's shot clock (ms since baseTimestamp). */
    public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw, long timestamp) {
        ItemStack stack = drawn();
        GunData gunData = gunData(stack);
        if (gunData == null || !(stack.m_41720_() instanceof ModernKineticGunItem gun)) return ShootResult.NOT_DRAW;
        // Unlike TaCZ, which also refuses a shot while the gun is reloading, this stub keeps no
        // reload state and never checks it.
        if (data.isBolting) return ShootResult.IS_BOLTING;
        if (System.currentTimeMillis() - data.drawTimestamp < gunData.getDrawTime() * 1000) return ShootResult.IS_DRAWING;
        if (timestamp - data.shootTimestamp < gunData.getShootInterval(shooter, gun.getFireMode(stack), stack)) return ShootResult.COOL_DOWN;
        boolean loaded = gunData.getBolt() == Bolt.OPEN_BOLT ? gun.getCurrentAmmoCount(stack) > 0 : gun.hasBulletInBarrel(stack);
        if (!loaded) return gun.getCurrentAmmoCount(stack) > 0 ? ShootResult.NEED_BOLT : ShootResult.NO_AMMO;
        LogicalSide side = shooter.m_9236_().m_5776_() ? LogicalSide.CLIENT : LogicalSide.SERVER;
        if (MinecraftForge.EVENT_BUS.post(new GunShootEvent(shooter, stack, side))) return ShootResult.FORGE_EVENT_CANCEL;
        data.shootTimestamp = timestamp;
        gun.shoot(data, stack, pitch, yaw, shooter);
        return ShootResult.SUCCESS;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) of(event.player).tick();
    }

    private void tick() {
        ItemStack held = shooter.m_21205_();
        boolean heldGun = IGun.getIGunOrNull(held) != null;
        if (data.currentGunItem == null ? heldGun : data.currentGunItem.get() != held) {
            if (heldGun) {
                draw(() -> held);
            } else {
                data.currentGunItem = null;
                data.isBolting = false;
                cacheProperty = null;
            }
        }
        ItemStack stack = drawn();
        if (data.isBolting && !shooter.m_9236_().m_5776_()
                && System.currentTimeMillis() - data.boltTimestamp >= gunData(stack).getBoltActionTime() * 1000) {
            IGun gun = IGun.getIGunOrNull(stack);
            gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
            gun.setBulletInBarrel(stack, true);
            data.isBolting = false;
        }
    }

    private ItemStack drawn() { return data.currentGunItem == null ? ItemStack.f_41583_ : data.currentGunItem.get(); }

    private static GunData gunData(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? null : TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(CommonGunIndex::getGunData).orElse(null);
    }
}
