/*
 * Drives the NPC talk prompt end to end. Holding right click on a villager or humanoid Easy NPC
 * within reach shows GREET and ANTAGONIZE on the HUD; the R and F keys pick a branch, and the
 * player's chat log is checked for the player's line and the NPC's reply. Each helper measures the
 * chat log from its size before the step, so only new lines are returned. The tests check that all
 * replies come from one variant of the dialogue file, which targets are eligible, the 8-tick gap
 * between choices, and the 2400-tick cooldown for each player and NPC pair.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import de.markusbordihn.easynpc.data.configuration.ConfigurationData;
import de.markusbordihn.easynpc.entity.EasyNpcEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;

/** J15: holding right click on an NPC offers GREET / ANTAGONIZE; R and F talk along the file's branches. */
class NpcDialogueTest {
    /**
     * GLFW key codes for the R and F keys, passed to keyPress.
     */
    private static final int R = 82;
    private static final int F = 70;

    /**
     * Turns to the yaw, level, presses right click and holds it 5 ticks, and one more for the server's
     * answer; returns the text of the HUD frame then.
     */
    static List<String> hold(Game game, float yaw, String frame) {
        // Right click is released first, so the later press starts a fresh hold even if an earlier
        // call left the button down.
        game.client.mouseClick(1, 0);
        game.client.f_91074_.m_146922_(yaw);
        game.client.f_91074_.m_146926_(0);
        game.client.mouseClick(1, 1);
        // Five ticks of holding, plus one more for the server's answer to reach the HUD.
        game.tick(6);
        // Each frame is saved under GAME_DIR/npc with the given name, and only its drawn text is
        // returned.
        return game.client.renderFrame(Game.GAME_DIR.resolve("npc").resolve(frame + ".png")).getDrawnText();
    }

    /** Taps the key, ticks (the server takes the choice at the first), and returns the chat the player received meanwhile. */
    static List<String> press(Game game, int key, int ticks) {
        int before = game.player.getChatLog().size();
        // The key goes down and up in one step, so each call makes exactly one choice.
        game.client.keyPress(key, 0, 1, 0);
        game.client.keyPress(key, 0, 0, 0);
        game.tick(ticks);
        return chatSince(game, before);
    }

    static List<String> chatSince(Game game, int before) {
        // Lines before the index are skipped, and each remaining message is turned into plain
        // text.
        return game.player.getChatLog().subList(before, game.player.getChatLog().size()).stream().map(Component::getString).toList();
    }

    /** Three exchanges on one NPC: R, F, R; returns the six chat lines. */
    static List<String> talkThrough(Game game) {
        int before = game.player.getChatLog().size();
        // After 19 ticks only the player's line is logged; the reply lands on tick 20, which the
        // extra tick below collects before F is pressed.
        assertEquals(1, press(game, R, 19).size(), "the NPC answers 20 ticks later");
        game.tick(1);
        press(game, F, 20);
        press(game, R, 20);
        return chatSince(game, before);
    }

    @Test
    void greetAndAntagonizeFollowTheFileThenThePairCoolsDown() throws Exception {
        Game game = Game.start("Talker");
        try {
            game.spawn(EntityType.VILLAGER, 0, 3);
            // Yaw 0 faces the villager spawned at z 3, and the prompt names it STRANGER.
            List<String> hud = hold(game, 0, "prompt");
            assertTrue(hud.containsAll(List.of("GREET", "R", "ANTAGONIZE", "F", "STRANGER")), hud.toString());

            List<String> said = talkThrough(game);
            assertEquals(6, said.size(), said.toString());
            for (int i = 0; i < 6; i++) {
                // Player lines fall at even positions and NPC lines at odd ones, alternating
                // through the three exchanges.
                assertTrue(said.get(i).startsWith(i % 2 == 0 ? "<Talker> " : "Stranger: "), said.toString());
            }
            // G, then GA, then GAG: all three exchanges come from one variant of the file.
            Map<String, List<List<String>>> file = DialogueLoaderTest.dialogueFile();
            // The speaker prefix is stripped: after "> " for lines starting with "<", otherwise
            // after ": ". For example, "<Talker> Hello" becomes "Hello".
            List<String> lines = said.stream().map(line -> line.substring(line.indexOf(line.startsWith("<") ? "> " : ": ") + 2)).toList();
            // One index v in 0..49 must fit both parts: the first exchange from GGG's variant v
            // and the next two exchanges from GAG's variant v. This holds only if every reply came
            // from the same variant.
            assertTrue(IntStream.range(0, 50).anyMatch(v -> file.get("GGG").get(v).subList(0, 2).equals(lines.subList(0, 2))
                    && file.get("GAG").get(v).subList(2, 6).equals(lines.subList(2, 6))), lines.toString());
            // Once the third exchange is over, the prompt is no longer on the HUD.
            assertFalse(game.client.renderFrame(Game.GAME_DIR.resolve("npc").resolve("done.png")).getDrawnText().contains("GREET"));

            assertFalse(hold(game, 0, "fourth").contains("GREET"), "the pair cools down");
            // An R press while cooling down yields no chat at all.
            assertEquals(List.of(), press(game, R, 20));
            game.tick(2400);
            assertTrue(hold(game, 0, "again").contains("GREET"));
            // After 2400 ticks the same pair can talk again; index 1 is the NPC's reply, after the
            // player's line.
            assertTrue(press(game, R, 20).get(1).startsWith("Stranger: "));
        } finally {
            game.stop();
        }
    }

    @Test
    void onlyVillagersAndEasyNpcHumanoidsInReachWithEmptyHandsArePrompted() {
        Game game = Game.start("Eligible");
        try {
            game.spawn(EntityType.ZOMBIE, 0, 3);
            // At z -10 this villager is out of reach, so facing it at yaw 180 shows no prompt.
            game.spawn(EntityType.VILLAGER, 0, -10);
            EasyNpcEntity humanoid = game.spawn(EasyNpcEntity.HUMANOID, 3, 0);
            humanoid.setNpcName("Anna");
            EasyNpcEntity model = game.spawn(EasyNpcEntity.EASY_MODEL_ENTITIES_NPC, -3, 0);
            model.setNpcName("Bert");
            assertFalse(hold(game, 0, "zombie").contains("GREET"));
            assertFalse(hold(game, 180, "far").contains("GREET"));
            assertFalse(hold(game, 90, "model").contains("GREET"), "a model entity without the humanoid model");
            // Switching the model entity to the humanoid configuration makes it eligible, and the
            // HUD then shows its name in capitals.
            model.setConfigurationData(ConfigurationData.EASY_MODEL_HUMANOID);
            assertTrue(hold(game, 90, "humanoid-model").contains("BERT"));

            // An arrow in the off hand alone is enough to refuse the prompt.
            game.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.ARROW));
            assertFalse(hold(game, -90, "holding").contains("GREET"), "hands must be empty");
            game.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            List<String> hud = hold(game, -90, "easy-npc");
            assertTrue(hud.containsAll(List.of("GREET", "ANTAGONIZE", "ANNA")), hud.toString());
            // F takes the ANTAGONIZE branch, and the reply is spoken under the NPC's set name.
            List<String> said = press(game, F, 20);
            assertTrue(said.size() == 2 && said.get(0).startsWith("<Eligible> ") && said.get(1).startsWith("Anna: "), said.toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void choicesWithin8TicksOrWhileAReplyIsDueAreIgnored() {
        Game game = Game.start("Hasty");
        try {
            game.spawn(EntityType.VILLAGER, 0, 3);
            game.spawn(EntityType.VILLAGER, 0, -3);
            hold(game, 0, "first");
            // After a one-tick press only the player's line is logged, and the reply is still due.
            assertEquals(1, press(game, R, 1).size());
            hold(game, 180, "second");
            // One tick from the press plus six from the hold gives 7 ticks since the last choice,
            // which is under 8, so this R is dropped.
            assertEquals(List.of(), press(game, R, 4), "7 ticks after the last choice, on another NPC");
            // 1 + 6 + 4 = 11 ticks since the accepted choice, so this press counts and logs the
            // player's line.
            assertEquals(1, press(game, R, 8).size(), "11 ticks after");
            List<String> later = press(game, F, 20);
            // This F comes while replies are still due, so it is dropped; the two lines are the
            // replies to the two earlier choices.
            assertEquals(2, later.size(), "the choice while the reply is due is dropped: " + later);
            assertTrue(later.stream().allMatch(line -> line.startsWith("Stranger: ")), "both NPCs answer");
        } finally {
            game.stop();
        }
        // A second world started under the same name shows that the choice gap is not carried
        // over.
        Game rejoined = Game.start("Hasty");
        try {
            rejoined.spawn(EntityType.VILLAGER, 0, 3);
            hold(rejoined, 0, "rejoined");
            assertEquals(1, press(rejoined, R, 1).size(), "the player's tick count starts again in a new world");
        } finally {
            rejoined.stop();
        }
    }

    @Test
    void cooldownHoldsThePairFor2400TicksAndNoOtherPair() {
        Game game = Game.start("Patient");
        try {
            game.spawn(EntityType.VILLAGER, 0, 3);
            game.spawn(EntityType.VILLAGER, 0, -3);
            hold(game, 0, "first");
            assertEquals(6, talkThrough(game).size());
            // The cooldown applies to each pair, so the second villager still offers the prompt.
            assertTrue(hold(game, 180, "other").contains("GREET"), "another NPC is free");
            // The last reply lands on the final tick of talkThrough. The other hold's 6 ticks plus
            // 2388 put the clock 2394 ticks past it, and the next hold's 5 held ticks bring the
            // server's check to 2399, one short of 2400. The hold after that reaches 2405.
            game.tick(2394 - 6);
            assertFalse(hold(game, 0, "2399").contains("GREET"), "2399 ticks after the last reply");
            assertTrue(hold(game, 0, "2405").contains("GREET"));
        } finally {
            game.stop();
        }
    }
}
