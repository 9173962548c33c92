package com.tacz.deadeye.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.init.ModItems;

/** J17: TaCZ's camera recoil is cancelled while Dead Eye is on and while its volley is pending, and only then. */
class RecoilTest {
    private static final Path FRAME = Path.of("frames", "recoil.png");

    /** Aims at the given pitch, fires a rifle shot with the fire key and renders the next frame; returns the view's kick. */
    private static float shootAt(Game game, float pitch) throws InterruptedException {
        Thread.sleep(120); // past the rifle's fire interval (600 RPM) since its last shot
        float before = CameraSetupEvent.getAppliedPitch();
        game.client.f_91074_.m_146926_(pitch);
        game.client.mouseClick(0, 1); // the rifle fires in AUTO while the key is held
        game.tick(1);
        game.client.mouseClick(0, 0);
        game.client.renderFrame(FRAME);
        return CameraSetupEvent.getAppliedPitch() - before;
    }


    @Test
    void cameraRecoilIsCancelledOnlyWhileSuppressed() throws Exception {
        Game game = Game.start("Kicker");
        try {
            game.server.m_6846_().op(game.player);
            game.command(game.player, "/deadeye level 2");
            ItemStack rifle = ModItems.gun("tacz:test_rifle", 30, true);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, rifle);
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 8);
            game.tick(1);
            Thread.sleep(300); // the rifle's 0.25 s draw

            assertTrue(shootAt(game, -30) > 0, "a plain shot kicks the camera");
            game.tapToggleKey();
            assertTrue(DeadEyeController.isRecoilSuppressed());
            assertEquals(0, shootAt(game, -30), "no kick while Dead Eye is on");
            assertEquals(28, IGun.getIGunOrNull(rifle).getCurrentAmmoCount(rifle), "both shots were fired");

            game.client.f_91074_.m_146926_(0);
            game.tick(1);
            game.client.renderFrame(FRAME); // tier 2 marks the zombie under the crosshair
            float before = CameraSetupEvent.getAppliedPitch();
            game.client.mouseClick(0, 1);
            game.tick(1);
            game.client.mouseClick(0, 0);
            game.tick(1); // the server takes the volley request
            assertFalse(DeadEyeProvider.getOrThrow(game.player).isActive(), "the volley used Dead Eye up");
            assertTrue(DeadEyeController.isRecoilSuppressed(), "the volley is pending");
            for (int i = 0; i < 20 && zombie.m_21223_() == zombie.m_21233_(); i++) {
                Thread.sleep(50);
                game.tick(1);
                game.client.renderFrame(FRAME);
            }
            assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the volley shot the zombie");
            assertEquals(before, CameraSetupEvent.getAppliedPitch(), "no kick from the volley's shot");
            game.tick(5);
            assertFalse(DeadEyeController.isRecoilSuppressed());
            assertTrue(shootAt(game, -30) > 0, "the kick is back after the volley");
        } finally {
            game.stop();
        }
    }
}
