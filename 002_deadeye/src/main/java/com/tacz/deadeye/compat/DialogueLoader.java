/*
 * Loads a bundled dialogue text file once, during class initialisation, into branches keyed by
 * three-letter G/A paths, each holding variants of three player/NPC exchanges. selectExchange then
 * returns the exchange for a sequence of reactions. A header line containing an arrow starts a
 * branch, and a numbered line starts a variant whose next six PLAYER/NPC lines form three
 * exchanges. The totals must come to 8 branches and 400 variants, otherwise the map is left empty.
 * With an empty map, selectExchange falls back to fixed lines and maxVariantCount reports 1.
 */
package com.tacz.deadeye.compat;

import com.tacz.deadeye.DeadEyeMod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DialogueLoader {
    private static final String DIALOGUE_PATH = "/assets/tacz_deadeye/dialogue/rdr2_neutral_interactions_400.txt";
    /**
     * Holds either the full unmodifiable branch map or, after any load failure, an empty map.
     */
    private static final Map<String, List<DialogueVariant>> branches = loadBranches();

    private DialogueLoader() {
    }

    static DialogueLine selectExchange(List<NpcInteraction.Reaction> choices, int state) {
        // The chosen reactions form a G/A path prefix matched against the branch keys
        StringBuilder key = new StringBuilder(choices.size());
        for (NpcInteraction.Reaction choice : choices) {
            key.append(choice == NpcInteraction.Reaction.GREET ? 'G' : 'A');
        }
        // Branches are scanned in file order and the first key that starts with the prefix wins,
        // so "GA" picks whichever of GAG or GAA appeared first.
        for (Map.Entry<String, List<DialogueVariant>> branch : branches.entrySet()) {
            if (branch.getKey().startsWith(key.toString()) && !branch.getValue().isEmpty()) {
                List<DialogueVariant> variants = branch.getValue();
                // floorMod keeps the index in range even for negative states: state -3 with 50
                // variants picks variant 47. The exchange used matches the current step, so a
                // second choice reads exchange index 1.
                int variant = Math.floorMod(state, variants.size());
                return variants.get(variant).exchanges().get(choices.size() - 1);
            }
        }
        // Reached when no key matches, for example with more than three choices or an empty map.
        // The fallback line depends only on the last reaction.
        return choices.get(choices.size() - 1) == NpcInteraction.Reaction.GREET
                ? new DialogueLine("Hello there.", "Hello.")
                : new DialogueLine("You got something to say?", "Not really.");
    }

    static int maxVariantCount() {
        return branches.values().stream().mapToInt(List::size).max().orElse(1);
    }

    private static Map<String, List<DialogueVariant>> loadBranches() {
        Map<String, List<DialogueVariant>> loaded = new LinkedHashMap<>();
        try (InputStream stream = DialogueLoader.class.getResourceAsStream(DIALOGUE_PATH)) {
            if (stream == null) {
                throw new IllegalStateException("missing dialogue resource " + DIALOGUE_PATH);
            }
            List<String> raw;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                raw = reader.lines().toList();
            }
            String branch = null;
            for (int index = 0; index < raw.size(); index++) {
                String line = raw.get(index).trim();
                if (line.contains("→")) {
                    branch = branchKey(line);
                    loaded.computeIfAbsent(branch, ignored -> new ArrayList<>());
                    continue;
                }
                // Lines before the first header are ignored, as is any line that is not just a
                // number followed by a dot, such as "12.".
                if (branch == null || !line.matches("\\d+\\.")) {
                    continue;
                }
                List<String> exchange = new ArrayList<>(6);
                // Gathers up to six PLAYER/NPC lines and skips any others. index moves forward so
                // those lines are not scanned again as headers, and stops on the sixth.
                while (exchange.size() < 6 && ++index < raw.size()) {
                    String item = raw.get(index).trim();
                    if (item.startsWith("PLAYER:") || item.startsWith("NPC:")) {
                        exchange.add(parseLine(item));
                    }
                }
                // A variant that runs out of lines before gathering six is dropped, and its
                // absence then shows up in the 400 total check.
                if (exchange.size() == 6) {
                    // Pairs are taken by position (0 and 1, 2 and 3, 4 and 5), so the file must
                    // alternate PLAYER then NPC. The prefixes themselves are not checked here.
                    loaded.get(branch).add(new DialogueVariant(List.of(
                            new DialogueLine(exchange.get(0), exchange.get(1)),
                            new DialogueLine(exchange.get(2), exchange.get(3)),
                            new DialogueLine(exchange.get(4), exchange.get(5)))));
                }
            }
            int total = loaded.values().stream().mapToInt(List::size).sum();
            if (loaded.size() != 8 || total != 400) {
                throw new IllegalStateException("expected 8 branches/400 variants, got "
                        + loaded.size() + "/" + total);
            }
            DeadEyeMod.LOGGER.info("Loaded {} RDR-style NPC interaction variants", total);
            return Collections.unmodifiableMap(new LinkedHashMap<>(loaded));
        } catch (Exception exception) {
            DeadEyeMod.LOGGER.error("Could not load NPC interaction dialogue", exception);
            return Map.of();
        }
    }

    private static String branchKey(String line) {
        StringBuilder key = new StringBuilder(3);
        for (String action : line.split("→")) {
            // Each arrow-separated step becomes A if it starts with ANTAGONIZE and G otherwise, so
            // "GREET → ANTAGONIZE → GREET" gives "GAG".
            key.append(action.trim().startsWith("ANTAGONIZE") ? 'A' : 'G');
        }
        if (key.length() != 3) {
            throw new IllegalArgumentException("invalid dialogue path " + line);
        }
        return key.toString();
    }

    private static String parseLine(String line) {
        // Keeps the text after the first colon and strips one pair of surrounding quotes, so NPC:
        // "Howdy." becomes Howdy.
        String text = line.substring(line.indexOf(':') + 1).trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    record DialogueLine(String player, String npc) {
        public String playerLine() {
            return this.player;
        }

        public String npcLine() {
            return this.npc;
        }
    }

    /**
     * One three-step variant of a dialogue branch.
     */
    private record DialogueVariant(List<DialogueLine> exchanges) {
        public List<DialogueLine> exchanges() {
            return this.exchanges;
        }
    }
}
