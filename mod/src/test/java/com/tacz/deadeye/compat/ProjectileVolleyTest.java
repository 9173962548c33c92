/*
 * Tests bow, crossbow and trident volleys, and the removal of spread. Each volley test marks
 * zombies with a Dead Eye sweep, records the channel's delivered count, and releases the use key
 * through draw. It then reads the ProjectileVolleyPacket, VolleyBeginPacket and VolleyEndPacket
 * that followed, along with the projectile entities in the world and each zombie's m_21223_ value.
 * To show that a hit lands once, values taken right after release are compared with values taken
 * after the projectiles fly on. The spread test compares a plain rifle bullet and a Dead Eye
 * bullet, then a bow arrow.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.deadeye.network.ProjectileVolleyPacket;
import com.tacz.deadeye.network.VolleyBeginPacket;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModItems;

/** J9: bow, crossbow and trident volleys; J11: their hits land at launch, once, and Dead Eye shots fly without spread. */
class ProjectileVolleyTest {
    /** Holds the use key (right mouse) for the given ticks, then lets go; one more tick for the server to take a volley. */
    private static void draw(Game game, int ticks) {
        // Right mouse stays down for the given ticks, so the tick count sets the draw length.
        game.client.mouseClick(1, 1);
        game.tick(ticks);
        game.client.mouseClick(1, 0);
        // Two ticks after release let the server take the volley before the test reads the
        // messages.
        game.tick(2);
    }

    private static <T extends Entity> List<T> entities(Game game, Class<T> type) {
        // Returns every entity of the requested type in the player's level.
        return game.player.m_284548_().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void bowReleaseSendsAnArrowToEachMarkThatHitsAtLaunch() throws Exception {
        Game game = Marksman.start("Archer", 2, new ItemStack(Items.BOW));
        try {
            // Slot 9 is the first main-inventory slot past the hotbar; the bow draws its arrows
            // from there.
            game.player.m_150109_().setItem(9, new ItemStack(Items.ARROW, 16));
            Zombie left = game.spawn(EntityType.ZOMBIE, 2, 8), right = game.spawn(EntityType.ZOMBIE, -2, 8);
            game.tapToggleKey();
            Marksman.sweep(game, -20, 20);
            int mark = Marksman.mark();
            draw(game, 5);
            assertEquals(ProjectileVolleyPacket.ProjectileKind.BOW,
                    Marksman.of(Marksman.messagesSince(mark), ProjectileVolleyPacket.class).get(0).kind());
            assertEquals(List.of("completed"), Marksman.endReasons(mark));
            assertEquals(2, entities(game, AbstractArrow.class).size());
            // One arrow is used per mark, so 16 become 14.
            assertEquals(14, game.player.m_150109_().m_8020_(9).getCount());
            // Both are hurt while the arrows are still near the bow, and not again when they reach them.
            assertTrue(left.m_21223_() < 20.0F && right.m_21223_() < 20.0F);
            float leftHealth = left.m_21223_(), rightHealth = right.m_21223_();
            Marksman.run(game, 1500); // the arrows fly on; the frames ease the camera through the marks
            // The values are unchanged after 1500 ms of flight, so arrows reaching the zombies add
            // no second hit.
            assertEquals(leftHealth, left.m_21223_());
            assertEquals(rightHealth, right.m_21223_());
            // Dead Eye is off again on the server once the volley completes.
            assertFalse(DeadEyeProvider.getOrThrow(game.player).isActive());
            assertFalse(DeadEyeController.isRecoilSuppressed(), "the client saw its volley end");

            // A second volley in the same session fires the same way.
            game.tapToggleKey();
            Marksman.sweep(game, -20, 20);
            mark = Marksman.mark();
            draw(game, 5);
            assertEquals(1, Marksman.of(Marksman.messagesSince(mark), ProjectileVolleyPacket.class).size());
            assertEquals(List.of("completed"), Marksman.endReasons(mark));
            // Two more arrows are used, 14 to 12.
            assertEquals(12, game.player.m_150109_().m_8020_(9).getCount());
            // Each zombie takes the same damage again: with a first hit of d, the value drops from
            // 20 - d to 20 - 2d, for example from 14 to 8 when d = 6.
            assertEquals(leftHealth - (20.0F - leftHealth), left.m_21223_(), 0.001F);
            assertEquals(rightHealth - (20.0F - rightHealth), right.m_21223_(), 0.001F);
            assertFalse(DeadEyeController.isRecoilSuppressed());
        } finally {
            game.stop();
        }
    }

    @Test
    void chargedCrossbowFiresAtUpToThreeMarks() {
        ItemStack crossbow = new ItemStack(Items.CROSSBOW);
        ListTag arrows = new ListTag();
        for (int i = 0; i < 3; i++) {
            // Three saved arrow stacks go into ChargedProjectiles.
            arrows.add(new ItemStack(Items.ARROW).save(new CompoundTag())); // charged with multishot
        }
        crossbow.getOrCreateTag().m_128365_("ChargedProjectiles", arrows);
        // The crossbow is flagged as charged, so a one-tick use fires it without a draw.
        CrossbowItem.m_40884_(crossbow, true);
        Game game = Marksman.start("Crossbowman", 2, crossbow);
        try {
            List<Zombie> zombies = List.of(game.spawn(EntityType.ZOMBIE, 3, 8), game.spawn(EntityType.ZOMBIE, 1, 8),
                    game.spawn(EntityType.ZOMBIE, -1, 8), game.spawn(EntityType.ZOMBIE, -3, 8));
            game.tapToggleKey();
            // The wider -30 to 30 sweep reaches all four zombies at x = ±1 and ±3.
            Marksman.sweep(game, -30, 30);
            int mark = Marksman.mark();
            draw(game, 1);
            assertEquals(4, Marksman.of(Marksman.messagesSince(mark), ProjectileVolleyPacket.class).get(0).markers().size());
            // All four marks are sent, but the server accepts only three.
            assertEquals(3, Marksman.of(Marksman.messagesSince(mark), VolleyBeginPacket.class).get(0).acceptedMarkerIds().length);
            assertEquals(List.of("completed"), Marksman.endReasons(mark));
            assertEquals(3, zombies.stream().filter(zombie -> zombie.m_21223_() < 20.0F).count());
            // Sweeping from negative to positive yaw reaches the zombie at x = -3 last, and its
            // mark is the one left over.
            assertEquals(20.0F, zombies.get(3).m_21223_());
            // The crossbow is no longer charged after the volley.
            assertFalse(CrossbowItem.m_40932_(crossbow));
        } finally {
            game.stop();
        }
    }

    @Test
    void tridentFiresOnlyAfterTenTicksOfDrawing() {
        Game game = Marksman.start("Thrower", 2, new ItemStack(Items.TRIDENT));
        try {
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 8);
            game.tapToggleKey();
            Marksman.sweep(game, -10, 10);
            int mark = Marksman.mark();
            // A five-tick draw is under ten ticks, so nothing is thrown.
            draw(game, 5);
            assertTrue(Marksman.of(Marksman.messagesSince(mark), ProjectileVolleyPacket.class).isEmpty());
            // A fresh 12-tick draw passes ten ticks; the mark still measures from before the first
            // try, yet only one end is delivered.
            draw(game, 12);
            assertEquals(List.of("completed"), Marksman.endReasons(mark));
            assertEquals(1, entities(game, ThrownTrident.class).size());
            // The hit lands at launch, taking 20 down to 12.
            assertEquals(12.0F, zombie.m_21223_());
            game.tick(20); // it is steered to the marked point and flies on from there, without a second hit
            assertEquals(1, entities(game, ThrownTrident.class).size(), "the trident is not lost");
            assertEquals(12.0F, zombie.m_21223_());
        } finally {
            game.stop();
        }
    }

    @Test
    void deadEyeShotsFlyWithoutSpread() throws Exception {
        Game game = Marksman.start("Steady", 1, ModItems.gun("tacz:test_rifle", 30, true));
        try {
            Thread.sleep(300); // the rifle's draw
            // The first shot is fired outside Dead Eye and is expected to show spread.
            Vec3 spread = fire(game), straight;
            game.tapToggleKey();
            // Waiting out the fire interval lets the second pull fire.
            Thread.sleep(150); // the rifle's fire interval
            straight = fire(game);
            // A nonzero f_82479_ on the plain shot, with both components at zero within 1e-9 on
            // the Dead Eye shot, shows that the spread was removed.
            assertNotEquals(0.0D, spread.f_82479_);
            assertEquals(0.0D, straight.f_82479_, 1.0E-9D);
            assertEquals(0.0D, straight.f_82480_, 1.0E-9D);

            // A bow with a single arrow checks that arrows get the same straight flight.
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            game.player.m_150109_().setItem(9, new ItemStack(Items.ARROW, 1));
            draw(game, 20);
            Vec3 arrow = entities(game, AbstractArrow.class).get(0).m_20184_();
            assertEquals(0.0D, arrow.f_82479_, 1.0E-9D);
            assertEquals(-0.05D, arrow.f_82480_, 1.0E-9D, "level, less the one tick of gravity since");
        } finally {
            game.stop();
        }
    }

    /** One pull of the fire key looking straight ahead (+z); returns the new bullet's motion. */
    private static Vec3 fire(Game game) {
        // Yaw and pitch are zeroed, and one tick passes so the new view applies before the pull.
        game.client.f_91074_.m_146922_(0.0F);
        game.client.f_91074_.m_146926_(0.0F);
        game.tick(1);
        game.client.mouseClick(0, 1);
        game.tick(1);
        game.client.mouseClick(0, 0);
        List<EntityKineticBullet> bullets = entities(game, EntityKineticBullet.class);
        // The last bullet in the list is the one read.
        Vec3 motion = bullets.get(bullets.size() - 1).m_20184_();
        // All bullets are removed, so the next call finds only its own.
        bullets.forEach(Entity::m_146870_);
        return motion;
    }
}
