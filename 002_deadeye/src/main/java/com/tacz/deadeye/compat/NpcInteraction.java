/*
 * Runs short server-side conversations between a player and a nearby villager or eligible NPC.
 * focus reports the current exchange to the client without starting one. interact records the
 * player's reaction, sends the player's line at once and queues the NPC's answer. tick later
 * delivers due answers, closes a conversation after its third reaction with a per-pair cooldown,
 * and every hundred counts prunes stale entries. All state lives in static collections keyed by
 * player and target UUIDs; playerLeft clears one player's share and reset clears everything.
 */
package com.tacz.deadeye.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;

import com.tacz.deadeye.network.NetworkHandler;

public final class NpcInteraction {
    public enum Reaction {
        GREET,
        ANTAGONIZE
    }
    /**
     * 36 is 6 squared; findTarget compares its distance value against this squared figure.
     */
    private static final double MAX_REACH_SQUARED = 6.0D * 6.0D;
    /**
     * A conversation with no new reaction for more than 400 ticks counts as expired, both on
     * lookup and in the periodic sweep.
     */
    private static final long DIALOGUE_EXPIRY_TICKS = 20L * 20L;
    /**
     * Minimum gap in ticks between two accepted interact calls from one player; faster calls only
     * re-send the focus state.
     */
    private static final long FOCUS_COOLDOWN_TICKS = 8L;
    /**
     * The NPC's answer is delivered this many ticks after the player's line.
     */
    private static final long REPLY_DELAY_TICKS = 20L;
    /**
     * 2400 ticks during which the same player and NPC pair cannot start another conversation.
     */
    private static final long COOLDOWN_TICKS = 120L * 20L;

    /**
     * Open conversations, one per player and target pair.
     */
    private static final Map<PairKey, DialogueState> dialogues = new HashMap<>();
    /**
     * Tick of each player's last accepted interact call, used for the rate limit.
     */
    private static final Map<UUID, Long> lastInteractTicks = new HashMap<>();
    /**
     * Tick at which each pair's cooldown ends.
     */
    private static final Map<PairKey, Long> cooldowns = new HashMap<>();
    /**
     * Answers waiting for their due tick; tick scans the whole list on every call.
     */
    private static final List<PendingReply> pendingReplies = new ArrayList<>();

    private NpcInteraction() {
    }

    /**
     * Every refusal sends -1 with zero progress and both flags false. Otherwise progress is
     * reported without creating a conversation, so a fresh target shows zero replies.
     */
    public static void focus(ServerPlayer player, int entityId) {
        LivingEntity target = findTarget(player, entityId);
        if (target == null) {
            NetworkHandler.sendNpcInteractionState(player, -1, 0, false, false);
            return;
        }

        PairKey key = new PairKey(player.m_20148_(), target.m_20148_());
        long now = player.m_284548_().m_46467_();
        if (isPairBlocked(key, now)) {
            NetworkHandler.sendNpcInteractionState(player, -1, 0, false, false);
            return;
        }

        DialogueState state = getOrCreateDialogue(player, target, false);
        // Progress is capped at 2 even after the third reaction; the flag tells whether the last
        // reaction was ANTAGONIZE.
        NetworkHandler.sendNpcInteractionState(player, target.m_19879_(),
                state == null ? 0 : Math.min(2, state.replies.size()),
                state != null && state.lastReaction() == Reaction.ANTAGONIZE,
                true);
    }

    public static void interact(ServerPlayer player, int entityId, Reaction reaction) {
        LivingEntity target = findTarget(player, entityId);
        if (target == null) {
            NetworkHandler.sendNpcInteractionState(player, -1, 0, false, false);
            return;
        }

        long now = player.m_284548_().m_46467_();
        PairKey key = new PairKey(player.m_20148_(), target.m_20148_());
        if (isPairBlocked(key, now)) {
            NetworkHandler.sendNpcInteractionState(player, -1, 0, false, false);
            return;
        }

        // Far-past default so a player's first interaction is never rate limited.
        long lastInteraction = lastInteractTicks.getOrDefault(player.m_20148_(), -4611686018427387904L);
        // Example: after an accepted call at tick 100, a call at tick 105 is inside the 8-tick gap
        // and only re-sends the focus state, while a call at tick 108 goes through.
        if (now - lastInteraction < FOCUS_COOLDOWN_TICKS) {
            focus(player, entityId);
            return;
        }
        lastInteractTicks.put(player.m_20148_(), now);

        DialogueState state = getOrCreateDialogue(player, target, true);
        // While an answer is still queued, a new reaction is ignored and only the current state is
        // re-sent.
        if (state.awaitingReply) {
            NetworkHandler.sendNpcInteractionState(player, target.m_19879_(), Math.min(2, state.replies.size()),
                    state.lastReaction() == Reaction.ANTAGONIZE, true);
            return;
        }

        // Refreshing lastTick here keeps a conversation from expiring while the player keeps
        // answering.
        state.replies.add(reaction);
        state.lastTick = now;
        state.awaitingReply = true;

        // The line is chosen from the whole reaction history together with the variant fixed when
        // the conversation began.
        DialogueLoader.DialogueLine line = DialogueLoader.selectExchange(state.replies, state.variant);
        NetworkHandler.sendNpcPlayerLine(player, line.playerLine());

        // The third reaction marks the queued answer as final, so tick will close the conversation
        // and start the cooldown.
        boolean finalReply = state.replies.size() >= 3;
        // The NPC's name and line are captured now, so delivery later does not look the target up
        // again.
        pendingReplies.add(new PendingReply(key, displayName(target), line.npcLine(),
                now + REPLY_DELAY_TICKS, finalReply));
        if (target instanceof Mob mob) {
            mob.m_21563_().m_24960_(player, 30f, 30f);
        }
        // Unlike the early-return paths, this reports the reaction just chosen rather than the
        // stored last one.
        NetworkHandler.sendNpcInteractionState(player, target.m_19879_(), Math.min(2, state.replies.size()),
                reaction == Reaction.ANTAGONIZE, true);
    }

    /**
     * Answers whose due tick is at or before the current time of the level from m_129783_ are
     * removed and handled. An answer whose conversation has already expired or been cleared is
     * dropped without a message.
     */
    public static void tick(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        Iterator<PendingReply> iterator = pendingReplies.iterator();
        while (iterator.hasNext()) {
            PendingReply pending = iterator.next();
            if (pending.dueTick > now) {
                continue;
            }
            iterator.remove();

            DialogueState state = dialogues.get(pending.key);
            if (state == null) {
                continue;
            }

            // If the player is no longer in the player list, the chat line is skipped but the
            // bookkeeping below still runs.
            ServerPlayer player = server.m_6846_().m_11259_(pending.key.playerId);
            if (player != null) {
                sendChatLine(player, pending.npcName, pending.npcLine);
            }

            // Clearing the flag lets interact accept the next reaction.
            state.awaitingReply = false;
            if (pending.finalReply) {
                dialogues.remove(pending.key);
                cooldowns.put(pending.key, now + COOLDOWN_TICKS);
                if (player != null) {
                    NetworkHandler.sendNpcInteractionState(player, -1, 0, false, false);
                }
            }
        }

        // The sweep runs only when m_129921_ is a multiple of 100.
        if (server.m_129921_() % 100 != 0) {
            return;
        }
        long expiry = now - DIALOGUE_EXPIRY_TICKS;
        // Example: at tick 10000 the cutoff is 9600, so a conversation last touched at tick 9599
        // is removed.
        dialogues.entrySet().removeIf(entry -> entry.getValue().lastTick < expiry);
        cooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
        // Rate-limit entries are kept only for players still found in the player list.
        lastInteractTicks.keySet().removeIf(uuid -> server.m_6846_().m_11259_(uuid) == null);
    }

    /**
     * Removes every conversation, cooldown, rate-limit entry and queued answer that belongs to the
     * leaving player.
     */
    public static void playerLeft(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        dialogues.keySet().removeIf(key -> key.playerId.equals(playerId));
        lastInteractTicks.remove(playerId);
        cooldowns.keySet().removeIf(key -> key.playerId.equals(playerId));
        pendingReplies.removeIf(pending -> pending.key.playerId.equals(playerId));
    }

    public static void reset() {
        dialogues.clear();
        lastInteractTicks.clear();
        cooldowns.clear();
        pendingReplies.clear();
    }

    private static void sendChatLine(ServerPlayer player, String speaker, String text) {
        player.m_213846_(Component.m_237113_(speaker + ": ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.WHITE)));
    }

    /**
     * Plain villagers show as Stranger; easy_npc entities and everything else use the m_5446_
     * text.
     */
    public static String displayName(LivingEntity target) {
        if (target instanceof AbstractVillager && !EasyNpcDetector.isEasyNpc(target)) {
            return "Stranger";
        }
        return target.m_5446_().getString();
    }

    /**
     * A conversation past its expiry is discarded here, so focus on an old pair reports no
     * progress. With create false no entry is ever added. With create true a new state gets a
     * variant from the player's m_217043_ source, whose bound is raised to at least 1.
     */
    @Nullable
    private static DialogueState getOrCreateDialogue(ServerPlayer player, LivingEntity target, boolean create) {
        PairKey key = new PairKey(player.m_20148_(), target.m_20148_());
        DialogueState state = dialogues.get(key);
        long now = player.m_284548_().m_46467_();
        if (state != null && now - state.lastTick > DIALOGUE_EXPIRY_TICKS) {
            dialogues.remove(key);
            state = null;
        }
        if (state == null && create) {
            state = new DialogueState(
                    player.m_217043_().m_188503_(Math.max(1, DialogueLoader.maxVariantCount())),
                    now
            );
            dialogues.put(key, state);
        }
        return state;
    }

    /**
     * Returns null unless the player passes the liveness checks with both hands empty, the entity
     * is eligible, its box centre is within the squared reach, and m_142582_ holds.
     */
    @Nullable
    private static LivingEntity findTarget(ServerPlayer player, int entityId) {
        if (!player.m_6084_() || player.m_5833_() || !handsEmpty(player)) {
            return null;
        }
        Entity entity = player.m_284548_().m_6815_(entityId);
        if (!(entity instanceof LivingEntity living) || !EasyNpcDetector.isEligible(living)) {
            return null;
        }
        if (player.m_146892_().m_82557_(living.m_20191_().m_82399_()) > MAX_REACH_SQUARED
                || !player.m_142582_(living)) {
            return null;
        }
        return living;
    }

    private static boolean handsEmpty(ServerPlayer player) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        return mainHand.m_41619_() && offHand.m_41619_();
    }

    /**
     * An expired cooldown counts as open and is removed right away, without waiting for the
     * periodic sweep.
     */
    private static boolean isPairBlocked(PairKey key, long now) {
        Long until = cooldowns.get(key);
        if (until == null) {
            return false;
        }
        if (until <= now) {
            cooldowns.remove(key);
            return false;
        }
        return true;
    }

    /**
     * Identifies one conversation; record equality lets it serve as a map key.
     */
    private record PairKey(UUID playerId, UUID targetId) {
    }

    /**
     * Progress of one conversation: the chosen variant, the reactions so far, the tick of the last
     * reaction and whether an answer is still queued.
     */
    private static final class DialogueState {
        private final int variant;
        private final List<Reaction> replies = new ArrayList<>(3);
        private long lastTick;
        private boolean awaitingReply;

        private DialogueState(int variant, long lastTick) {
            this.variant = variant;
            this.lastTick = lastTick;
        }

        @Nullable
        private Reaction lastReaction() {
            return replies.isEmpty() ? null : replies.get(replies.size() - 1);
        }
    }

    /**
     * One answer scheduled for delivery at dueTick, already holding the text to send.
     */
    private record PendingReply(PairKey key, String npcName, String npcLine, long dueTick, boolean finalReply) {
    }
}
