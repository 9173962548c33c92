/*
 * Drives a TaCZ rifle volley in Dead Eye at a started game. It checks the request, the begin
 * packet, the paced shots with their acknowledgements and the end reason, using Marksman's message
 * log from a mark. The first test marks two zombies by sweeping the camera and fires. It expects
 * one request, two accepted markers, a camera turn to each mark in order, one head-shot bullet
 * each and two rounds spent. The second sends raw requests that are refused in a set order of
 * reasons. The third shows that invalid markers are dropped before the volley begins.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.deadeye.network.GunVolleyPacket;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.VolleyBeginPacket;
import com.tacz.deadeye.network.VolleyMarker;
import com.tacz.deadeye.network.VolleyShotAckPacket;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModItems;

/** J8: the TaCZ gun volley, from the fire key through the server's paced shots to the client's end. */
class GunVolleyTest {
    private static final ResourceLocation RIFLE = new ResourceLocation("tacz", "test_rifle");

    /**
     * Each test gets a rifle held through Marksman.start and 60 rounds of matching ammunition in
     * slot 9.
     */
    static Game rifleman(String name) throws InterruptedException {
        Game game = Marksman.start(name, 2, ModItems.gun("tacz:test_rifle", 30, true));
        game.player.m_150109_().setItem(9, ModItems.ammo("tacz:556x45", 60));
        Thread.sleep(300); // the rifle's 0.25 s draw
        return game;
    }

    @Test
    void fireKeySendsOneVolleyWithAShotPerMark() throws Exception {
        Game game = rifleman("Gunner");
        try {
            ItemStack rifle = game.player.m_21205_();
            Zombie left = game.spawn(EntityType.ZOMBIE, 2, 8), right = game.spawn(EntityType.ZOMBIE, -2, 8);
            game.tapToggleKey();
            Marksman.sweep(game, -20, 20);
            int mark = Marksman.mark();
            game.client.mouseClick(0, 1); // the rifle fires in AUTO while the key is held
            game.tick(1);
            game.client.mouseClick(0, 0);
            // 800 is passed to Marksman.run, which returns the camera yaws it records while the
            // volley runs.
            List<Float> yaws = Marksman.run(game, 800);

            List<Object> sent = Marksman.messagesSince(mark);
            List<GunVolleyPacket> requests = Marksman.of(sent, GunVolleyPacket.class);
            assertEquals(1, requests.size());
            assertEquals(2, requests.get(0).markers().size());
            // The server accepted both markers from the single request.
            assertEquals(2, Marksman.of(sent, VolleyBeginPacket.class).get(0).acceptedMarkerIds().length);
            // The sweep ends at yaw 20; the camera then turns to the first mark (near yaw -14), then to the second (near 14).
            int atLeft = IntStream.range(0, yaws.size()).filter(i -> yaws.get(i) < -10).findFirst().orElse(yaws.size());
            // A yaw above 10 after the left turn shows the order left then right: atan(2 / 8) is
            // about 14 degrees each side.
            assertTrue(yaws.subList(atLeft, yaws.size()).stream().anyMatch(yaw -> yaw > 10), yaws.toString());
            assertEquals(2, Marksman.of(sent, VolleyShotAckPacket.class).size());
            assertEquals(List.of("completed"), Marksman.endReasons(mark));
            // One bullet each, in the head (6 x 2): the bullet's own impact after the guaranteed hit does not count again.
            assertEquals(8.0F, left.m_21223_());
            assertEquals(8.0F, right.m_21223_());
            assertTrue(game.player.m_284548_().getAllEntities().stream().noneMatch(EntityKineticBullet.class::isInstance));
            // 30 rounds less one per mark.
            assertEquals(28, IGun.getIGunOrNull(rifle).getCurrentAmmoCount(rifle));
            // A completed volley leaves Dead Eye off on the server and the client.
            assertFalse(DeadEyeProvider.getOrThrow(game.player).isActive());
            assertFalse(DeadEyeController.isActive());
        } finally {
            game.stop();
        }
    }

    @Test
    void requestsAreRefusedWithTheirReasons() throws Exception {
        Game game = rifleman("Refused");
        try {
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 8);
            // One entity marker on the zombie, used for every request below.
            List<VolleyMarker> marks = List.of(VolleyMarker.entity(1, zombie.m_19879_(), 0.5F, 0.5F, 0.5F));
            game.tapToggleKey();
            int mark = Marksman.mark();
            NetworkHandler.sendExecuteVolley(100, 0, RIFLE, marks);
            game.tick(1); // the server takes the requests sent since its last tick
            game.client.mouseClick(0, 1); // a plain shot while the volley runs is cancelled (GunShootEvent)
            game.tick(1);
            game.client.mouseClick(0, 0);
            // Sent one tick after 100, this request is refused as rate_limited.
            NetworkHandler.sendExecuteVolley(101, 0, RIFLE, marks);
            game.tick(1);
            // The 210 ms sleeps put each later request past the rate limit, so it is judged on its
            // other merits.
            Thread.sleep(210);
            NetworkHandler.sendExecuteVolley(102, 0, RIFLE, marks);
            // 102 while 100 still runs is volley_in_progress; the same id sent again is
            // stale_request.
            NetworkHandler.sendExecuteVolley(102, 0, RIFLE, marks);
            Marksman.run(game, 500); // the running volley fires its one shot and completes
            ItemStack rifle = game.player.m_21205_();
            // Only the volley's one shot used a round, since the plain shot was cancelled.
            assertEquals(29, IGun.getIGunOrNull(rifle).getCurrentAmmoCount(rifle));

            // The completed volley had turned Dead Eye off, so this tap turns it back on for the
            // next requests.
            game.tapToggleKey();
            // At level 1 request 103 is tier_locked; level 2 is restored before the weapon checks.
            game.command(game.player, "/deadeye level 1");
            NetworkHandler.sendExecuteVolley(103, 0, RIFLE, marks);
            game.tick(1);
            game.command(game.player, "/deadeye level 2");
            Thread.sleep(210);
            // A sniper id while the rifle is held is weapon_mismatch.
            NetworkHandler.sendExecuteVolley(104, 0, new ResourceLocation("tacz", "test_sniper"), marks);
            game.tick(1);
            Thread.sleep(210);
            // The second argument changed to 1 is also refused as weapon_mismatch.
            NetworkHandler.sendExecuteVolley(105, 1, RIFLE, marks);
            game.tick(1);
            // The reasons are listed in the order the requests above were judged.
            assertEquals(List.of("rate_limited", "volley_in_progress", "stale_request", "completed", "tier_locked",
                    "weapon_mismatch", "weapon_mismatch"), Marksman.endReasons(mark));
            assertTrue(game.client.f_91074_.getClientMessages().stream()
                    .anyMatch(message -> message.getString().equals("Dead Eye: stale request")));
        } finally {
            game.stop();
        }
    }

    @Test
    void markersOutOfRangeOutOfSightOrDeadAreDropped() throws Exception {
        Game game = rifleman("Checked");
        try {
            Zombie near = game.spawn(EntityType.ZOMBIE, 0, 8), far = game.spawn(EntityType.ZOMBIE, 0, 100);
            Zombie walled = game.spawn(EntityType.ZOMBIE, 4, 8), dead = game.spawn(EntityType.ZOMBIE, -4, 8);
            // Stone at 2 across, 1 up and 4 ahead sits halfway along the line to the zombie at 4
            // across and 8 ahead, blocking its sight.
            game.player.m_284548_().setBlock(BlockPos.containing(game.player.m_20185_() + 2, game.player.m_20186_() + 1,
                    game.player.m_20189_() + 4), Blocks.STONE.defaultBlockState());
            dead.m_21153_(0.0F);
            List<VolleyMarker> invalid = List.of(marker(2, far), marker(3, walled), marker(4, dead));
            game.tapToggleKey();
            int mark = Marksman.mark();
            // A request whose every marker is invalid ends at once with no_valid_markers.
            NetworkHandler.sendExecuteVolley(200, 0, RIFLE, invalid);
            game.tick(1);
            Thread.sleep(210);
            NetworkHandler.sendExecuteVolley(201, 0, RIFLE, List.of(marker(1, near), invalid.get(0), invalid.get(1), invalid.get(2)));
            game.tick(1);
            // Request 201 started a volley that has not ended yet, so there is only the one end
            // reason.
            assertEquals(List.of("no_valid_markers"), Marksman.endReasons(mark));
            int[] accepted = Marksman.of(Marksman.messagesSince(mark), VolleyBeginPacket.class).get(0).acceptedMarkerIds();
            // Only the near zombie's marker, id 1, is kept.
            assertEquals(List.of(1), java.util.Arrays.stream(accepted).boxed().toList());
        } finally {
            game.stop();
        }
    }

    private static VolleyMarker marker(int id, Zombie zombie) {
        return VolleyMarker.entity(id, zombie.m_19879_(), 0.5F, 0.8F, 0.5F);
    }

}
