// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * A gun item keeping its state in the stack's tag: GunId, GunCurrentAmmoCount, HasBulletInBarrel,
 * GunFireMode (default: the gun's first mode) and DummyAmmo (a reserve some guns carry instead of
 * ammo items).
 */
public abstract class AbstractGunItem extends Item implements IGun {
    public static final String GUN_ID = "GunId", AMMO_COUNT = "GunCurrentAmmoCount", BULLET_IN_BARREL = "HasBulletInBarrel",
            FIRE_MODE = "GunFireMode", DUMMY_AMMO = "DummyAmmo";

    protected AbstractGunItem() { super(1); }

    private static CompoundTag read(ItemStack stack) { return stack.m_41783_() != null ? stack.m_41783_() : new CompoundTag(); }
    private static CompoundTag write(ItemStack stack) { return stack.getOrCreateTag(); }

    public ResourceLocation getGunId(ItemStack stack) {
        ResourceLocation id = read(stack).m_128441_(GUN_ID) ? ResourceLocation.m_135820_(read(stack).m_128461_(GUN_ID)) : null;
        return id != null ? id : new ResourceLocation("tacz", "empty");
    }
    public int getCurrentAmmoCount(ItemStack stack) { return read(stack).m_128451_(AMMO_COUNT); }
    public void setCurrentAmmoCount(ItemStack stack, int count) { write(stack).m_128405_(AMMO_COUNT, Math.max(0, count)); }
    public boolean hasBulletInBarrel(ItemStack stack) { return read(stack).m_128471_(BULLET_IN_BARREL); }
    public void setBulletInBarrel(ItemStack stack, boolean bullet) { write(stack).m_128379_(BULLET_IN_BARREL, bullet); }

    public FireMode getFireMode(ItemStack stack) {
        if (read(stack).m_128441_(FIRE_MODE)) return FireMode.valueOf(read(stack).m_128461_(FIRE_MODE));
        return gunData(stack) == null ? FireMode.SEMI : gunData(stack).getFireModeSet().get(0);
    }
    public void setFireMode(ItemStack stack, FireMode mode) { write(stack).m_128359_(FIRE_MODE, mode.name()); }

    /** No gun here feeds straight from the inventory; they all load a magazine first. */
    public boolean useInventoryAmmo(ItemStack stack) { return false; }

    /** Whether the shooter has ammo for this gun in its inventory (always, when ammo is not checked). */
    public boolean hasInventoryAmmo(LivingEntity shooter, ItemStack stack, boolean needCheckAmmo) {
        if (!needCheckAmmo) return true;
        return shooter.getCapability(ForgeCapabilities.ITEM_HANDLER, null).map(inventory -> {
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                if (isAmmoFor(inventory.getStackInSlot(slot), stack)) return true;
            }
            return false;
        }).orElse(false);
    }

    /** Takes up to amount rounds of this gun's ammo out of the inventory; returns how many were taken. */
    public int findAndExtractInventoryAmmo(IItemHandler inventory, ItemStack gun, int amount) {
        int taken = 0;
        for (int slot = 0; slot < inventory.getSlots() && taken < amount; slot++) {
            if (isAmmoFor(inventory.getStackInSlot(slot), gun)) {
                taken += inventory.extractItem(slot, amount - taken, false).getCount();
            }
        }
        return taken;
    }

    public boolean useDummyAmmo(ItemStack stack) { return read(stack).m_128441_(DUMMY_AMMO); }

    /** Takes up to amount rounds from the gun's dummy reserve; returns how many were taken. */
    public int findAndExtractDummyAmmo(ItemStack stack, int amount) {
        int reserve = read(stack).m_128451_(DUMMY_AMMO), taken = Math.min(reserve, Math.max(0, amount));
        write(stack).m_128405_(DUMMY_AMMO, reserve - taken);
        return taken;
    }

    private boolean isAmmoFor(ItemStack ammo, ItemStack gun) {
        GunData data = gunData(gun);
        return data != null && ammo.m_41720_() instanceof AmmoItem && data.getAmmoId().equals(AmmoItem.getAmmoId(ammo));
    }

    protected GunData gunData(ItemStack stack) {
        return TimelessAPI.getCommonGunIndex(getGunId(stack)).map(CommonGunIndex::getGunData).orElse(null);
    }
}
