/*
 * Bridges Dead Eye to the TaCZ and Superb Warfare mods without linking against them: every call
 * into either mod goes through reflection, and each entry point first checks that the mod is
 * loaded. TaCZ calls go to a bridge class resolved from a fixed name, while Superb Warfare guns
 * and vehicles are driven through their gun-data objects and vehicle entity methods. Classes,
 * methods, gun props, fields and the constructor are looked up lazily and cached in static fields
 * and concurrent maps, and failed lookups are remembered so they are not retried. Failures are
 * caught and turned into false, zero or null results, and some of them are logged.
 */
package com.tacz.deadeye.compat;

import com.tacz.deadeye.DeadEyeMod;
import com.tacz.deadeye.network.GunVolleyPacket;
import com.tacz.deadeye.network.VolleyMarker;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class OptionalIntegrations {
    public static final String TACZ_ID = "tacz";
    public static final String SUPERB_WARFARE_ID = "superbwarfare";

    /**
     * Null means the loaded check has not run yet; after the first query the stored Boolean
     * answers every later call.
     */
    private static Boolean taczLoadedCache;
    private static Boolean superbWarfareLoadedCache;
    /**
     * Set before the two registrations run and cleared again if either fails, so a later call to
     * registerOptionalSubscribers retries both.
     */
    private static boolean optionalSubscribersRegistered;
    private static final java.util.Map<String, Class<?>> classCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Holds class names whose load failed, so loadClass returns null for them without calling
     * Class.forName again.
     */
    private static final java.util.Set<String> missingClasses = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Map<MethodKey, java.lang.reflect.Method> methodCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Holds lookups whose getMethod failed; getCachedMethod throws for these at once without
     * reflecting again.
     */
    private static final java.util.Set<MethodKey> missingMethods = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Map<String, Object> gunPropCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Holds prop names whose lookup or getter search failed; getGunProp returns null for them from
     * then on.
     */
    private static final java.util.Set<String> missingGunProps = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Each volatile field below starts null and is filled by the first successful reflective
     * lookup that needs it; the null check and the write are not atomic, so two threads may both
     * resolve the same value.
     */
    private static volatile java.lang.reflect.Method taczGunLookup;
    private static volatile Class<?> taczBridgeClass;
    private static volatile java.lang.reflect.Method taczVolleyMethod;
    private static volatile java.lang.reflect.Method gunDataFromMethod;
    private static volatile java.lang.reflect.Method gunPropGetter;
    private static volatile java.lang.reflect.Field gunItemField;
    private static volatile java.lang.reflect.Constructor<?> shootParamsConstructor;
    private static volatile VehicleMethods vehicleMethods;

    private OptionalIntegrations() {
    }

    /**
     * The ternary assigns the cache inside the expression, so the ModList query runs only while
     * taczLoadedCache is still null.
     */
    public static boolean isTaCZLoaded() { return taczLoadedCache == null ? taczLoadedCache = ModList.get().isLoaded(TACZ_ID) : taczLoadedCache; }
    public static boolean isSuperbWarfareLoaded() {
        return superbWarfareLoadedCache == null ? superbWarfareLoadedCache = ModList.get().isLoaded(SUPERB_WARFARE_ID) : superbWarfareLoadedCache;
    }

    /**
     * Does nothing without TaCZ loaded or after a successful registration, so callers may invoke
     * it repeatedly.
     */
    public static void registerOptionalSubscribers() {
        if (!isTaCZLoaded() || optionalSubscribersRegistered) {
            return;
        }
        optionalSubscribersRegistered = true;
        // Loading these classes by name keeps them unresolved when TaCZ is absent; the class
        // object is handed to the event bus, which registers its static handlers.
        registerSubscriber("com.tacz.deadeye.compat.DeadEyeVolleyManager");
        registerSubscriber("com.tacz.deadeye.compat.DeadEyeHitListener");
    }

    /**
     * A class that fails to load or link is logged, and the shared flag is reset so the whole
     * registration can be retried later.
     */
    private static void registerSubscriber(String className) {
        try {
            MinecraftForge.EVENT_BUS.register(Class.forName(className));
        } catch (ReflectiveOperationException | LinkageError exception) {
            optionalSubscribersRegistered = false;
            DeadEyeMod.LOGGER.error("Could not initialize optional integration {}", className, exception);
        }
    }

    /**
     * A stack counts as a TaCZ gun when TaCZ's static IGun.getIGunOrNull returns non-null for it.
     * When IGun is missing, or any reflective step fails, the answer is false.
     */
    public static boolean isTaCZGun(ItemStack stack) {
        if (!isTaCZLoaded()) return false;
        try {
            var method = taczGunLookup;
            if (method == null) {
                var gun = loadClass("com.tacz.guns.api.item.IGun");
                if (gun == null) return false;
                method = taczGunLookup = gun.getMethod("getIGunOrNull", ItemStack.class);
            }
            return method.invoke(null, stack) != null;
        } catch (ReflectiveOperationException | LinkageError ignored) { return false; }
    }

    /**
     * The bridge method is looked up on every call, not cached. Only a Boolean.TRUE result counts
     * as success, so a null or non-Boolean return also yields false.
     */
    public static boolean prepareTaCZActivation(ServerPlayer player, ItemStack stack) {
        if (!isTaCZLoaded()) return false;
        try {
            var method = getTaczBridgeClass().getMethod("prepareActivation", ServerPlayer.class, ItemStack.class);
            return Boolean.TRUE.equals(method.invoke(null, player, stack));
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.warn("TaCZ activation preparation failed", exception);
            return false;
        }
    }

    /**
     * callTaczStatic reports true whenever the invocation completes, so this result does not
     * reflect any value the bridge's submit method returns.
     */
    public static boolean submitTaCZ(ServerPlayer player, GunVolleyPacket packet) {
        return callTaczStatic("submit", new Class<?>[] { ServerPlayer.class, GunVolleyPacket.class }, player, packet);
    }

    public static void cancelTaCZ(ServerPlayer player, String reason) {
        callTaczStatic("cancel", new Class<?>[] { ServerPlayer.class, String.class }, player, reason);
    }

    /**
     * The resolved hasVolley method is stored in taczVolleyMethod through the assignment inside
     * the ternary and reused on later calls.
     */
    public static boolean hasTaCZVolley(LivingEntity entity) {
        if (!isTaCZLoaded()) return false;
        try {
            var method = taczVolleyMethod;
            method = method == null ? taczVolleyMethod = getTaczBridgeClass().getMethod("hasVolley", LivingEntity.class) : method;
            return Boolean.TRUE.equals(method.invoke(null, entity));
        } catch (ReflectiveOperationException | LinkageError ignored) { return false; }
    }

    @Nullable
    public static Vec3 validateTaCZTargetBlock(ServerPlayer player, VolleyMarker marker) {
        if (!isTaCZLoaded()) return null;
        try {
            return (Vec3) getTaczBridgeClass().getMethod("validateMarkerPoint", ServerPlayer.class, VolleyMarker.class).invoke(null, player, marker);
        } catch (ReflectiveOperationException | LinkageError ignored) { return null; }
    }

    /**
     * The class check goes through loadClass, so a missing bullet class makes every entity count
     * as non-TaCZ.
     */
    public static boolean isTaCZProjectile(@Nullable net.minecraft.world.entity.Entity entity) {
        return isTaCZLoaded() && entity != null && isOfClassNamed("com.tacz.guns.entity.EntityKineticBullet", entity);
    }

    public static boolean isSuperbGun(ItemStack stack) {
        // Tests the object from stack.m_41720_() against the Superb Warfare GunItem class, so
        // subclasses of GunItem also match.
        return isSuperbWarfareLoaded() && isOfClassNamed("com.atsuishio.superbwarfare.item.gun.GunItem", stack.m_41720_());
    }

    public static boolean isSuperbVehicle(@Nullable net.minecraft.world.entity.Entity entity) {
        return isSuperbWarfareLoaded() && entity != null
                && isOfClassNamed("com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity", entity);
    }

    /**
     * Snapshot of the selected weapon: vehicleId, seatIndex and weaponIndex identify it, while
     * vehicle and gunData hold the live objects used by later reflective calls.
     */
    public record SuperbVehicleWeapon(
            UUID vehicleId,
            int seatIndex,
            int weaponIndex,
            Object vehicle,
            Object gunData) {
    }

    @Nullable
    public static SuperbVehicleWeapon superbVehicleWeapon(LivingEntity controller) {
        var vehicle = controller.m_20202_();
        if (!isSuperbVehicle(vehicle)) return null;
        try {
            var methods = getVehicleMethods();
            if (methods == null) return null;
            int seat = ((Number) methods.getSeatIndex().invoke(vehicle, controller)).intValue();
            if (seat < 0 || !Boolean.TRUE.equals(methods.hasWeapon().invoke(vehicle, seat))) return null;
            int weapon = ((Number) methods.getSelectedWeapon().invoke(vehicle, seat)).intValue();
            if (weapon < 0) return null;
            Object gunData = methods.getGunData().invoke(vehicle, seat);
            return gunData == null ? null : new SuperbVehicleWeapon(vehicle.m_20148_(), seat, weapon, vehicle, gunData);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return null;
        }
    }

    /**
     * Resolves the full weapon record each time, with all of its reflective calls, just to test it
     * for null.
     */
    public static boolean hasSuperbVehicleWeapon(LivingEntity controller) {
        return superbVehicleWeapon(controller) != null;
    }


    /**
     * Compares a freshly resolved weapon with a stored identity, so a seat change, a weapon switch
     * or a different vehicle makes the match fail.
     */
    public static boolean matchesSuperbVehicleWeapon(
            LivingEntity controller,
            UUID vehicleId,
            int seatIndex,
            int weaponIndex) {
        var weapon = superbVehicleWeapon(controller);
        return weapon != null
                && weapon.vehicleId().equals(vehicleId)
                && weapon.seatIndex() == seatIndex
                && weapon.weaponIndex() == weaponIndex;
    }

    /** Reloads the selected vehicle weapon and returns whether it then has ammunition. */
    public static boolean prepareSuperbVehicleActivation(ServerPlayer controller) {
        var weapon = superbVehicleWeapon(controller);
        if (weapon == null) return false;
        try {
            var methods = getVehicleMethods();
            if (methods == null) return false;
            var vehicleSupplier = methods.getAmmoSupplier().invoke(weapon.vehicle());
            // The Consumer cannot throw checked exceptions, so reflective failures are wrapped in
            // the unchecked CompatCallException. Because modifyGunData is itself called through
            // reflection, that exception comes back as an InvocationTargetException and is handled
            // by the first catch below.
            Consumer<Object> reload = gunData -> {
                try {
                    getCachedMethod(gunData.getClass(), "reloadAmmo", net.minecraft.world.entity.Entity.class, boolean.class)
                            .invoke(gunData, vehicleSupplier, false);
                } catch (ReflectiveOperationException | LinkageError exception) {
                    throw new CompatCallException(exception);
                }
            };
            // The reload runs inside the vehicle's modifyGunData for this seat. The weapon is then
            // resolved again, and the ammo check uses the freshly read gunData instead of the
            // record captured before the reload.
            methods.modifyGunData().invoke(weapon.vehicle(), weapon.seatIndex(), reload);
            var reloaded = superbVehicleWeapon(controller);
            return reloaded != null && superbVehicleHasAmmo(reloaded);
        } catch (InvocationTargetException exception) {
            DeadEyeMod.LOGGER.debug("Superb Warfare vehicle reload was rejected", exception.getCause());
            return false;
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.warn("Could not prepare Superb Warfare vehicle weapon", exception);
            return false;
        }
    }

    /**
     * Uses the vehicle's own weapon-control predicates, then the gun data's canShoot check
     * with the vehicle's ammo supplier.
     */
    public static boolean superbVehicleCanShoot(SuperbVehicleWeapon weapon, LivingEntity controller) {
        // The checks run in order and stop at the first refusal: a wrecked vehicle, a
        // vehicle-level canShoot other than TRUE, and then the gun data's canShoot given the
        // vehicle's ammo supplier.
        try {
            var methods = getVehicleMethods();
            if (methods == null) return false;
            if (Boolean.TRUE.equals(methods.isWreck().invoke(weapon.vehicle()))) return false;
            if (!Boolean.TRUE.equals(methods.canShoot().invoke(weapon.vehicle(), controller))) return false;
            var ammo = methods.getAmmoSupplier().invoke(weapon.vehicle());
            return callGunBoolean(weapon.gunData(), "canShoot", new Class<?>[] { net.minecraft.world.entity.Entity.class }, ammo);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Asks the gun data's hasEnoughAmmoToShoot, with the vehicle's ammo supplier as the Entity
     * argument rather than the controller.
     */
    public static boolean superbVehicleHasAmmo(SuperbVehicleWeapon weapon) {
        try {
            var methods = getVehicleMethods();
            if (methods == null) return false;
            var ammo = methods.getAmmoSupplier().invoke(weapon.vehicle());
            return callGunBoolean(weapon.gunData(), "hasEnoughAmmoToShoot", new Class<?>[] { net.minecraft.world.entity.Entity.class }, ammo);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Non-Number results and failures give 0, and negative counts are clamped to 0; a result of
     * -3, for example, is reported as 0.
     */
    public static int superbVehicleAvailableShots(SuperbVehicleWeapon weapon) {
        try {
            var methods = getVehicleMethods();
            if (methods == null) return 0;
            var ammo = methods.getAmmoSupplier().invoke(weapon.vehicle());
            var result = getCachedMethod(weapon.gunData().getClass(), "currentAvailableShots", net.minecraft.world.entity.Entity.class)
                    .invoke(weapon.gunData(), ammo);
            return result instanceof Number number ? Math.max(0, number.intValue()) : 0;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return 0;
        }
    }

    public static void superbVehicleStartBolt(SuperbVehicleWeapon weapon) {
        try {
            // callGunVoid catches and logs its own failures, so a failed startBolt does not
            // propagate out of modifyGunData.
            Consumer<Object> action = gunData -> callGunVoid(gunData, "startBolt", new Class<?>[0]);
            var methods = getVehicleMethods();
            if (methods != null) {
                methods.modifyGunData().invoke(weapon.vehicle(), weapon.seatIndex(), action);
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.debug("Could not start Superb Warfare vehicle bolt", exception);
        }
    }

    /**
     * Converts the vehicle's rounds per minute into milliseconds, clamped to 1..60000; for
     * example, 450 rpm gives ceil(60000/450) = 134 ms. A non-Number rpm is treated as 60, which
     * gives 1000 ms. A non-finite or non-positive rpm also gives 1000 ms. When the vehicle methods
     * are missing or reflection fails, the interval falls back to the gun data's RPM prop.
     */
    public static long superbVehicleShotIntervalMillis(SuperbVehicleWeapon weapon, LivingEntity controller) {
        try {
            var methods = getVehicleMethods();
            if (methods == null) return superbShotIntervalMillis(weapon.gunData());
            double rpm = methods.vehicleWeaponRpm().invoke(weapon.vehicle(), controller) instanceof Number number ? number.doubleValue() : 60.0;
            return Double.isFinite(rpm) && rpm > 0.0 ? Math.max(1L, Math.min(60_000L, (long) Math.ceil(60_000.0 / rpm))) : 1_000L;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return superbShotIntervalMillis(weapon.gunData());
        }
    }

    @Nullable
    public static Vec3 superbVehicleShootPosition(SuperbVehicleWeapon weapon, LivingEntity controller) {
        try {
            var methods = getVehicleMethods();
            // Passes 1.0F as the float argument of getShootPos; a null methods record yields null,
            // as does a failed call.
            return methods == null ? null : (Vec3) methods.getShootPos().invoke(weapon.vehicle(), controller, 1.0F);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Guns whose PROJECTILE prop has id ray are fired through shootVehicleRay. Any other gun goes
     * through the vehicle's own vehicleShoot, and true then only means the call did not throw.
     */
    public static boolean shootSuperbVehicle(
            SuperbVehicleWeapon weapon,
            LivingEntity controller,
            @Nullable UUID gunId,
            Vec3 target) {
        try {
            var methods = getVehicleMethods();
            if (methods == null) return false;
            if (superbIsRay(weapon.gunData())) {
                return shootVehicleRay(weapon, controller, gunId, target, methods);
            }
            methods.vehicleShoot().invoke(weapon.vehicle(), controller, gunId, target);
            return true;
        } catch (InvocationTargetException ex) {
            DeadEyeMod.LOGGER.debug("Superb Warfare vehicle rejected a Dead Eye shot", ex.getCause());
            return false;
        } catch (ReflectiveOperationException | LinkageError ex) {
            DeadEyeMod.LOGGER.warn("Could not invoke Superb Warfare vehicle shot", ex);
            return false;
        }
    }

    /**
     * Only projectiles qualify; the test is that the m_135827_ of the entity type's registry key
     * equals SUPERB_WARFARE_ID, so any projectile type registered under that namespace matches.
     */
    public static boolean isSuperbProjectile(@Nullable net.minecraft.world.entity.Entity entity) {
        if (!isSuperbWarfareLoaded() || !(entity instanceof Projectile)) return false;
        var key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key != null && SUPERB_WARFARE_ID.equals(key.m_135827_());
    }

    @Nullable
    public static Object superbGunData(ItemStack stack) {
        if (!isSuperbGun(stack)) return null;
        try {
            var method = gunDataFromMethod;
            if (method == null) {
                var data = loadClass("com.atsuishio.superbwarfare.data.gun.GunData");
                if (data == null) return null;
                method = gunDataFromMethod = data.getMethod("from", ItemStack.class);
            }
            return method.invoke(null, stack);
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.warn("Could not read Superb Warfare gun data", exception);
            return null;
        }
    }

    /** Reloads through the gun's own reload implementation. Returns true only if a shot is now available. */
    public static boolean refillSuperbWeapon(ServerPlayer player, ItemStack stack) {
        var data = superbGunData(stack);
        if (data == null) return false;
        try {
            var has = getCachedMethod(data.getClass(), "hasEnoughAmmoToShoot", net.minecraft.world.entity.Entity.class);
            var reload = getCachedMethod(data.getClass(), "reloadAmmo", net.minecraft.world.entity.Entity.class, boolean.class);
            // The reload runs before the ammo check, so the result describes the state after the
            // reload. The false argument is passed unchanged to the gun's reloadAmmo.
            reload.invoke(data, player, false);
            return Boolean.TRUE.equals(has.invoke(data, player));
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.warn("Could not refill Superb Warfare gun", exception);
            return false;
        }
    }

    /**
     * These thin wrappers map any reflective failure, or any non-TRUE return, to false.
     */
    public static boolean superbCanShoot(Object gunData, ServerPlayer player) {
        return callGunBoolean(gunData, "canShoot", new Class<?>[] { net.minecraft.world.entity.Entity.class }, player);
    }

    public static boolean superbHasAmmo(Object gunData, ServerPlayer player) {
        return callGunBoolean(gunData, "hasEnoughAmmoToShoot", new Class<?>[] { net.minecraft.world.entity.Entity.class }, player);
    }

    public static boolean superbShouldStartBolt(Object gunData) {
        return callGunBoolean(gunData, "shouldStartBolt", new Class<?>[0]);
    }

    public static void superbStartBolt(Object gunData) {
        callGunVoid(gunData, "startBolt", new Class<?>[0]);
    }

    /**
     * Like the vehicle variant, but with the player as the Entity argument; negative or non-Number
     * results become 0.
     */
    public static int superbAvailableShots(Object gunData, ServerPlayer player) {
        try {
            var result = getCachedMethod(gunData.getClass(), "currentAvailableShots", net.minecraft.world.entity.Entity.class)
                    .invoke(gunData, player);
            return result instanceof Number number ? Math.max(0, number.intValue()) : 0;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return 0;
        }
    }

    /**
     * A missing or non-Number RPM prop defaults to 600, which gives 100 ms. Otherwise the interval
     * is ceil(60000/rpm) clamped to 1..60000, so 900 rpm gives 67 ms and 0.5 rpm is capped at
     * 60000. A non-finite or non-positive rpm gives 100 ms.
     */
    public static long superbShotIntervalMillis(Object gunData) {
        double rpm = getGunProp(gunData, "RPM") instanceof Number n ? n.doubleValue() : 600.0;
        return Double.isFinite(rpm) && rpm > 0.0 ? Math.max(1L, Math.min(60_000L, (long) Math.ceil(60_000.0 / rpm))) : 100L;
    }

    public static boolean superbIsShotgun(Object gunData) {
        return callGunBoolean(gunData, "isShotgun", new Class<?>[0]);
    }

    public static int superbProjectileAmount(Object gunData) {
        // Values below 1, or a missing prop, yield 1, so callers always get at least one
        // projectile per shot.
        return getGunProp(gunData, "PROJECTILE_AMOUNT") instanceof Number n ? Math.max(1, n.intValue()) : 1;
    }

    /** Scales the gun's SPREAD prop down to one fifth for Dead Eye shots. */
    public static double superbDeadEyeSpread(Object gunData) {
        // For example, a SPREAD of 2.5 becomes 0.5. Negative results are clamped to 0, and NaN or
        // infinite spreads become 0.
        double spread = getGunProp(gunData, "SPREAD") instanceof Number n ? n.doubleValue() : 0.0;
        return Double.isFinite(spread) ? Math.max(0.0, spread * 0.2) : 0.0;
    }

    /**
     * A gun fires a ray when the PROJECTILE prop's getId() result, after toString and trim, equals
     * ray ignoring case. A missing prop or a failed call means false.
     */
    public static boolean superbIsRay(Object gunData) {
        var projectile = getGunProp(gunData, "PROJECTILE");
        if (projectile == null) return false;
        try {
            var id = getCachedMethod(projectile.getClass(), "getId").invoke(projectile);
            return id != null && "ray".equalsIgnoreCase(id.toString().trim());
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /** Asks the gun's item whether it uses a special fire procedure for this gun data. */
    public static boolean superbUsesSpecialFireProcedure(Object gunData) {
        // The gun item comes from the public item field of the gun data, and the method is looked
        // up with the gun data's runtime class as its parameter type.
        try {
            var item = readGunItem(gunData);
            return item != null && Boolean.TRUE.equals(getCachedMethod(item.getClass(), "useSpecialFireProcedure", gunData.getClass()).invoke(item, gunData));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Stacks that are not Superb guns, or whose gun data cannot be read, report false.
     */
    public static boolean superbUsesSpecialFireProcedure(ItemStack stack) {
        var data = superbGunData(stack);
        return data != null && superbUsesSpecialFireProcedure(data);
    }

    /**
     * Each prop is a static field on GunProp, cached by name. The getter is the first public
     * one-argument get method on the gun data's class whose parameter type accepts that prop. That
     * getter is stored in a single static field and reused for every later gun data and prop,
     * whatever class they have.
     */
    @Nullable
    private static Object getGunProp(Object gunData, String propName) {
        if (missingGunProps.contains(propName)) return null;
        try {
            var prop = gunPropCache.get(propName);
            if (prop == null) {
                var propType = loadClass("com.atsuishio.superbwarfare.data.gun.GunProp");
                if (propType == null) return null;
                prop = propType.getField(propName).get(null);
                gunPropCache.put(propName, prop);
            }
            var getter = gunPropGetter;
            if (getter == null) {
                for (var method : gunData.getClass().getMethods()) {
                    if ("get".equals(method.getName()) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(prop)) {
                        getter = gunPropGetter = method;
                        break;
                    }
                }
            }
            // No matching getter marks only this prop name as missing; the next prop name repeats
            // the search.
            if (getter == null) {
                missingGunProps.add(propName);
                return null;
            }
            return getter.invoke(gunData, prop);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            missingGunProps.add(propName);
            return null;
        }
    }

    /**
     * Guns with a special fire procedure are fired through their item's onFireKeyRelease with 1.0
     * and true, and the spread is not applied. All other guns call the gun data's shoot with the
     * spread clamped to at least 0, false, gunId and target. True only means the invocation
     * completed; an exception thrown by the gun becomes false and is logged at debug level.
     */
    public static boolean shootSuperb(Object gunData, ServerPlayer player, @Nullable UUID gunId, Vec3 target, double spread) {
        try {
            var item = readGunItem(gunData);
            if (item != null && superbUsesSpecialFireProcedure(gunData)) {
                getCachedMethod(item.getClass(), "onFireKeyRelease", gunData.getClass(), Player.class, double.class, boolean.class)
                        .invoke(item, gunData, player, 1.0, true);
                return true;
            }
            getCachedMethod(gunData.getClass(), "shoot", net.minecraft.world.entity.Entity.class, double.class, boolean.class, UUID.class, Vec3.class)
                    .invoke(gunData, player, Math.max(0.0, spread), false, gunId, target);
            return true;
        } catch (InvocationTargetException ex) {
            DeadEyeMod.LOGGER.debug("Superb Warfare rejected a Dead Eye shot", ex.getCause());
            return false;
        } catch (ReflectiveOperationException | LinkageError ex) {
            DeadEyeMod.LOGGER.warn("Could not invoke Superb Warfare shot", ex);
            return false;
        }
    }

    @Nullable
    public static ResourceLocation itemId(ItemStack stack) {
        // Returns the registry key of stack.m_41720_(), which may be null as declared.
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }

    @Nullable
    private static Object readGunItem(Object gunData) throws ReflectiveOperationException {
        var field = gunItemField;
        field = field == null ? gunItemField = gunData.getClass().getField("item") : field;
        return field.get(gunData);
    }

    /**
     * Builds ShootParameters by hand for ray weapons. The parameters are the vehicle's ammo
     * supplier, the controller, its level, the shoot position, the normalized direction, the gun
     * data, 0.0, true, gunId and target. After the gun data's shoot runs, the vehicle's afterShoot
     * and playShootSound3p are called in that order.
     */
    private static boolean shootVehicleRay(SuperbVehicleWeapon weapon, LivingEntity controller,
            @Nullable UUID gunId, Vec3 target, VehicleMethods methods) throws ReflectiveOperationException {
        var ammo = methods.getAmmoSupplier().invoke(weapon.vehicle());
        var shootPos = (Vec3) methods.getShootPos().invoke(weapon.vehicle(), controller, 1.0F);
        // A null shoot position means no shot, and none of the later side effects run.
        if (shootPos == null) return false;
        var direction = target.m_82546_(shootPos);
        // Rejects the shot when m_82556_ of the offset is under 1.0e-8, so m_82541_ and the
        // ShootParameters constructor never receive that offset.
        if (direction.m_82556_() < 1.0e-8) return false;
        direction = direction.m_82541_();
        var constructor = shootParamsConstructor;
        // The constructor signature uses the first gun data's runtime class and is cached
        // afterwards. Later calls reuse it whatever class their gun data has.
        if (constructor == null) {
            var parameters = loadClass("com.atsuishio.superbwarfare.data.gun.ShootParameters");
            if (parameters == null) return false;
            constructor = shootParamsConstructor = parameters.getConstructor(
                    net.minecraft.world.entity.Entity.class, net.minecraft.world.entity.Entity.class,
                    ServerLevel.class, Vec3.class, Vec3.class, weapon.gunData().getClass(),
                    double.class, boolean.class, UUID.class, Vec3.class);
        }
        // The cast assumes the controller's m_9236_ value is a ServerLevel; anything else throws
        // ClassCastException, which the catch blocks here do not handle.
        var params = constructor.newInstance(ammo, controller, (ServerLevel) controller.m_9236_(),
                shootPos, direction, weapon.gunData(), 0.0, true, gunId, target);
        getCachedMethod(weapon.gunData().getClass(), "shoot", params.getClass()).invoke(weapon.gunData(), params);
        methods.afterShoot().invoke(weapon.vehicle(), weapon.gunData(), direction);
        methods.playShootSound3p().invoke(weapon.vehicle(), controller, weapon.seatIndex());
        return true;
    }

    /**
     * Looks the bridge method up by name on every call and ignores its return value. Success means
     * only that the call completed without a reflective failure.
     */
    private static boolean callTaczStatic(String name, Class<?>[] parameterTypes, Object... args) {
        if (!isTaCZLoaded()) return false;
        try {
            getTaczBridgeClass().getMethod(name, parameterTypes).invoke(null, args);
            return true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.warn("TaCZ compatibility call {} failed", name, exception);
            return false;
        }
    }

    /**
     * The bridge is the same class that registerOptionalSubscribers puts on the event bus; loading
     * it here does not register it.
     */
    private static Class<?> getTaczBridgeClass() throws ClassNotFoundException {
        var cached = taczBridgeClass;
        return cached == null ? taczBridgeClass = Class.forName("com.tacz.deadeye.compat.DeadEyeVolleyManager") : cached;
    }

    private static boolean isOfClassNamed(String className, Object object) {
        var clazz = loadClass(className);
        return clazz != null && clazz.isInstance(object);
    }

    /**
     * A cached class is returned directly. A name recorded as missing returns the null that the
     * empty classCache lookup produced. Only names never seen before reach Class.forName.
     */
    @Nullable
    private static Class<?> loadClass(String className) {
        var cached = classCache.get(className);
        if (cached != null || missingClasses.contains(className)) {
            return cached;
        }
        try {
            var loaded = Class.forName(className);
            classCache.put(className, loaded);
            return loaded;
        } catch (ClassNotFoundException | LinkageError exception) {
            missingClasses.add(className);
            return null;
        }
    }

    @Nullable
    private static VehicleMethods getVehicleMethods() throws ReflectiveOperationException {
        var cached = vehicleMethods;
        if (cached != null) return cached;
        var vehicle = loadClass("com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity");
        if (vehicle == null) return null;
        var loaded = new VehicleMethods(
                vehicle.getMethod("getSeatIndex", net.minecraft.world.entity.Entity.class),
                vehicle.getMethod("hasWeapon", int.class),
                vehicle.getMethod("getSelectedWeapon", int.class),
                vehicle.getMethod("getGunData", int.class),
                vehicle.getMethod("getAmmoSupplier"),
                vehicle.getMethod("modifyGunData", int.class, Consumer.class),
                vehicle.getMethod("isWreck"),
                vehicle.getMethod("canShoot", LivingEntity.class),
                vehicle.getMethod("vehicleWeaponRpm", LivingEntity.class),
                vehicle.getMethod("getShootPos", net.minecraft.world.entity.Entity.class, float.class),
                vehicle.getMethod("vehicleShoot", LivingEntity.class, UUID.class, Vec3.class),
                vehicle.getMethod("afterShoot", loadClass("com.atsuishio.superbwarfare.data.gun.GunData"), Vec3.class),
                vehicle.getMethod("playShootSound3p", LivingEntity.class, int.class));
        vehicleMethods = loaded;
        return loaded;
    }

    /**
     * Groups the vehicle's reflective handles so that one volatile write publishes all of them
     * together.
     */
    private record VehicleMethods(
            java.lang.reflect.Method getSeatIndex,
            java.lang.reflect.Method hasWeapon,
            java.lang.reflect.Method getSelectedWeapon,
            java.lang.reflect.Method getGunData,
            java.lang.reflect.Method getAmmoSupplier,
            java.lang.reflect.Method modifyGunData,
            java.lang.reflect.Method isWreck,
            java.lang.reflect.Method canShoot,
            java.lang.reflect.Method vehicleWeaponRpm,
            java.lang.reflect.Method getShootPos,
            java.lang.reflect.Method vehicleShoot,
            java.lang.reflect.Method afterShoot,
            java.lang.reflect.Method playShootSound3p) {
    }

    private static boolean callGunBoolean(Object gunData, String name, Class<?>[] parameterTypes, Object... args) {
        try {
            return Boolean.TRUE.equals(getCachedMethod(gunData.getClass(), name, parameterTypes).invoke(gunData, args));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static void callGunVoid(Object gunData, String name, Class<?>[] parameterTypes, Object... args) {
        try {
            getCachedMethod(gunData.getClass(), name, parameterTypes).invoke(gunData, args);
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.debug("Optional gun call {} failed", name, exception);
        }
    }

    /**
     * Looks up methods by owner class, name and exact parameter list. Cached hits are returned
     * first, and known misses throw a fresh NoSuchMethodException without reflecting. A miss is
     * recorded only for NoSuchMethodException, so other failures are retried. When two threads
     * race, putIfAbsent makes both return the method stored first.
     */
    private static java.lang.reflect.Method getCachedMethod(Class<?> owner, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        var key = new MethodKey(owner, name, java.util.List.of(parameterTypes));
        var cached = methodCache.get(key);
        if (cached != null) {
            return cached;
        }
        if (missingMethods.contains(key)) {
            throw new NoSuchMethodException(owner.getName() + "." + name);
        }
        try {
            var method = owner.getMethod(name, parameterTypes);
            var previous = methodCache.putIfAbsent(key, method);
            return previous == null ? method : previous;
        } catch (NoSuchMethodException exception) {
            missingMethods.add(key);
            throw exception;
        }
    }

    /**
     * Uses an immutable List of parameter types because arrays compare by identity, which would
     * make equal signatures miss the cache.
     */
    private record MethodKey(Class<?> owner, String name, java.util.List<Class<?>> signature) {
    }

    /**
     * Unchecked carrier for reflective failures inside Consumer callbacks; it reaches callers
     * wrapped in InvocationTargetException.
     */
    private static final class CompatCallException extends RuntimeException {
        private CompatCallException(Throwable cause) {
            super(cause);
        }
    }
}
