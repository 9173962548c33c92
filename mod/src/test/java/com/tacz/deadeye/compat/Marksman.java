package com.tacz.deadeye.compat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.VolleyEndPacket;

/** Host steps shared by the marking and volley tests: a player at a tier with a weapon, zombies, Dead Eye, a crosshair sweep. */
final class Marksman {
    static final Path FRAME = Path.of("frames", "sweep.png");

    private Marksman() {}

    /** A fresh world whose opped player has the tier selected and the weapon in hand. */
    static Game start(String name, int tier, ItemStack weapon) {
        Game game = Game.start(name);
        game.server.m_6846_().op(game.player);
        game.command(game.player, "/deadeye level " + tier);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        game.tick(1);
        return game;
    }

    /** Turns the view from one yaw to the other in 2° steps at level pitch, rendering a frame at each step. */
    static void sweep(Game game, float fromYaw, float toYaw) {
        float step = Math.signum(toYaw - fromYaw) * 2.0F;
        for (float yaw = fromYaw; step > 0 ? yaw <= toYaw : yaw >= toYaw; yaw += step) {
            game.client.f_91074_.m_146922_(yaw);
            game.client.f_91074_.m_146926_(0.0F);
            game.tick(1);
            game.client.renderFrame(FRAME);
        }
    }

    /**
     * Ticks, rendering a frame after each, for about the given real time (volley shots are paced in
     * milliseconds); returns the camera's yaw in each frame.
     */
    static List<Float> run(Game game, long millis) throws InterruptedException {
        List<Float> yaws = new ArrayList<>();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            game.tick(1);
            game.client.renderFrame(FRAME);
            yaws.add(game.client.f_91063_.m_109153_().getYRot());
            Thread.sleep(50);
        }
        return yaws;
    }

    /** The mod's channel messages delivered from now on. */
    static List<Object> messagesSince(int mark) {
        List<Object> all = NetworkHandler.CHANNEL.getDelivered();
        return List.copyOf(all.subList(mark, all.size()));
    }

    static int mark() {
        return NetworkHandler.CHANNEL.getDelivered().size();
    }

    static <T> List<T> of(List<Object> messages, Class<T> type) {
        return messages.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The reasons of the volley ends delivered from now on. */
    static List<String> endReasons(int mark) {
        return of(messagesSince(mark), VolleyEndPacket.class).stream().map(VolleyEndPacket::reason).toList();
    }
}
