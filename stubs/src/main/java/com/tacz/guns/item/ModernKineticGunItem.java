// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

/** The gun item (tacz:modern_kinetic_gun): fires kinetic bullets. */
public class ModernKineticGunItem extends AbstractGunItem {
    /**
     * Fires one shot the operator has allowed: spends the round, then launches the gun's bullets
     * (several pellets for a shotgun) along pitch and yaw from the shooter's eyes.
     */
    public void shoot(ShooterDataHolder data, ItemStack gun, Supplier<Float> pitch, Supplier<Float> yaw, LivingEntity shooter) {
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(getGunId(gun)).orElseThrow();
        spendRound(gun, index.getGunData().getBolt());
        BulletData bulletData = index.getBulletData();
        int amount = Math.max(1, modifyProperty(data, gun, shooter, "bullet_amount", Integer.class, bulletData.getBulletAmount()));
        float shotPitch = pitch.get(), shotYaw = yaw.get();
        for (int i = 0; i < amount; i++) {
            EntityKineticBullet bullet = new EntityKineticBullet(shooter.m_9236_(), shooter, getGunId(gun), bulletData);
            doBulletSpread(data, gun, shooter, bullet, i, bulletData.getSpeed(), bulletData.getInaccuracy(), shotPitch, shotYaw);
            shooter.m_9236_().addFreshEntity(bullet);
        }
    }

    /** Open bolt: a round leaves the magazine. Closed bolt: the barrel's round goes and the magazine chambers the next. Manual: the barrel empties. */
    private void spendRound(ItemStack gun, Bolt bolt) {
        int ammo = getCurrentAmmoCount(gun);
        if (bolt == Bolt.OPEN_BOLT) {
            setCurrentAmmoCount(gun, ammo - 1);
        } else if (bolt == Bolt.CLOSED_BOLT && ammo > 0) {
            setCurrentAmmoCount(gun, ammo - 1);
        } else {
            setBulletInBarrel(gun, false);
        }
    }

    /** Launches one bullet (bulletIndex-th pellet of the shot) along pitch and yaw with the gun's spread. */
    public void doBulletSpread(ShooterDataHolder data, ItemStack gun, LivingEntity shooter, Projectile bullet, int bulletIndex,
                               float speed, float inaccuracy, float pitch, float yaw) {
        bullet.m_37251_(shooter, pitch, yaw, 0.0F, speed, inaccuracy);
    }

    /** A gun property after its attachments' modifiers; no attachment here modifies one, so the value is returned as given. */
    public <T> T modifyProperty(ShooterDataHolder data, ItemStack gun, LivingEntity shooter, String property, Class<T> type, T value) {
        return value;
    }
}
