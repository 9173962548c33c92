/*
 * Switches a player to a gun in another hotbar slot and starts Dead Eye after a short buildup.
 * begin checks every requirement and records a request. onPlayerTick waits
 * QUICK_DRAW_BUILDUP_TICKS of the player's f_19797_ counter. executeQuickDraw then checks again,
 * loads ammunition, changes the selected slot and activates Dead Eye. At most one request per
 * player is kept: cancel, logout and a dimension change discard it, and each refusal sends a
 * reason through sendQuickDrawResult.
 */
package com.tacz.deadeye.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;

@Mod.EventBusSubscriber(modid = "tacz_deadeye")
public final class QuickDraw {
    private static final Map<UUID, QuickDrawRequest> pendingByPlayer = new HashMap<>();

    private QuickDraw() {
    }

    /**
     * A slot outside 0 to 8 yields the empty stack, which fails the gun check. Besides that, the
     * player must hold no gun now and must pick a slot other than f_35977_. They need meter or
     * core left unless Dead Eye is infinite, and must not already be in Dead Eye, Eagle Eye or a
     * volley.
     */
    public static void begin(ServerPlayer player, int hotbarSlot) {
        DeadEyeData data = DeadEyeProvider.get(player).resolve().orElse(null);
        ItemStack targetStack = hotbarSlot >= 0 && hotbarSlot <= 8
                ? player.m_150109_().m_8020_(hotbarSlot)
                : ItemStack.f_41583_;

        if (data == null
                || !player.m_6084_()
                || player.m_5833_()
                || !WhitelistData.get(player.m_20194_()).isAllowed(player)
                || !data.isDeadEyeInfinite() && (data.getMeter() <= 0.0F && data.getCore() <= 0.0F)
                || data.isActive()
                || data.isEagleEyeActive()
                || DeadEyeUtil.hasVolley(player)
                || hotbarSlot == player.m_150109_().f_35977_
                || isGunItem(player.m_21205_())
                || !isGunItem(targetStack)) {
            failQuickDraw(player, "requirements_not_met");
            return;
        }

        // A new request replaces any earlier one. The dimension id is stored so a request that
        // fires after the player has moved elsewhere is refused.
        pendingByPlayer.put(player.m_20148_(), new QuickDrawRequest(
                hotbarSlot,
                player.f_19797_,
                player.m_9236_().m_46472_().m_135782_().toString()
        ));
    }

    public static void cancel(ServerPlayer player) {
        pendingByPlayer.remove(player.m_20148_());
    }

    static void clearAll() {
        pendingByPlayer.clear();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        QuickDrawRequest request = pendingByPlayer.get(player.m_20148_());
        // The request fires on the first server END tick where the elapsed count reaches the
        // constant. Example: started at 200 with a constant of 10, it fires at 210.
        if (request == null || player.f_19797_ - request.startedAtTick < DeadEyeConstants.QUICK_DRAW_BUILDUP_TICKS) {
            return;
        }

        // The two-argument remove drops only this exact request.
        pendingByPlayer.remove(player.m_20148_(), request);
        executeQuickDraw(player, request);
    }

    /**
     * Repeats the checks from begin, minus the selected-slot test and plus the dimension test,
     * because inventory, resources or state may have changed during the buildup.
     */
    private static void executeQuickDraw(ServerPlayer player, QuickDrawRequest request) {
        DeadEyeData data = DeadEyeProvider.get(player).resolve().orElse(null);
        ItemStack targetStack = player.m_150109_().m_8020_(request.hotbarSlot);
        if (data == null
                || !player.m_6084_()
                || player.m_5833_()
                || !player.m_9236_().m_46472_().m_135782_().toString().equals(request.dimension)
                || !WhitelistData.get(player.m_20194_()).isAllowed(player)
                || !data.isDeadEyeInfinite() && (data.getMeter() <= 0.0F && data.getCore() <= 0.0F)
                || data.isActive()
                || data.isEagleEyeActive()
                || DeadEyeUtil.hasVolley(player)
                || isGunItem(player.m_21205_())
                || !isGunItem(targetStack)) {
            failQuickDraw(player, "requirements_changed");
            return;
        }

        // Guns recognised by isTaCZGun go through prepareTaCZActivation, and all others through
        // refillSuperbWeapon. Either one returning false ends the attempt with the
        // insufficient-ammunition message.
        if (OptionalIntegrations.isTaCZGun(targetStack)) {
            if (!OptionalIntegrations.prepareTaCZActivation(player, targetStack)) {
                player.m_5661_(Component.m_237113_("Quickdraw: insufficient ammunition"), true);
                failQuickDraw(player, "insufficient_ammunition");
                return;
            }
        } else if (!OptionalIntegrations.refillSuperbWeapon(player, targetStack)) {
            player.m_5661_(Component.m_237113_("Quickdraw: insufficient ammunition"), true);
            failQuickDraw(player, "insufficient_ammunition");
            return;
        }

        // The new slot is written to the inventory and sent to the client in a
        // ClientboundSetCarriedItemPacket, so both sides select the gun before Dead Eye starts.
        player.m_5810_();
        player.m_150109_().f_35977_ = request.hotbarSlot;
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(request.hotbarSlot));
        if (OptionalIntegrations.isTaCZGun(targetStack)) {
            DeadEyeVolleyManager.beginQuickDrawFastDraw(player, targetStack);
        }
        // Eagle Eye is forced off before Dead Eye is switched on.
        EagleEyeController.forceDeactivate(player, data, true);
        data.setActive(true);

        // The state is sent explicitly and then marked clean. The success result carries the slot,
        // the multiple-shot flag and whether the tier number is at least 2.
        NetworkHandler.sendSync(player, data);
        data.clearDirty();
        NetworkHandler.sendQuickDrawResult(player, true, request.hotbarSlot,
                data.isQuickDrawMultiple(), data.getTier().getNumber() >= 2, "");
    }

    private static boolean isGunItem(ItemStack stack) {
        return OptionalIntegrations.isTaCZGun(stack) || OptionalIntegrations.isSuperbGun(stack);
    }

    private static void failQuickDraw(ServerPlayer player, String reason) {
        NetworkHandler.sendQuickDrawResult(player, false, 0, false, false, reason);
    }

    /**
     * A logout discards any waiting request.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        pendingByPlayer.remove(event.getEntity().m_20148_());
    }

    /**
     * A dimension change also discards the request, before the dimension test in executeQuickDraw
     * would be reached.
     */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        pendingByPlayer.remove(event.getEntity().m_20148_());
    }

    /**
     * startedAtTick holds the player's f_19797_ value at begin, and dimension holds the level's id
     * as text.
     */
    private record QuickDrawRequest(int hotbarSlot, int startedAtTick, String dimension) {
    }
}
