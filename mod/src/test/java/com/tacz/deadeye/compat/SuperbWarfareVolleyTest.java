/*
 * Drives a client and server through Superb Warfare volleys. Each test gives the player ammo and a
 * gun or a vehicle seat, raises Dead Eye to level 2 and turns it on, then aims at two zombies and
 * renders a frame for each so they get marked. A fire click then sends a volley packet, and the
 * test waits for the VolleyEndPacket and its reason. The checks then read rounds left, sounds
 * played and each zombie's m_21223_ value. The helpers index into the channel's delivered list by
 * size, so a check only sees the messages sent after a chosen point.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.SuperbWarfareVolleyPacket;
import com.tacz.deadeye.network.VehicleVolleyPacket;
import com.tacz.deadeye.network.VolleyEndPacket;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** J10: Superb Warfare volleys from a held gun and from a vehicle's weapon seat, their gate and refusals. */
class SuperbWarfareVolleyTest {
    @Test
    void heldGunFiresOneShotPerMark() throws Exception {
        Game game = Game.start("SwRifleman");
        try {
            // The gun starts empty, and the ten rounds sit in slot 1, so any round loaded must
            // come from the carried ammo.
            game.player.m_150109_().setItem(0, ModItems.gun(ModItems.TEST_RIFLE, 0));
            game.player.m_150109_().setItem(1, ModItems.ammo(10));
            Zombie left = game.spawn(EntityType.ZOMBIE, -1.5, 8), right = game.spawn(EntityType.ZOMBIE, 1.5, 8);
            deadEyeOnAtTier2(game);
            mark(game, left, right);
            // Marks the delivered count so only packets sent by the click below are searched.
            int sent = delivered().size();
            game.client.mouseClick(0, 1);
            game.client.mouseClick(0, 0);
            assertTrue(delivered().subList(sent, delivered().size()).stream().anyMatch(m -> m instanceof SuperbWarfareVolleyPacket));
            assertEquals("completed", volleyEnd(game));
            // Both values below 20 means each marked zombie took a shot.
            assertTrue(left.m_21223_() < 20 && right.m_21223_() < 20);
            // activation loaded 5 of the 10 rounds; the volley spent two
            assertEquals(3, GunData.from(game.player.m_21205_()).getAmmo());
            // The volley ends Dead Eye once it completes.
            assertTrue(!DeadEyeProvider.get(game.player).resolve().orElseThrow().isActive());
            // One fire sound per mark: two marks, two sounds.
            assertEquals(2, played(game, "superbwarfare:test_rifle_fire_1p"));
        } finally {
            game.stop();
        }
    }

    @Test
    void vehicleSeatFiresThroughItsWeaponAndCtrlCapsLockTogglesEagleEye() throws Exception {
        Game game = Game.start("SwGunner");
        try {
            // The vehicle is created at the player's position and added to the world before the
            // player mounts it, with 60 rounds in its ammo box.
            VehicleEntity vehicle = VehicleEntity.TYPE.create(game.player.m_9236_());
            vehicle.setPos(game.player.m_20182_());
            game.player.m_9236_().addFreshEntity(vehicle);
            vehicle.getItems().add(ModItems.ammo(60));
            game.player.startRiding(vehicle);
            Zombie left = game.spawn(EntityType.ZOMBIE, -1.5, 8), right = game.spawn(EntityType.ZOMBIE, 1.5, 8);
            deadEyeOnAtTier2(game);
            mark(game, left, right);
            int sent = delivered().size();
            game.client.mouseClick(0, 1);
            game.client.mouseClick(0, 0);
            assertTrue(delivered().subList(sent, delivered().size()).stream().anyMatch(m -> m instanceof VehicleVolleyPacket));
            assertEquals("completed", volleyEnd(game));
            assertTrue(left.m_21223_() < 20 && right.m_21223_() < 20);
            // activation loaded 50 rounds from the vehicle's ammo box; the volley spent two
            assertEquals(48, vehicle.getGunData(0).getAmmo());
            // 60 in the box minus the 50 loaded leaves 10; the volley's two shots come out of the
            // loaded rounds, not the box.
            assertEquals(10, vehicle.getItems().get(0).getCount());
            assertEquals(2, played(game, "superbwarfare:test_heavy_machine_gun_fire_3p"));

            // Holds left Ctrl, then presses key 280 with the Ctrl modifier and releases both in
            // reverse order, so the key is seen as a Ctrl chord.
            game.client.keyPress(InputConstants.KEY_LCONTROL, 0, 1, 0);
            game.client.keyPress(280, 0, 1, InputConstants.MOD_CONTROL);
            game.tick(1);
            game.client.keyPress(280, 0, 0, InputConstants.MOD_CONTROL);
            game.client.keyPress(InputConstants.KEY_LCONTROL, 0, 0, 0);
            game.tick(2); // the release sends the request; the server takes it at its next tick
            assertTrue(DeadEyeProvider.get(game.player).resolve().orElseThrow().isEagleEyeActive());
        } finally {
            game.stop();
        }
    }

    @Test
    void gunsOwnShotsAreBlockedOnlyWhileItsVolleyIsPending() throws Exception {
        Game game = Game.start("SwGate");
        try {
            // Five rounds loaded and no spare ammo, so every change in the count below is a shot.
            game.player.m_150109_().setItem(0, ModItems.gun(ModItems.TEST_RIFLE, 5));
            Zombie left = game.spawn(EntityType.ZOMBIE, -1.5, 8), right = game.spawn(EntityType.ZOMBIE, 1.5, 8);
            deadEyeOnAtTier2(game);
            mark(game, left, right);
            game.client.mouseClick(0, 1);
            game.client.mouseClick(0, 0);
            // pressed again while the volley runs: the press reaches the gun's own fire handling
            game.client.mouseClick(0, 1);
            game.tick(1);
            game.client.mouseClick(0, 0);
            assertEquals("completed", volleyEnd(game));
            // 5 loaded minus the volley's 2 leaves 3, so the press made during the volley fired
            // nothing.
            assertEquals(3, GunData.from(game.player.m_21205_()).getAmmo());
            // Once the volley has ended, the same click fires normally: 3 becomes 2.
            game.client.mouseClick(0, 1);
            game.tick(1);
            game.client.mouseClick(0, 0);
            assertEquals(2, GunData.from(game.player.m_21205_()).getAmmo());
        } finally {
            game.stop();
        }
    }

    @Test
    void volleyFromAnEmptyGunEndsForInsufficientAmmo() throws Exception {
        Game game = Game.start("SwEmpty");
        try {
            game.player.m_150109_().setItem(0, ModItems.gun(ModItems.TEST_RIFLE, 1));
            Zombie left = game.spawn(EntityType.ZOMBIE, -1.5, 8), right = game.spawn(EntityType.ZOMBIE, 1.5, 8);
            deadEyeOnAtTier2(game);
            // the last round goes into the sky; then ammo is picked up, but the gun is not reloaded
            game.client.f_91074_.m_146926_(-60.0F);
            game.client.mouseClick(0, 1);
            game.tick(1);
            game.client.mouseClick(0, 0);
            // The single round is spent on the shot into the sky, leaving the gun empty before any
            // mark is made.
            assertEquals(0, GunData.from(game.player.m_21205_()).getAmmo());
            game.player.m_150109_().add(ModItems.ammo(5));
            mark(game, left, right);
            game.client.mouseClick(0, 1);
            game.client.mouseClick(0, 0);
            // Even with five rounds carried, the empty magazine ends the volley with this reason.
            assertEquals("insufficient_ammo", volleyEnd(game));
            // Still 20: no shot reached the left zombie.
            assertEquals(20, left.m_21223_());
            assertTrue(game.client.f_91074_.getClientMessages().stream()
                    .anyMatch(message -> message.getString().equals("Dead Eye: insufficient ammo")));
        } finally {
            game.stop();
        }
    }

    @Test
    void gunKickIsCancelledWhileDeadEyeIsOn() throws Exception {
        Game game = Game.start("SwRecoil");
        try {
            game.player.m_150109_().setItem(0, ModItems.gun(ModItems.TEST_RIFLE, 5));
            deadEyeOnAtTier2(game);
            LocalPlayer player = game.client.f_91074_;
            // Pitch before the shot, to compare after each of the two shots.
            float pitch = player.m_146909_();
            fire(game);
            assertEquals(4, GunData.from(game.player.m_21205_()).getAmmo());
            // With Dead Eye on, the shot spends a round but changes neither the pitch nor
            // m_20184_.
            assertEquals(pitch, player.m_146909_());
            assertEquals(Vec3.ZERO, player.m_20184_());
            game.tapToggleKey();
            Thread.sleep(100); // the rifle fires 600 rounds a minute
            fire(game);
            assertEquals(3, GunData.from(game.player.m_21205_()).getAmmo());
            // After the toggle turns Dead Eye off, the next shot lowers the pitch below its start
            // and gives m_20184_ a nonzero length.
            assertTrue(player.m_146909_() < pitch);
            assertTrue(player.m_20184_().m_82553_() > 0);
        } finally {
            game.stop();
        }
    }

    /** A click of the fire key with no marks, then a frame. */
    static void fire(Game game) {
        game.client.mouseClick(0, 1);
        game.tick(1);
        game.client.mouseClick(0, 0);
        game.client.renderFrame(Game.GAME_DIR.resolve("sw-fire.png"));
    }

    /**
     * Counts every played sound instance whose event id string equals the given one, so repeated
     * plays are each counted.
     */
    static long played(Game game, String sound) {
        return game.client.m_91106_().getPlayed().stream()
                .filter(instance -> instance.getSoundEvent().m_11660_().toString().equals(sound)).count();
    }

    static void deadEyeOnAtTier2(Game game) {
        // The player is made op before running the level command; the tick lets the command take
        // effect before the toggle is tapped.
        game.server.m_6846_().op(game.player);
        game.command(game.player, "/deadeye level 2");
        game.tick(1);
        game.tapToggleKey();
        assertTrue(DeadEyeProvider.get(game.player).resolve().orElseThrow().isActive());
    }

    /** Tier 2 marks what the crosshair crosses: turn to each target and render a frame. */
    static void mark(Game game, Entity... targets) {
        LocalPlayer player = game.client.f_91074_;
        for (Entity target : targets) {
            // Aims at the centre of the target's box from the player's eyes. The first angle is
            // -atan2(dx, dz) and the second -atan2(dy, horizontal distance), in degrees. A zombie
            // at dx = -1.5, dz = 8 gives about 10.6 for the first.
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
            player.m_146922_((float) -Math.toDegrees(Math.atan2(delta.f_82479_, delta.f_82481_)));
            player.m_146926_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, delta.horizontalDistance())));
            game.tick(1);
            game.client.renderFrame(Game.GAME_DIR.resolve("sw-mark.png"));
        }
    }

    static List<Object> delivered() {
        // The messages recorded on the tacz_deadeye:main channel. The list only grows, so callers
        // keep a size and read what follows it.
        return NetworkRegistry.findChannel(new ResourceLocation("tacz_deadeye", "main")).getDelivered();
    }

    /** Ticks (real time passes: shots are at least 150 ms apart) until the volley ends; its reason. */
    static String volleyEnd(Game game) throws InterruptedException {
        // Only packets sent after this call are searched, so an earlier end packet is not
        // returned.
        int from = delivered().size();
        // Up to 60 rounds of one tick and 50 ms of sleep, so about three seconds at least before
        // it gives up with "none".
        for (int i = 0; i < 60; i++) {
            game.tick(1);
            for (Object message : delivered().subList(from, delivered().size())) {
                if (message instanceof VolleyEndPacket end) return end.reason();
            }
            Thread.sleep(50);
        }
        return "none";
    }
}
