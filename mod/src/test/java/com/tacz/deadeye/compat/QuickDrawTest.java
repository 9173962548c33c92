/*
 * Checks the quick draw. With empty hands, holding the toggle key charges; after the hold, the
 * draw selects the hotbar gun, loads it from the inventory, turns Dead Eye on and makes auto
 * marks. The tests watch the controller's charging flag, the mod's qd_charge and hit sounds looked
 * up by id, the selected slot, and the player's Dead Eye data. Releasing early cancels the draw.
 * Spent meter and core, a gun with no ammunition, or no gun at all each leave Dead Eye off.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.init.ModItems;

/** J14: holding the toggle key with empty hands draws the hotbar gun into Dead Eye after 50 ticks. */
class QuickDrawTest {
    /**
     * GLFW code of the Caps Lock key, used here as the toggle key.
     */
    private static final int CAPS_LOCK = 280;

    private static long sounds(List<SoundInstance> sounds, String id) {
        // Sounds are matched by their full id under the tacz_deadeye namespace, for example
        // "tacz_deadeye:hit".
        return sounds.stream().filter(s -> s.getSoundEvent().m_11660_().toString().equals("tacz_deadeye:" + id)).count();
    }

    @Test
    void holdingTheToggleKeyDrawsTheGunIntoDeadEyeAndMarks() {
        Game game = Game.start("Drawer");
        try {
            game.server.m_6846_().op(game.player);
            game.command(game.player, "/deadeye level 2");
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 20);
            // The gun goes into hotbar slot 4 empty and unloaded, and 60 rounds of its ammo go
            // into slot 9 for loading.
            game.player.m_150109_().setItem(4, ModItems.gun("tacz:test_rifle", 0, false));
            game.player.m_150109_().setItem(9, ModItems.ammo("tacz:556x45", 60));
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);

            game.client.keyPress(CAPS_LOCK, 0, 1, 0);
            // Ten ticks in, the draw is charging and its sound is active.
            game.tick(10);
            assertTrue(DeadEyeController.isQuickDrawCharging());
            assertEquals(1, sounds(game.client.m_91106_().getActive(), "qd_charge"));
            // After 59 held ticks the draw has not finished: Dead Eye is off and slot 0 is still
            // selected.
            game.tick(49);
            assertFalse(data.isActive());
            assertEquals(0, game.player.m_150109_().f_35977_);
            // Hit sounds are counted before the last tick, so only the auto marks are compared.
            int hitsBefore = (int) sounds(game.client.m_91106_().getPlayed(), "hit");
            // The 60th held tick completes the draw.
            game.tick(1);
            assertTrue(data.isActive());
            assertEquals(4, game.player.m_150109_().f_35977_);
            assertEquals(29, IGun.getIGunOrNull(game.player.m_21205_()).getCurrentAmmoCount(game.player.m_21205_()),
                    "loaded from the inventory: 29 in the magazine and one chambered");
            assertTrue(DeadEyeController.isActive());
            assertEquals(3, sounds(game.client.m_91106_().getPlayed(), "hit") - hitsBefore, "three auto marks");
            game.client.keyPress(CAPS_LOCK, 0, 0, 0);
            game.tick(1);
            assertTrue(data.isActive(), "the release after the draw changes nothing");
        } finally {
            game.stop();
        }
    }

    @Test
    void anEarlyReleaseCancelsTheDraw() {
        Game game = Game.start("Flincher");
        try {
            game.player.m_150109_().setItem(4, ModItems.gun("tacz:test_rifle", 30, true));
            game.client.keyPress(CAPS_LOCK, 0, 1, 0);
            // Thirty ticks is short of the draw, so releasing now cancels it.
            game.tick(30);
            assertTrue(DeadEyeController.isQuickDrawCharging());
            game.client.keyPress(CAPS_LOCK, 0, 0, 0);
            game.tick(1);
            assertFalse(DeadEyeController.isQuickDrawCharging());
            // The charge sound is stopped as well as the flag being cleared.
            assertEquals(0, sounds(game.client.m_91106_().getActive(), "qd_charge"));
            // Forty more ticks go past the point where the draw would have finished.
            game.tick(40);
            assertEquals(0, game.player.m_150109_().f_35977_);
            assertFalse(DeadEyeProvider.getOrThrow(game.player).isActive());
        } finally {
            game.stop();
        }
    }

    @Test
    void aSpentMeterNoAmmunitionOrNoGunIsRefused() {
        Game game = Game.start("Emptyhand");
        try {
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            game.player.m_150109_().setItem(4, ModItems.gun("tacz:test_rifle", 30, true));
            game.client.keyPress(CAPS_LOCK, 0, 1, 0);
            game.tick(20);
            data.setMeter(0.0F); // spent while the draw waits
            data.setCore(0.0F);
            // Forty more ticks carry the hold past the draw time with both meter and core at zero.
            game.tick(40);
            assertEquals(0, game.player.m_150109_().f_35977_);
            assertFalse(data.isActive(), "no Dead Eye without meter or core");
            // Each case ends with a release and one tick, so the next press starts a fresh draw.
            game.client.keyPress(CAPS_LOCK, 0, 0, 0);
            game.tick(1);
            // Meter and core are refilled, so the next case tests ammunition alone.
            data.setMeter(100.0F);
            data.setCore(100.0F);

            // An empty, unloaded gun with no ammunition in the inventory is refused with an
            // action-bar message.
            game.player.m_150109_().setItem(4, ModItems.gun("tacz:test_rifle", 0, false));
            game.client.keyPress(CAPS_LOCK, 0, 1, 0);
            game.tick(60);
            List<Component> actionBar = game.player.getActionBarLog();
            assertEquals("Quickdraw: insufficient ammunition", actionBar.get(actionBar.size() - 1).getString());
            assertEquals(0, game.player.m_150109_().f_35977_);
            assertFalse(data.isActive());
            game.client.keyPress(CAPS_LOCK, 0, 0, 0);
            game.tick(1);

            // Emptying slot 4 leaves no gun in the hotbar.
            game.player.m_150109_().setItem(4, ItemStack.f_41583_);
            // Charge sounds are counted first, to show that this hold plays none.
            int charges = (int) sounds(game.client.m_91106_().getPlayed(), "qd_charge");
            game.client.keyPress(CAPS_LOCK, 0, 1, 0);
            game.tick(60);
            assertFalse(DeadEyeController.isQuickDrawCharging(), "no gun in the hotbar: no draw");
            assertEquals(charges, sounds(game.client.m_91106_().getPlayed(), "qd_charge"));
            assertFalse(data.isActive());
        } finally {
            game.stop();
        }
    }
}
