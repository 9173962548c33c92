// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.init.ModItems;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A vehicle (entity superbwarfare:test_vehicle) with two seats in boarding order: the gunner's
 * seat with a heavy machine gun, and a passenger seat without a weapon. Its guns load from its own
 * ammo box; it is a wreck once its health is gone. The local player stands in for its server
 * player, so a rider's seat is found by UUID.
 */
public class VehicleEntity extends Entity {
    public static final ResourceLocation ID = new ResourceLocation("superbwarfare", "test_vehicle");
    public static final EntityType<VehicleEntity> TYPE =
            ForgeRegistries.ENTITY_TYPES.register(ID, new EntityType<>(ID, VehicleEntity::new, 3.0F, 2.0F, 1.5F));

    private final ItemStack[] seatWeapons = { new ItemStack(ModItems.TEST_HEAVY_MACHINE_GUN), ItemStack.f_41583_ };
    private final List<ItemStack> items = new ArrayList<>();
    private float health = 100.0F;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) { super(type, level); }

    /** Host control: the ammo box (add ammo stacks to it). */
    public List<ItemStack> getItems() { return items; }

    @Override public boolean m_6469_(DamageSource source, float amount) { // hurt
        health -= amount;
        return true;
    }

    public int getSeatIndex(Entity entity) {
        List<Entity> passengers = getPassengers();
        for (int seat = 0; seat < passengers.size(); seat++) {
            if (passengers.get(seat).m_20148_().equals(entity.m_20148_())) return seat;
        }
        return -1;
    }

    public boolean hasWeapon(int seat) { return seat >= 0 && seat < seatWeapons.length && !seatWeapons[seat].m_41619_(); }

    /** Each armed seat has one weapon, weapon 0. */
    public int getSelectedWeapon(int seat) { return hasWeapon(seat) ? 0 : -1; }

    public GunData getGunData(int seat) { return hasWeapon(seat) ? GunData.from(seatWeapons[seat]) : null; }

    public Entity getAmmoSupplier() { return this; }

    public void modifyGunData(int seat, Consumer<GunData> action) {
        GunData data = getGunData(seat);
        if (data != null) action.accept(data);
    }

    public boolean isWreck() { return health <= 0; }

    /** The controller sits in an armed seat of a vehicle that is not a wreck. */
    public boolean canShoot(LivingEntity controller) { return !isWreck() && hasWeapon(getSeatIndex(controller)); }

    public double vehicleWeaponRpm(LivingEntity controller) {
        GunData data = getGunData(getSeatIndex(controller));
        return data == null ? 0.0 : data.get(GunProp.RPM);
    }

    /** The muzzle: on top of the vehicle. */
    public Vec3 getShootPos(Entity shooter, float partialTicks) { return m_20182_().m_82520_(0, m_20206_(), 0); }

    /** The controller's seat weapon fires at the target point, or where the controller looks. */
    public void vehicleShoot(LivingEntity controller, UUID targetEntityUUID, Vec3 targetPos) {
        int seat = getSeatIndex(controller);
        GunData data = getGunData(seat);
        if (data == null || !canShoot(controller)) return;
        Vec3 from = getShootPos(controller, 1.0F);
        Vec3 direction = (targetPos == null ? controller.m_20252_(1.0F) : targetPos.m_82546_(from)).m_82541_();
        data.shoot(new ShootParameters(getAmmoSupplier(), controller, (ServerLevel) level, from, direction, data,
                data.get(GunProp.SPREAD), false, targetEntityUUID, targetPos));
        afterShoot(data, direction);
        playShootSound3p(controller, seat);
    }

    /** The shot's recoil pushes the vehicle back. */
    public void afterShoot(GunData data, Vec3 direction) { m_20256_(m_20184_().m_82546_(direction.m_82490_(0.02))); }

    /** The seat weapon's shot as heard from outside, played by a client (no other client hears the server here). */
    public void playShootSound3p(LivingEntity shooter, int seat) {
        if (!shooter.m_9236_().m_5776_() || !hasWeapon(seat)) return;
        ResourceLocation gun = ForgeRegistries.ITEMS.getKey(seatWeapons[seat].m_41720_());
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation(gun.m_135827_(), gun.m_135815_() + "_fire_3p"));
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, SoundSource.AMBIENT, 1.0F, 1.0F, false));
    }
}
