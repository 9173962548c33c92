// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A gun stack's state, kept in its tag: the rounds loaded, and for a bolt action whether the bolt
 * must be worked and until when it is being worked. Ammo comes from an ammo supplier: a player's
 * inventory or a vehicle's ammo box.
 */
public final class GunData {
    private static final String AMMO = "Ammo", NEED_BOLT = "NeedBolt", BOLT_END = "BoltEnd";
    public final GunItem item;
    private final CompoundTag tag;

    private GunData(ItemStack stack) {
        this.item = (GunItem) stack.m_41720_();
        this.tag = stack.getOrCreateTag();
    }

    public static GunData from(ItemStack stack) { return new GunData(stack); }

    public <T> T get(GunProp<T> prop) { return prop.read(item); }

    public int getAmmo() { return tag.m_128451_(AMMO); }
    /** The rounds loaded (ModItems.gun loads a new gun with it). */
    public void setAmmo(int ammo) { tag.m_128405_(AMMO, ammo); }

    /** Fills the magazine from the supplier's ammo (without taking any when ignoreAmmoCheck). */
    public void reloadAmmo(Entity supplier, boolean ignoreAmmoCheck) {
        int missing = ignoreAmmoCheck ? 0 : item.magazine - getAmmo();
        for (ItemStack stack : ammoStacks(supplier)) {
            int taken = Math.min(missing, stack.getCount());
            stack.shrink(taken);
            missing -= taken;
        }
        setAmmo(item.magazine - missing);
    }

    public boolean hasEnoughAmmoToShoot(Entity shooter) { return getAmmo() > 0; }

    /** Loaded, and no bolt to work or being worked. */
    public boolean canShoot(Entity shooter) {
        return hasEnoughAmmoToShoot(shooter) && !tag.m_128471_(NEED_BOLT) && System.currentTimeMillis() >= tag.m_128454_(BOLT_END);
    }

    public boolean shouldStartBolt() { return tag.m_128471_(NEED_BOLT) && getAmmo() > 0; }

    public void startBolt() {
        tag.m_128379_(NEED_BOLT, false);
        tag.m_128356_(BOLT_END, System.currentTimeMillis() + item.boltMillis);
    }

    /** The rounds loaded plus the rounds of this gun's ammo the shooter carries (a player, or a vehicle in its ammo box). */
    public int currentAvailableShots(Entity shooter) {
        int carried = 0;
        for (ItemStack stack : ammoStacks(shooter)) carried += stack.getCount();
        return getAmmo() + carried;
    }

    public boolean isShotgun() { return item.projectileAmount > 1; }

    public void shoot(Entity shooter, double spread, boolean zoom, UUID targetEntityUUID) {
        shoot(shooter, spread, zoom, targetEntityUUID, null);
    }

    /** A shot from the shooter's eyes at the target point, or where it looks when there is none. */
    public void shoot(Entity shooter, double spread, boolean zoom, UUID targetEntityUUID, Vec3 targetPos) {
        Vec3 eye = shooter.m_146892_();
        Vec3 direction = targetPos == null ? shooter.m_20252_(1.0F) : targetPos.m_82546_(eye).m_82541_();
        shoot(new ShootParameters(shooter, shooter, (ServerLevel) shooter.m_9236_(), eye, direction, this, spread, zoom,
                targetEntityUUID, targetPos));
    }

    /** Spends a round (a bolt action then needs its bolt worked) and launches the gun's bullets. */
    public void shoot(ShootParameters parameters) {
        if (!canShoot(parameters.ammoSupplier)) return;
        setAmmo(getAmmo() - 1);
        if (item.boltMillis > 0) tag.m_128379_(NEED_BOLT, true);
        Vec3 direction = parameters.shootDirection;
        for (int i = 0; i < item.projectileAmount; i++) {
            ProjectileEntity projectile = new ProjectileEntity(parameters.level, parameters.shooter, item.damage);
            projectile.setPos(parameters.shootPosition);
            projectile.shoot(direction.f_82479_, direction.f_82480_, direction.f_82481_, ProjectileEntity.SPEED, (float) parameters.spread);
            parameters.level.addFreshEntity(projectile);
        }
    }

    /** The stacks of this gun's ammo a player carries or a vehicle holds in its ammo box. */
    private List<ItemStack> ammoStacks(Entity supplier) {
        List<ItemStack> stacks = new ArrayList<>();
        if (supplier instanceof Player player) {
            for (int slot = 0; slot < Inventory.SIZE; slot++) stacks.add(player.m_150109_().m_8020_(slot));
        } else if (supplier instanceof VehicleEntity vehicle) {
            stacks.addAll(vehicle.getItems());
        }
        stacks.removeIf(stack -> !stack.is(item.ammo));
        return stacks;
    }
}
